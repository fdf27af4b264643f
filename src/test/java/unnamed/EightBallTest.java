/*
 * Runs the game on the emulator with no sensor, one job per test in name order, on one shared
 * phone. The jobs are the intro, the two notices, the first FIRE, new answers, pause and resume,
 * the lock, and exit. Each test starts from the screen and counters the previous one left, so a
 * test run on its own or out of order sees a different state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.stream.IntStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import DorbeNor.EightBall;

/** The game's jobs in the order a user meets them, with no sensor. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EightBallTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Test
    public void job1StartShowsIntroAndKeepsTheBacklightOn() throws Exception {
        // At start only the intro layers are visible; the lock and exit controls stay hidden until
        // the game is ready.
        EightBallCanvas ball = EightBall.mb;
        assertTrue(ball.eightBallLayer.isVisible() && ball.triangleLayer.isVisible()
                && ball.readyLayer.isVisible() && ball.headerLayer.isVisible() && ball.startLayer.isVisible());
        assertFalse(ball.lockLayer.isVisible() || ball.exitLayer.isVisible() || ball.ready);
        // text ends at its last glyph's last opaque column
        Image ready = Tools.getFont(ball.midlet).renderText("Ready");
        int[] column = new int[ready.getHeight()];
        ready.getRGB(column, 0, 1, ready.getWidth() - 1, 0, 1, ready.getHeight());
        assertTrue(IntStream.of(column).anyMatch(pixel -> pixel >>> 24 != 0));
        // With limit -1, split keeps empty pieces, so one occurrence gives 2 pieces and more than
        // 2 pieces means the backlight was set to 100 at least twice.
        Phone.waitFor(() -> Phone.printed().split("Backlight 0 set to 100", -1).length > 2);
    }

    @Test
    public void job2NoticesGoOnlyWithFireOrTouch() throws Exception {
        // The sponsor notice comes first.
        Phone.waitFor(() -> Phone.current() instanceof DisclaimerCanvas);
        assertSame(DisclaimerCanvas.SPONSOR_TEXT, DisclaimerCanvas.currentText);
        DisclaimerCanvas sponsor = (DisclaimerCanvas) Phone.current();
        // Key 1 and SOFT2 leave the notice up and not dismissed.
        Phone.press(Canvas.KEY_NUM1);
        Phone.press(Phone.SOFT2);
        assertSame(sponsor, Phone.current());
        assertFalse(sponsor.dismissed);

        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.current() instanceof DisclaimerCanvas && Phone.current() != sponsor);
        assertSame(DisclaimerCanvas.WARRANTY_TEXT, DisclaimerCanvas.currentText);
        // A tap anywhere on the warranty notice dismisses it; the ball comes back with the game
        // not yet started.
        Phone.tap(200, 20);
        Phone.waitFor(() -> Phone.current() == EightBall.mb);
        assertFalse(EightBall.mb.ready);
    }

    @Test
    public void job3FirstFireStartsTheGameWithAnAnswer() throws Exception {
        EightBallCanvas ball = EightBall.mb;
        // soft keys do nothing on the intro screen
        Phone.press(Phone.SOFT1);
        Phone.press(Phone.SOFT2);
        assertSame(ball, Phone.current());
        assertFalse(ball.messageShown);

        // The first FIRE starts the game and shows an answer at once, counted as press 1.
        Phone.press(Phone.FIRE);
        assertTrue(ball.ready);
        assertTrue(ball.background.isVisible() && ball.triangleLayer.isVisible() && ball.blackSprite.isVisible()
                && ball.lockLayer.isVisible() && ball.exitLayer.isVisible());
        assertFalse(ball.eightBallLayer.isVisible() || ball.readyLayer.isVisible() || ball.startLayer.isVisible());
        assertTrue(ball.answerShowing && ball.answerLayers[2].isVisible());
        assertEquals(1, ball.pressCount);
        // the re-tiled background shows the game's picture
        Image screen = Image.createImage(ball.screenWidth, ball.screenHeight);
        ball.layers.paint(screen.getGraphics(), 0, 0);
        int[] shown = new int[1];
        int[] game = new int[1];
        screen.getRGB(shown, 0, 1, 1, 100, 1, 1);
        Image.createImage("/bg.png").getRGB(game, 0, 1, 1, 100, 1, 1);
        assertEquals(game[0], shown[0]);
    }

    @Test
    public void job3ResumeAfterPauseKeepsTheGame() throws Exception {
        EightBallCanvas ball = EightBall.mb;
        // Pausing and starting again through the emulator must keep the same canvas, still ready.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(ball, EightBall.mb);
        assertTrue(ball.ready);
    }

    @Test
    public void job4FirePressesShowANewAnswer() throws Exception {
        // One press is not enough for an answer, yet pressCount rises by only 1, so it counts
        // answers and not key presses.
        assertTrue(Phone.askByKey() > 1);
        assertEquals(2, EightBall.mb.pressCount);
    }

    @Test
    public void job4OnePressWindsBackWithoutAnswer() throws Exception {
        EightBallCanvas ball = EightBall.mb;
        // A single FIRE, with no answer showing, makes the ball's sprite leave its last frame and
        // then return to it. No answer appears and the count stays at 2.
        Phone.waitFor(() -> !ball.answerShowing);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> ball.blackSprite.getFrame() < EightBallCanvas.frameCount - 1);
        Phone.waitFor(() -> ball.blackSprite.getFrame() == EightBallCanvas.frameCount - 1);
        assertFalse(ball.answerShowing);
        assertEquals(2, ball.pressCount);
    }

    @Test
    public void job6LockIgnoresAsksUntilPressedAgain() throws Exception {
        EightBallCanvas ball = EightBall.mb;
        // SOFT1 locks and shows the lock message.
        Phone.press(Phone.SOFT1);
        assertTrue(ball.messageShown && ball.messageLayer.isVisible());
        for (int i = 0; i < 8; i++) {
            Phone.press(Phone.FIRE);
            // A reading 500 away from a zero reference on each axis is a shake when unlocked (see
            // SensorTest), but while locked it leaves shakeLevel at 0, and so do the FIRE presses.
            ball.handleShake(new int[3], new int[] {500, 500, 500});
        }
        assertEquals(0, ball.shakeLevel);
        assertFalse(ball.answerShowing);
        Phone.press(Phone.SOFT1);
        assertFalse(ball.messageShown || ball.messageLayer.isVisible());

        // a tap on "Lock" locks; a tap elsewhere asks like FIRE
        Phone.tap(ball.lockLayer.getX() + 1, ball.lockLayer.getY() + 1);
        assertTrue(ball.messageShown);
        Phone.tap(ball.lockLayer.getX() + 1, ball.lockLayer.getY() + 1);
        assertFalse(ball.messageShown);
        // A tap away from the controls raises shakeLevel as FIRE does.
        Phone.tap(120, 100);
        assertTrue(ball.shakeLevel > 0);
    }

    @Test
    public void job7ExitEndsTheMidlet() throws Exception {
        EightBallCanvas ball = EightBall.mb;
        // Tapping the exit control ends the MIDlet, and the emulator then shows a List.
        Phone.tap(ball.exitLayer.getX() + 1, ball.exitLayer.getY() + 1);
        Phone.waitFor(() -> Phone.current() instanceof List);
    }
}
