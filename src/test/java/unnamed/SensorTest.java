/*
 * Asks by shaking while the simulated accelerometer plays a readings file of three values per
 * line. The file path is passed in a system property before the phone starts, and write replaces
 * the file's contents. The tests run in name order on one game: 5a asks by shaking, 5b checks
 * where a shake begins, and 5c ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.microedition.lcdui.List;
import javax.microedition.sensor.ChannelInfo;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import DorbeNor.EightBall;

/** Asking by shaking, with the simulated accelerometer playing a readings file. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SensorTest {
    private static File readings;

    @BeforeClass
    public static void startPhone() throws Exception {
        readings = File.createTempFile("readings", ".txt");
        readings.deleteOnExit();
        // Between alternate lines x moves by 300, well over 100, so the ball keeps asking without
        // any key.
        write("0 0 980\n300 0 980\n0 0 980\n300 0 980\n");
        System.setProperty("microedition.sensor.version", "1.0");
        System.setProperty("sensor.readings", readings.getPath());
        Phone.start();
    }

    private static void write(String lines) throws IOException {
        FileWriter out = new FileWriter(readings);
        out.write(lines);
        out.close();
    }

    @Test
    public void job5aShakingAsksWithoutAKey() throws Exception {
        Phone.startGame();
        EightBallCanvas ball = EightBall.mb;
        assertTrue(ball.eightBall.hasSensor());
        Phone.waitFor(() -> ball.pressCount >= 2);
        // SOFT1 locks the ball while new readings are written and unlocks it half a second later.
        Phone.press(Phone.SOFT1);
        // These lines differ by 40, -100 and 100, none of them over 100, so they give no shake for
        // 5b to see.
        write("0 0 980\n40 -100 1080\n");
        Thread.sleep(500);
        Phone.press(Phone.SOFT1);
    }

    @Test
    public void job5bOnlyAChangeOver100IsAShake() throws Exception {
        EightBallCanvas ball = EightBall.mb;
        Phone.waitFor(() -> !ball.answerShowing && ball.shakeLevel == 0);
        int asked = ball.pressCount;
        Thread.sleep(1000);
        assertEquals("the steady readings asked", asked, ball.pressCount);
        assertEquals(0, ball.shakeLevel);

        int[] reference = {50, 50, 50};
        // The changes are exactly 100, -100 and 100, none over 100, so there is no shake.
        ball.handleShake(reference, new int[] {150, -50, 150});
        assertEquals(0, ball.shakeLevel);
        // A change of 101 in z is a shake: shakeLevel becomes 3 and the reference array is zeroed.
        ball.handleShake(reference, new int[] {50, 50, 151});
        assertEquals(3, ball.shakeLevel);
        assertArrayEquals(new int[3], reference);
    }

    @Test
    public void job5cDoubleDataEndsTheMidletAndClosesTheSensor() throws Exception {
        SensorScreen screen = new SensorScreen(EightBall.mb.eightBall);
        // A three-channel sensor with double data ends the MIDlet.
        screen.sensorInfos = new javax.microedition.sensor.SensorInfo[] {Phone.sensor(3, ChannelInfo.TYPE_DOUBLE)};
        screen.showSensorInfo();
        Phone.waitFor(() -> Phone.current() instanceof List);
        // The check waits until no live thread's name contains "accelerometer", which shows that
        // the sensor's reader was closed.
        Phone.waitFor(() -> !Thread.getAllStackTraces().keySet().toString().contains("accelerometer"));
    }
}
