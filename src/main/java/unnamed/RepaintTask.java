/*
 * Timer task that on each run repaints canvas when action is 1 or calls shake on shaker when
 * action is 2; any other action does nothing.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public final class RepaintTask extends TimerTask {
    public int action;
    public Canvas canvas;
    public Ad shaker;

    /**
     * Creates a new instance of RepaintTask
     */
    public RepaintTask(int action, Canvas canvas) {
        this.action = action;
        this.canvas = canvas;
    }

    public RepaintTask(int action, Ad shaker) {
        this.action = action;
        this.shaker = shaker;
    }

    /**
     * Each constructor sets only one target, so action must match the constructor used.
     */
    public final void run() {
        switch (this.action) {
        case 1:
            canvas.repaint();
            break;
        case 2:
            shaker.shake();
        default:
        }
    }
}
