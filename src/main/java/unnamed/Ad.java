package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One ad. Type 2 is an ad from the server (clickId > 0), shown once; type 1 are the built-in
 * loading ad (clickId 0) and free ad (clickId -1).
 */
public final class Ad {
    /**
     * One timer for all ads runs the loading ad's shake and the ad screen's repaint.
     */
    private static Timer timer;

    public int clickId;
    public String title;
    public String text;
    /**
     * Width the ad may use, set by AdCanvas before drawing.
     */
    public int textWidth;
    /**
     * Set by AdManager on a type 2 ad, so that an ad already shown can be dismissed.
     */
    public AdManager manager;
    private boolean shown;
    /**
     * Horizontal offset of the loading text; shake() moves it to the other side.
     */
    private int shakeOffset = 2;

    public Ad(int clickId, String title, String text) {
        this.clickId = clickId;
        this.title = title;
        this.text = text;
    }

    public final int getType() {
        return clickId > 0 ? 2 : 1;
    }

    /**
     * 0: the loading ad, which draws itself; 1: AdCanvas draws the ad's page; 2: a type 2 ad that
     * was already shown.
     */
    public final int getState() {
        if (clickId == 0) {
            return 0;
        }
        return getType() == 2 && shown ? 2 : 1;
    }

    public final void markShown() {
        shown = true;
    }

    public final void shake() {
        shakeOffset = -shakeOffset;
    }

    /**
     * The title, when there is one, then the text, broken at spaces into lines no wider than
     * width; a word wider than that stands alone on its line.
     */
    public final String[] wrapText(Font font, int width) {
        Vector lines = new Vector();
        if (!title.equals("")) {
            wrap(title, font, width, lines);
        }
        wrap(text, font, width, lines);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static void wrap(String paragraph, Font font, int width, Vector lines) {
        String[] words = AdFetcher.split(paragraph, " ", 0);
        String line = words[0];
        for (int i = 1; i < words.length; i++) {
            String longer = line + " " + words[i];
            if (font.stringWidth(longer) > width) {
                lines.addElement(line);
                line = words[i];
            } else {
                line = longer;
            }
        }
        lines.addElement(line);
    }

    public final void draw(Canvas canvas, Graphics g, int x, int y, boolean animate) {
        int state = getState();
        if (state == 2) {
            manager.dismissAd(canvas);
            return;
        }
        if (state != 0) {
            return;
        }
        Font font = g.getFont();
        String[] lines = wrapText(font, textWidth);
        int lineY = y + (canvas.getHeight() - lines.length * font.getHeight()) / 2;
        g.setColor(((AdCanvas) canvas).palette[1]);
        for (int i = 0; i < lines.length; i++) {
            int lineX = x + (textWidth - font.stringWidth(lines[i])) / 2 + shakeOffset;
            g.drawString(lines[i], lineX, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += font.getHeight();
        }
        if (animate) {
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(new RepaintTask(2, this), 250);
            timer.schedule(new RepaintTask(1, canvas), 300);
        }
    }
}
