/*
 * Shared static helpers: one lazily built bitmap font reused by all callers, and a sleep that
 * prints an interruption instead of throwing it.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

// Shared helpers
public final class Tools
{
	public static BitmapFont sharedFont = null;

	public static BitmapFont getFont(MIDlet midlet)
	{
		// The first call builds and loads the font; later calls return that same instance and
		// ignore the midlet passed in.
		if(sharedFont == null)
		{
			sharedFont = new BitmapFont(midlet);		
			sharedFont.loadFont("/mobilent/utilities/font_small.png");
		}

		return sharedFont;
	}
	
	// Simple wrapper for thread sleep
	public static void pause(long duration)
	{
		try
		{
			Thread.sleep(duration);			
		} 
		catch (InterruptedException ex)
		{
			ex.printStackTrace();
		}
	}
}
