/*
 * Shows a full-screen notice over whatever screen is current and returns to that screen when the
 * user presses fire or taps. show picks the text and a random palette, measures the fonts and
 * centers the title, remembers the current screen and makes itself current; paint draws a header
 * band and the centered lines, and the key and pointer handlers restore the remembered screen and
 * set dismissed for code that polls it.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class DisclaimerCanvas extends GameCanvas {
    /**
     * Each row is one color scheme read by index in paint; show picks one row at random.
     */
    public int[][] palettes = new int[][] {
		// first color is background for title
		// second is title font color
		// third color is background for text
		// fourth color is text color

		{ 0x446644, 0x000000, 0x448844, 0x000000, 0x000000 },
		{ 0x445588, 0xFFFFFF, 0x5566AA, 0xFFFFFF, 0xFFFFFF },

		{ 0x884444, 0xFFFFFF, 0xAA5555, 0xFFFFFF, 0xFFFFFF },

		{ 0x5C035A, 0xFFFFFF, 0x70087E, 0xFFFFFF, 0xFFFFFF },

		{ 0x016A80, 0x000000, 0x07849F, 0x000000, 0x000000 },
		{ 0x047C67, 0x000000, 0x089F84, 0x000000, 0x000000 },

		{ 0x765618, 0xFFFFFF, 0x8F681E, 0xFFFFFF, 0xFFFFFF },

		{ 0x7C4319, 0xFFFFFF, 0x9B5420, 0xFFFFFF, 0xFFFFFF },

		{ 0x132876, 0xFFFFFF, 0x173193, 0xFFFFFF, 0xFFFFFF }
    };

	public int[] currentPalette;

	public Random random = new Random(System.currentTimeMillis());
	public MIDlet midlet;
	public int width, height;
	public Image backBuffer;
	public Font titleFont;
	public Font bodyFont;
	public Displayable previousScreen;
	public boolean dismissed;
	public int titleWidth;
	public int titleHeight;
	public int titleX;
	public int titleY;

    public static final String[] SPONSOR_TEXT =
	{
        "This game is provided FREE by",
        "sponsors and as such requires",
        "internet access.",
        "Reference herein to any specific",
        "commercial product, process, or ",
        "service by its trade name,",
        "trademark, manufacturer does",
        "not necessarily imply/constitute",
        "its favoring, recommendation, or",
        "endorsement by",
        "Northwind Apps Inc.",
        "",
        "Thank you for your support.",
        "",
        "Thanks and enjoy!"
    };
    
    /**
     * Static, so the text chosen by the latest show applies to every instance.
     */
    public static String[] currentText = SPONSOR_TEXT;

    public static final String[] WARRANTY_TEXT =
	{
        "The information presented",
        "by this software is provided",
        "\"as-is\" with no warranties",
        "or representations of any kind",
        "either express or implied,",
        "statutory or otherwise,",
        "including, but not limited to",
        "warranties of merchantability,",
        "and fitness for a particular",
        "purpose."
    };

	public DisclaimerCanvas(MIDlet midlet) {
		super(false);
		this.midlet = midlet;
	}

	public final void show(int style) {
		// Style 1 selects the warranty text; any other value selects the sponsor text.
		if (style == 1) {
			currentText = WARRANTY_TEXT;
		}
		else {
			currentText = SPONSOR_TEXT;
		}
		
		dismissed = false;
		this.setFullScreenMode(true);

		width = this.getWidth();
		height = this.getHeight();

		backBuffer = Image.createImage(width, height);
		backBuffer.getGraphics();

		int paletteIndex = random.nextInt(palettes.length);
		currentPalette = palettes[paletteIndex];

		titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		bodyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		// setup for when title is drawn
		titleWidth = titleFont.stringWidth("Disclaimer Notice");
		titleHeight = titleFont.getHeight();
		// Centers the title across the width and puts it half a line down, the middle of a header
		// band two lines tall: with a 16-pixel title font the band is 32 pixels and the title
		// spans 8 to 24.
		titleX = (width - titleWidth) / 2;
		titleY = titleHeight / 2;

		Display display = Display.getDisplay(midlet);

		// The screen current before this one must be a GameCanvas, because both dismiss handlers
		// cast it to one.
		previousScreen = display.getCurrent();
		display.setCurrent(this);
		this.setFullScreenMode(true);
		// Size is read again after the canvas has been made current in full-screen mode, and paint
		// uses these values.
		width = this.getWidth();
		height = this.getHeight();
		this.repaint();
	}

	public final void paint(Graphics g) {
		g.setFont(titleFont);

		int y = 2 * titleHeight;

		// draw the top portion which will contain the header
        g.setColor(currentPalette[0]);
        g.fillRect(0, 0, width, y);

		// draw the title centered at the top
        g.setColor(currentPalette[1]);
        g.drawString("Disclaimer Notice", titleX, titleY, Graphics.LEFT | Graphics.TOP);

		int regionHeight = height - y;
        g.setColor(currentPalette[2]);
        g.fillRect(0, y, width, regionHeight);

        g.setColor(0x000000);
        g.drawLine(0, y, width, y);

		g.setColor(currentPalette[3]);

		// draw your dismissable text in this area
		int fontHeight = bodyFont.getHeight();
		// Lines start 4 pixels below the band and step by the body font height, each centered on
		// its own; nothing wraps or scrolls, so lines past the bottom fall outside the canvas.
		int textY = y + 4;
		g.setFont(bodyFont);
        for (int i = 0; i < currentText.length; i++) {
            int textWidth = bodyFont.stringWidth(currentText[i]);
            int x = (width - textWidth) / 2;

            g.drawString(currentText[i], x, textY, Graphics.LEFT | Graphics.TOP);
            textY += fontHeight;
        }
	}

	public final void keyPressed(int keyCode) {
		switch (this.getGameAction(keyCode)) {
			// Only the fire game action dismisses; other keys are ignored.
			case GameCanvas.FIRE:
				((GameCanvas) previousScreen).setFullScreenMode(false);
				Display.getDisplay(midlet).setCurrent(previousScreen);
				((GameCanvas) previousScreen).setFullScreenMode(true);
				dismissed = true;
				break;
		}
	}

	public final void pointerPressed(int x, int y) {
		((GameCanvas) previousScreen).setFullScreenMode(false);
		Display.getDisplay(midlet).setCurrent(previousScreen);
		((GameCanvas) previousScreen).setFullScreenMode(true);
		dismissed = true;
	}
}
