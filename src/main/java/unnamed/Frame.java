/*
 * Holds one decoded frame image together with the delay stored for it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Frame {
    public Image image;
    public int delay;

    public Frame(Image image, int delay) {
        this.image = image;
        this.delay = delay;
    }
}
