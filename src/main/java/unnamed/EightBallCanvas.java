/*
 * Shows a fortune screen that answers shakes with a random reply from a fixed table, drawn as a
 * stack of LayerManager layers. The constructor builds every layer once: a white background, the
 * ball, the triangle, text labels and an 8-frame black sprite. run() waits until two
 * DisclaimerCanvas screens are dismissed, then repaints about every 100 ms until stopped is set.
 * Keys, taps and handleShake add to shakeLevel, and the loop spends it one frame at a time. The
 * first fire or tap calls setupGame, which swaps in large images and turns on Lock and Exit; every
 * fifth counted press opens an AdCanvas.
 */
package unnamed;

import DorbeNor.EightBall;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.midlet.MIDlet;

public final class EightBallCanvas extends GameCanvas implements Runnable
{
    /**
     * Static and mutable, so it is shared by all instances; setupGame overwrites it with
     * bigFrameSequence.length, and both run() and handleShake treat it as the last frame index
     * plus one and as the cap for shakeLevel.
     */
    public static int frameCount = 8;
    /**
     * Plays the sprite's raw frames in reverse, so sequence index 0 shows raw frame 7; getFrame,
     * nextFrame and prevFrame all work on sequence indexes, not raw frames.
     */
    public static final int[] frameSequence =
    {
        7, 6, 5, 4, 3, 2, 1, 0
        };
    public static final int[] bigFrameSequence =
    {
        7, 6, 5, 4, 3, 2, 1, 0};
    public MIDlet midlet;
    public TiledLayer background, eightBallLayer, triangleLayer, readyLayer, lockLayer,
            messageLayer, exitLayer, startLayer, headerLayer;
    public TiledLayer[] answerLayers = new TiledLayer[3];
    public Sprite blackSprite;
    public int screenWidth, screenHeight;
    public LayerManager layers;
    public int animState;
    /**
     * Pending roll steps: handleShake adds to it, each loop pass while shaking removes one, and
     * showAnswer resets it to 0.
     */
    public int shakeLevel;
    public EightBall eightBall;
    public boolean ready, messageShown;
    public int pressCount;
    public boolean stopped, shaking;
    public boolean answerShowing;
    /**
     * Counts loop passes while an answer is showing and the sprite rests on its last frame; when
     * it reaches 0 again, answerShowing is cleared and shakes are accepted again.
     */
    public int answerTimer;
    /**
     * Reference Y position of answer
     */
    public int answerY;
    /**
     * Each row has exactly three lines, which matches the three slots in answerLayers; a blank
     * string still renders as its own line.
     */
    public String[][] answers =
    {
        {"As I see it,", "yes", " "},
        {"It is certain", " ", " "},
        {"Decidedly,", "it is", "so"},
        {"Most likely", " ", " "},
        {"Outlook", "good", " "},
        {"Signs point", "to yes", " "},
        {"Without", "a", "doubt"},
        {" ", "Yes", " "},
        {"Definitely", "a", "yes"},
        {"Yes, in due", "time", " "},
        {"You may rely", "on it", " "},
        {"Looks good", "to me", " "},
        {"Reply hazy,", "try again", " "},
        {"Ask", "again", "later"},
        {"Who", "knows", " "},
        {"Looking", "good!", " "},
        {" ", "Probably.", " "},
        {"Are you", "kidding?", " "},
        {"You will", "have to", "wait"},
        {" ", "Go for it.", " "},
        {"Dont bet", "on it.", " "},
        {"Forget", "about it.", " "},
        {"I have my", "doubts", " "},
        {"Better not tell", "you now", " "},
        {"Cannot", "predict", "now"},
        {"Concentrate", "and ask", "again"},
        {"Don't count", "on it", " "},
        {"My reply", "is no", " "},
        {"My sources", "say no", " "},
        {"Outlook is not", "so good", " "},
        {"Outlook", "so so", " "},
        {"Very", "doubtful", " "},
        {"Definitely", "...", "not."},
        {"Do I look", "like I", "care?"},
        {"Yeah,", "right", " "},
        {" ", "Maybe", " "},
        {" ", "zzzzz...", " "},
        {"You got it,", "Bud", " "},
        {"Sweet", "Niblets", "No"},
        {"The fans say", "yes.", " "},
        {"I've got nerve,", "and I say", "NO"}
    };
    public Random random;

    public EightBallCanvas(MIDlet midlet)
    {
        super(false);

        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        random = new Random(System.currentTimeMillis());
        setFullScreenMode(false);
        this.midlet = midlet;
        eightBall = (EightBall) midlet;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        layers = new LayerManager();
        // Layers inserted at index 0 go on top, so the background is at the bottom and
        // blackSprite, inserted last, ends up topmost.
        try
        {
            Image bg = Image.createImage(screenWidth, screenHeight);
            Graphics g = bg.getGraphics();
            g.setColor(0xffffff);
            g.fillRect(0, 0, screenWidth, screenHeight);
            background = new TiledLayer(1, 1, bg, bg.getWidth(), bg.getHeight());
            background.setCell(0, 0, 1);
            int x = 0;
            int y = 0;
            background.setPosition(x, y);
            background.setVisible(true);
            layers.append(background);
            Image i = Image.createImage("/8ball.png");
            eightBallLayer = new TiledLayer(1, 1, i, i.getWidth(), i.getHeight());
            eightBallLayer.setCell(0, 0, 1);
            x = (screenWidth - eightBallLayer.getWidth()) / 2;
            // Bottom-aligns the ball with an 8-pixel margin; the triangle below is placed a third
            // of the ball's height plus 10 pixels below the ball's top.
            y = screenHeight - eightBallLayer.getHeight() - 8;
            eightBallLayer.setPosition(x, y);
            eightBallLayer.setVisible(true);
            layers.insert(eightBallLayer, 0);
            i = Image.createImage("/triangle.png");
            triangleLayer = new TiledLayer(1, 1, i, i.getWidth(), i.getHeight());
            triangleLayer.setCell(0, 0, 1);
            x = (screenWidth - triangleLayer.getWidth()) / 2;
            y = y + eightBallLayer.getHeight() / 3;
            y += 10;
            triangleLayer.setPosition(x, y);
            triangleLayer.setVisible(true);
            layers.insert(triangleLayer, 0);
            //Ready text
            BitmapFont font = Tools.getFont(midlet);
            Image ready = font.renderText("Ready");
            readyLayer = new TiledLayer(1, 1, ready, ready.getWidth(), ready.getHeight());
            readyLayer.setCell(0, 0, 1);
            x = (screenWidth - readyLayer.getWidth()) / 2;
            y = y + 2;
            readyLayer.setPosition(x, y);
            readyLayer.setVisible(true);
            layers.insert(readyLayer, 0);
            //Header text
            Image header = Image.createImage("/header.png");
            headerLayer = new TiledLayer(1, 1, header, header.getWidth(), header.getHeight());
            headerLayer.setCell(0, 0, 1);
            x = (screenWidth - headerLayer.getWidth()) / 2;
            headerLayer.setPosition(x, 0);
            headerLayer.setVisible(true);
            layers.insert(headerLayer, 0);
            //Lock text
            Image lock = font.renderText("Lock");
            lockLayer = new TiledLayer(1, 1, lock, lock.getWidth(), lock.getHeight());
            lockLayer.setCell(0, 0, 1);
            x = 4;
            // Lock and Exit share the bottom row, one glyph height plus 2 pixels above the screen
            // edge; Start is placed one glyph height above that row.
            y = screenHeight - font.glyphHeight - 2;
            lockLayer.setPosition(x, y);
            lockLayer.setVisible(false);
            layers.insert(lockLayer, 0);
            //Start text
            Image start = font.renderText("Start");
            startLayer = new TiledLayer(1, 1, start, start.getWidth(), start.getHeight());
            startLayer.setCell(0, 0, 1);
            x = (screenWidth - startLayer.getWidth()) / 2;
            y = y - font.glyphHeight;
            startLayer.setPosition(x, y);
            startLayer.setVisible(true);
            layers.insert(startLayer, 0);

            //Exit text
            Image exit = font.renderText("Exit");
            exitLayer = new TiledLayer(1, 1, exit, exit.getWidth(), exit.getHeight());
            exitLayer.setCell(0, 0, 1);
            x = screenWidth - exitLayer.getWidth() - 4;
            y = screenHeight - font.glyphHeight - 2;
            exitLayer.setPosition(x, y);
            exitLayer.setVisible(false);
            layers.insert(exitLayer, 0);
            //Message locked text
            Image message = font.renderText("Message Locked");
            messageLayer = new TiledLayer(1, 1, message, message.getWidth(), message.getHeight());
            messageLayer.setCell(0, 0, 1);
            x = (screenWidth - messageLayer.getWidth()) / 2;
            y = headerLayer.getHeight() - 10;
            messageLayer.setPosition(x, y);
            messageLayer.setVisible(false);
            layers.insert(messageLayer, 0);
            animState = 0;
            Image black = Image.createImage("/black.png");
            // Cuts the image into a 2 by 4 grid, giving the 8 raw frames that frameSequence refers
            // to.
            blackSprite = new Sprite(black, black.getWidth() / 2, black.getHeight() / 4);
            blackSprite.setFrameSequence(frameSequence);
            blackSprite.setVisible(true);
            x = (screenWidth - blackSprite.getWidth()) / 2;
            y = triangleLayer.getY();
            blackSprite.setPosition(x, y);
            layers.insert(blackSprite, 0);

            // If any image fails to load, the exception is printed and the layers created after
            // that point stay null.
            animState = 1;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public final void run()
    {
        // get the Graphics object
        Graphics g = getGraphics();

        // set up the state
        stopped = false;
        animState = 1;
        shaking = false;

        // The two disclaimer screens are shown one after the other, and nothing is painted until
        // both are dismissed. Each is shown once this canvas is on screen, so that it returns here.
        DisclaimerCanvas dc = new DisclaimerCanvas(midlet);
        while (!isShown())
        {
            Tools.pause(10);
        }
        // The second screen is only shown after the first is dismissed and this canvas is on
        // screen again, so the two never overlap.
        dc.show(0);
        while (!dc.dismissed)
        {
            Tools.pause(10);
        }
        dc = new DisclaimerCanvas(midlet);
        while (!isShown())
        {
            Tools.pause(10);
        }
        dc.show(1);
        while (!dc.dismissed)
        {
            Tools.pause(10);
        }
        layers.paint(g, 0, 0);
        flushGraphics();
        System.gc();
        // animState 0 = do nothing (ie, pause), 1 = increment, 2 = decrement
        // loop until stopped
        while (!stopped)
        {
            // Once the first full rotation of case 1 ends, shaking is set and never cleared here,
            // so every later pass takes this branch.
            if (shaking && shakeLevel >= 0)
            {
                if (shakeLevel > 0)
                {
                    // Each level steps the sprite back one frame. The answer fires only on a pass
                    // that finds frame 0 with shakeLevel still above 1 after this decrement.
                    // Starting from frame 7 with the cap of 8, the descent uses 7 levels and
                    // leaves only 1, so more shakes must arrive during the descent.
                    shakeLevel -= 1;
                    if (blackSprite.getFrame() != 0)
                    {
                        blackSprite.prevFrame();
                    }
                    else
                    {
                        if (shakeLevel > 1)
                        {
                            countPress();
                            showAnswer();
                        }
                    }
                }
                else
                {
                    // With no levels left, the sprite rolls forward to its last frame; the answer
                    // timer only runs once it has arrived there.
                    if (blackSprite.getFrame() != frameCount - 1)
                    {
                        blackSprite.nextFrame();
                    }
                    else
                    {
                        if (answerShowing)
                        {
                            if (answerTimer == 0)
                            {
                                // Loading 10 and counting down means about 10 more passes of
                                // roughly 100 ms each before answerShowing is cleared. Only the
                                // flag changes; the rendered lines stay until the next answer
                                // replaces them.
                                answerTimer = 10;
                            }
                            else
                            {
                                answerTimer--;
                            }
                            if (answerTimer == 0)
                            {
                                answerShowing = false;
                            }
                        }
                    }
                }
            }
            else
            {
                switch (animState)
                {
                    case 0:
                        // do nothing
                        break;
                    case 1:
                        // right rotation
                        if (blackSprite.getFrame() != frameCount - 1)
                        {
                            blackSprite.nextFrame();
                        }
                        else
                        {
                            // stop after one cycle
                            animState = 0;
                            shaking = true;
                        }
                        break;
                    case 2:
                        // leftrotation
                        if (blackSprite.getFrame() != 0)
                        {
                            blackSprite.prevFrame();
                        }
                        else
                        {
                            // stop after one cycle
                            animState = 0;
                        }
                        break;
                }
            }
            layers.paint(getGraphics(), 0, 0);
            flushGraphics();
            // The pause sets the frame rate; answerTimer and the animation speed are both counted
            // in these passes.
            sleep(100);
            System.gc();
        }
    }

    /**
     * An interrupt is printed and ignored, so the loop keeps running; only stopped ends it.
     */
    private static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException ex)
        {
            ex.printStackTrace();
        }
    }

    public final void handleShake(int[] a, int[] b)
    {
        // While the Message Locked label is showing, all shakes are ignored.
        if (messageShown)
        {
            return;
        }
        boolean hasSensor = eightBall.hasSensor();
        boolean match = false;
        if (hasSensor)
        {
            // Counts as a shake if any single axis changed by more than 100 between the two
            // readings.
            boolean xMoved = Math.abs(b[0] - a[0]) > 100;
            boolean yMoved = Math.abs(b[1] - a[1]) > 100;
            boolean zMoved = Math.abs(b[2] - a[2]) > 100;
            if (xMoved)
            {
                match = true;
            }
            else if (yMoved)
            {
                match = true;
            }
            else if (zMoved)
            {
                match = true;
            }
        }
        else
        {
            match = true;
        }
        // Shakes that arrive while an answer is showing are dropped, so a new answer cannot start
        // until the timer in run() has cleared the flag.
        if (match == true && answerShowing == false)
        {
            if (hasSensor)
            {
                // A sensor shake adds 3 and a non-sensor shake adds 4, both capped at frameCount.
                // For example, 6 plus 3 gives 9, which is clamped to 8.
                shakeLevel += 3;
                if (shakeLevel > frameCount)
                {
                    shakeLevel = frameCount;
                }
                // Zeroing the first reading sets the baseline for the next comparison, so that one
                // call's values are not compared again.
                a[0] = 0;
                a[1] = 0;
                a[2] = 0;
            }
            else
            {
                shakeLevel += 4;
                if (shakeLevel > frameCount)
                {
                    shakeLevel = frameCount;
                }
            }
        }
    }

    public final void keyPressed(int keycode)
    {
        String key = getKeyName(keycode);
        // handleSoftKey always returns false, so the game-action check below still runs for every
        // key.
        if (handleSoftKey(key))
        {
            return;
        }
        switch (getGameAction(keycode))
        {
            case Canvas.FIRE:
                handleFire();
                break;
        }
    }

    private void handleFire()
    {
        // The first fire switches to the large layout and counts one press. Because setupGame
        // resets pressCount to 0, that press makes the count 1.
        if (!ready)
        {
            setupGame();
            countPress();
            return;
        }
        handleShake(null, null);
    }

    public final void pointerPressed(int x, int y)
    {
        if (!ready)
        {
            handleFire();
            return;
        }
        // After setup, a tap inside the Lock or Exit label acts as that softkey, with edges
        // counted as inside; any other tap acts as fire.
        boolean handled = false;
        int xx = lockLayer.getX();
        int yy = lockLayer.getY();
        if (x >= xx && x <= xx + lockLayer.getWidth() && y >= yy && y <= yy + lockLayer.getHeight())
        {
            handled = true;
            handleSoftKey("SOFT1");
        }
        xx = exitLayer.getX();
        yy = exitLayer.getY();
        if (x >= xx && x <= xx + exitLayer.getWidth() && y >= yy && y <= yy + exitLayer.getHeight())
        {
            handled = true;
            handleSoftKey("SOFT2");
        }
        if (!handled)
        {
            handleFire();
        }
    }

    /**
     * Handle softkey press.
     * The left softkey toggles the message lock, the right one exits.
     * Softkeys are ignored until ready.
     *
     * @param key Key name
     * @return Always false
     */
    private boolean handleSoftKey(String key)
    {
        // Matches several names that getKeyName may report for the left softkey on different
        // handsets; the right-softkey test below does the same.
        if (key.equalsIgnoreCase("SOFT1")
                || key.equalsIgnoreCase("Left selection key")
                || key.equalsIgnoreCase("Left action")
                || key.equalsIgnoreCase("SoftL"))
        {
            if (!ready)
            {
                return false;
            }
            else
            {
                toggleMessage();
            }
            return false;
        }
        else
            if (key.equalsIgnoreCase("SOFT2")
                    || key.equalsIgnoreCase("Right selection key")
                    || key.equalsIgnoreCase("Right action")
                    || key.equalsIgnoreCase("SoftR"))
            {
                if (!ready)
                {
                    return false;
                }
                else
                {
                    // Exit is only reachable after setupGame has set ready.
                    eightBall.destroyApp(true);
                }
            }
        return false;
    }

    private void toggleMessage()
    {
        // messageShown is also the flag that handleShake checks, so showing this label turns
        // shakes off until it is toggled again.
        if (!messageShown)
        {
            messageShown = true;
            messageLayer.setVisible(true);
        }
        else
        {
            messageShown = false;
            messageLayer.setVisible(false);
        }
    }

    private void setupGame()
    {
        try
        {
            //Background
            Image bg = Image.createImage("/bg.png");
            // Swaps images on the existing layers instead of creating new ones, so the stacking
            // order set in the constructor is kept.
            background.setStaticTileSet(bg, bg.getWidth(), bg.getHeight());
            background.setCell(0, 0, 1);
            int x = 0;
            int y = 0;
            background.setPosition(x, y);
            background.setVisible(true);
            eightBallLayer.setVisible(false);
            //Triangle
            Image i = Image.createImage("/big_triangle.png");
            triangleLayer.setStaticTileSet(i, i.getWidth(), i.getHeight());
            triangleLayer.setCell(0, 0, 1);
            x = (screenWidth - triangleLayer.getWidth()) / 2;
            y = (screenHeight - triangleLayer.getHeight()) / 2;
            y = y + 30;
            // After this, x is 5 pixels left of the centred position. The triangle is drawn back
            // at the centre (x + 5), while the sprite uses x itself.
            x = x - 5;
            triangleLayer.setPosition(x + 5, y);
            triangleLayer.setVisible(true);
            //Black
            Image black = Image.createImage("/big_black.png");
            blackSprite.setImage(black, black.getWidth() / 2, black.getHeight() / 4);
            // Both sequences have 8 entries, so frameCount stays 8, but run() and handleShake now
            // read it through this assignment.
            frameCount = bigFrameSequence.length;
            blackSprite.setFrameSequence(bigFrameSequence);
            blackSprite.setVisible(true);
            blackSprite.setPosition(x, y);
            //Ready text
            readyLayer.setVisible(false);
            //Answer Y
            answerY = y + 8;
            // ready must be true before showAnswer below, or that call would return without
            // drawing; the first answer is shown as soon as setup finishes.
            ready = true;
            pressCount = 0;
            lockLayer.setVisible(true);
            startLayer.setVisible(false);
            exitLayer.setVisible(true);
            headerLayer.setVisible(true);
            showAnswer();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void showAnswer()
    {
        if (answerShowing)
        {
            return;
        }
        if (!ready)
        {
            return;
        }
        answerShowing = true;
        int y = answerY;
        BitmapFont font = Tools.getFont(midlet);
        // nextInt(n) returns a value from 0 to n - 1, so every row can be chosen.
        int answerIndex = random.nextInt(answers.length);
        if (answerIndex < 0 || answerIndex >= answers.length)
        {
            answerIndex = 0;
        }
        String[] response = answers[answerIndex];
        // Clearing the remaining shake stops the backward roll, so on the next passes run() rolls
        // the sprite forward and starts the answer timer.
        shakeLevel = 0;
        for (int n = 0; n < response.length; n++)
        {
            Image lineImage = font.renderText(response[n]);
            if (answerLayers[n] == null)
            {
                answerLayers[n] = new TiledLayer(1, 1, lineImage, lineImage.getWidth(), lineImage.getHeight());
                // Index 0 holds blackSprite, so each answer line is placed just beneath it and
                // above every other layer. A later line inserted at 1 pushes the earlier ones down
                // by one.
                layers.insert(answerLayers[n], 1);
            }
            else
            {
                answerLayers[n].setStaticTileSet(lineImage, lineImage.getWidth(), lineImage.getHeight());
            }
            answerLayers[n].setCell(0, 0, 1);
            int x = (screenWidth - answerLayers[n].getWidth()) / 2;
            answerLayers[n].setPosition(x, y);
            // Lines are stacked one glyph height apart, starting at answerY. For example, with
            // answerY 100 and a glyph height of 12, the lines sit at y 100, 112 and 124.
            y += font.glyphHeight;
            answerLayers[n].setVisible(true);
        }
    }

    private void countPress()
    {
        pressCount++;
        // The count wraps at 5 even before setup, but the AdCanvas is only created once ready is
        // set.
        if (pressCount == 5)
        {
            pressCount = 0;
            if (!ready)
            {
                return;
            }
            AdCanvas ac = new AdCanvas(midlet, 187701275, 28065, 0);
            ac.setup();
        }
    }
}
