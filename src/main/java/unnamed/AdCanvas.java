package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen ad page: setup() puts it in front of the current screen, and the saved screen comes
 * back after a successful click or the 5-2-3-7 key sequence.
 */
public final class AdCanvas extends Canvas
{
	public AdManager adManager = null;
	public Ad currentAd = null;

	public MIDlet midlet;
	public Displayable nextDisplayable;

	// Screen safe graphics buffer and Dimensions
	public int screenWidth;
	public int screenHeight;
	public Image backBuffer;
	public Graphics backGraphics;

	// Title font and location data
	public Font titleFont;
	public Font textFont;
	public int titleWidth;
	public int titleHeight;
	public int titleX;
	public int titleY;

	// Color palettes: title background, title text, body background,
	// ad text and option text
	public int[][] palettes = {
		
			{0x446644, 0, 0x448844, 0, 0},
			{0x445588, 0xffffff, 0x5566aa, 0xffffff, 0xffffff},
			{0x884444, 0xffffff, 0xaa5555, 0xffffff, 0xffffff},
			{0x5c035a, 0xffffff, 0x70087e, 0xffffff, 0xffffff},
			{0x016a80, 0, 0x07849f, 0, 0},
			{0x047c67, 0, 0x089f84, 0, 0},
			{0x765618, 0xffffff, 0x8f681e, 0xffffff, 0xffffff},
			{0x7c4319, 0xffffff, 0x9b5420, 0xffffff, 0xffffff},
			{0x132876, 0xffffff, 0x173193, 0xffffff, 0xffffff},			
	};
	public int[] palette;

	public Random random = new Random(System.currentTimeMillis());

	/**
	 * Next palette '#' will show, independent of the random pick in setup, so the first press may
	 * repeat the current palette.
	 */
	public int paletteIndex = 0;
	/**
	 * Counts keys matched so far in the 5, 2, 3, 7 sequence; any other key except '#' resets it to
	 * 0.
	 */
	public int secretStep = 0;
	
	public AdCanvas(MIDlet midlet, int publisherId, int applicationId, int refreshRate)
	{
		this.midlet = midlet;
		
		adManager = new AdManager(midlet, publisherId, applicationId, refreshRate);
	}
	
	public final void setup()
	{
		// Enter full screen mode
		setFullScreenMode(true);

		// Save screen dimensions for reference
		screenWidth = getWidth();
		screenHeight = getHeight();
		
		// Create backbuffer graphics (safe area that is compatible with full screen mode)
		backBuffer = Image.createImage(screenWidth, screenHeight);
		backGraphics = backBuffer.getGraphics();

		// Select random palette
		int p = random.nextInt(palettes.length);

		palette = palettes[p];
				
		titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		titleWidth = titleFont.stringWidth("Advertisements");
		titleHeight = titleFont.getHeight();
		titleX = (screenWidth - titleWidth) / 2;
		// The header band is five title lines tall, with the title two lines down; e.g. height 15
		// gives a 75-pixel band and title at y 30.
		titleY = titleHeight * 2;

		// Save old displayable for later use
		Display display = Display.getDisplay(midlet);
		// Must be read before setCurrent(this), or it would hold this canvas.
		nextDisplayable = display.getCurrent();
				
		// Replace current displayable with this canvas
		display.setCurrent(this);
		
		// Enter full screen mode
		setFullScreenMode(true);
		
		// Save screen dimensions for reference
		screenWidth = getWidth();
		// Read again because full-screen size can change once the canvas is shown.
		screenHeight = getHeight();
		
		// Paint screen immediately
		repaint();
	}

	public final void paint(Graphics graphics)
	{
		// Use title font
		graphics.setFont(titleFont);

		// Fetched on every paint; the key and pointer handlers act on whichever ad was painted
		// last.
		currentAd = adManager.getAd();
		currentAd.textWidth = screenWidth - 10;
		
		// State 1 draws straight to the screen and returns before the buffer copy; other states go
		// through backBuffer over palette[0].
		if(currentAd.getState() == 1)
		{
			currentAd.draw(this, backGraphics, 60, 4, true);

			int y = 0;
			
			// Fill background with first palette color
			int color = 0;
			graphics.setColor(palette[color]);
			graphics.fillRect(0, 0, screenWidth, (titleHeight * 5));

			// Draw title text in second palette color
			color += 1;
			graphics.setColor(palette[color]);
			graphics.drawString("Advertisements", titleX, titleY, Graphics.TOP | Graphics.LEFT);

			y += titleHeight * 5;

			// Middle area color
			// Fill background with third palette color
			color += 1;
			graphics.setColor(palette[color]);
			graphics.fillRect(0, y, screenWidth, screenHeight - y);

			// Add top divider line
			graphics.setColor(0);
			graphics.drawLine(0, y, screenWidth, y);

			// Ad text color
			color += 1;
			graphics.setColor(palette[color]);

			// Wrap ad text to the screen width
			String[] wrappedLines = currentAd.wrapText(textFont, screenWidth - 10);

			int fontHeight = textFont.getHeight();

			y += fontHeight + 3;
			
			graphics.setFont(textFont);
			
			for(int i = 0; i < wrappedLines.length; i++)
			{
				int textWidth = textFont.stringWidth(wrappedLines[i]);

				// Each line is centred on its own; e.g. screen 240, line 100 gives x 70.
				int x = (screenWidth - textWidth) / 2;			

				graphics.drawString(wrappedLines[i], x, y, Graphics.TOP | Graphics.LEFT);
						
				y += fontHeight;
			}
			
			color += 1;
			
			graphics.setColor(palette[color]);
			
			// Both options sit 3 pixels above the bottom edge, View right-aligned with the same
			// margin.
			int bottomY = screenHeight - textFont.getHeight() - 3;
			
			graphics.drawString("Skip", 3, bottomY, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("View", screenWidth - textFont.stringWidth("View") - 3, bottomY, Graphics.TOP | Graphics.LEFT);
			
			return;
		}
		else
		{
			// Fill background with first palette color
			backGraphics.setColor(palette[0]);
			backGraphics.fillRect(0, 0, screenWidth, screenHeight);			
			
			currentAd.draw(this, backGraphics, 0, 0, true);
		}

		// Copy contents of back buffer graphics over to graphics buffer
		graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);	
	}
	
	public final void keyPressed(int key)
	{
		getGameAction(key);
		Display display;
		
		// Quick exit if a few buttons are entered
		// 5, 2, 3, 7
		
		if(key == Canvas.KEY_NUM5 && secretStep == 0)
		{
			secretStep += 1;
		}
		else if(key == Canvas.KEY_NUM2 && secretStep == 1)
		{
			secretStep += 1;
		}
		else if(key == Canvas.KEY_NUM3 && secretStep == 2)
		{
			secretStep += 1;
		}
		else if(key == Canvas.KEY_NUM7 && secretStep == 3)
		{
			secretStep = 0;

			// Switch back to saved displayable
			display = Display.getDisplay(midlet);
			display.setCurrent(nextDisplayable);
		}
		else if(key == Canvas.KEY_POUND)
		{
			// Cycle through the palettes
			palette = palettes[paletteIndex];
			repaint();
			
			paletteIndex ++;
			
			if(paletteIndex >= palettes.length)
				paletteIndex = 0;
		}
		else
		{
			secretStep = 0;
		}

		String keyName = getKeyName(key);

		// Soft keys are matched by key name, case-insensitively, so these checks run after the
		// sequence logic and also reset it.
		if(keyName.equalsIgnoreCase("SOFT1") || keyName.equalsIgnoreCase("Left selection key") || keyName.equalsIgnoreCase("Left action") || keyName.equalsIgnoreCase("SoftL"))
		{		
			adManager.skipAd();
			
			// Update screen immediately
			repaint();
			
			return;
		}
		
		if(keyName.equalsIgnoreCase("SOFT2") || keyName.equalsIgnoreCase("Right selection key") || keyName.equalsIgnoreCase("Right action") || keyName.equalsIgnoreCase("SoftR"))
		{
			// Leaves only when clickAd returns true and a screen was saved.
			if(adManager.clickAd(currentAd))
			{
				if(nextDisplayable != null)
				{
					// Switch back to saved displayable
					display = Display.getDisplay(midlet);
					display.setCurrent(nextDisplayable);
				}
			}
		}
	}

	public final void pointerPressed(int x, int y)
	{
		boolean pressed = false;
		
		// Touch zones are the outer eighths of the bottom text line; e.g. width 240 gives x 0-30
		// and 210-240.
		int bottomY = screenHeight - textFont.getHeight();
		
		// Option touch check
		if(x >= 0 && x <= 0 + (screenWidth / 8))
		{
			if(y >= bottomY && y <= screenHeight)
			{
				System.out.println("Skip ad selected.");
				adManager.skipAd();
				
				// Update screen immediately
				repaint();
			}
		}

		// View touch check
		if(x >= screenWidth - (screenWidth / 8) && x <= screenWidth)
		{
			if(y >= bottomY && y <= screenHeight)
			{
				System.out.println("View ad selected.");
				
				if(adManager.clickAd(currentAd))
				{
					System.out.println("Ad click returned true.");			
					if(nextDisplayable != null)
					{
						System.out.println("next displayable enabled.");			
						
						// Switch back to saved displayable
						Display display = Display.getDisplay(midlet);
						display.setCurrent(nextDisplayable);
					}
				}
				

				System.out.println("View ad done.");
			}
		}
	}
}
