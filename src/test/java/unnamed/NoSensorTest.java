/*
 * Runs the game on a phone that reports sensor API 1.0 but has no accelerometer. The tests build
 * SensorScreen directly with fake sensors from Phone.sensor, whose connections never open. The
 * tests run in name order, so 5b and 5c reuse the game that 5a started.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.List;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.SensorInfo;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import DorbeNor.EightBall;

/** A phone with the sensor API but no accelerometer. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NoSensorTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        // The property has to be set before the phone starts so that the app sees the sensor API.
        System.setProperty("microedition.sensor.version", "1.0");
        Phone.start();
    }

    @Test
    public void job5aNoSensorFallsBackToKeys() throws Exception {
        Phone.startGame();
        assertFalse(EightBall.mb.eightBall.hasSensor());
        Phone.askByKey();
    }

    @Test
    public void job5bSensorThatDoesNotOpenFallsBackToKeys() throws Exception {
        EightBall eightBall = EightBall.mb.eightBall;
        // Marking the sensor as supported lets a three-channel int sensor get as far as
        // openConnection; when that fails, hasSensor stays false and FIRE still asks.
        eightBall.sensorSupported = true;
        SensorScreen screen = new SensorScreen(eightBall);
        screen.sensorInfos = new SensorInfo[] {Phone.sensor(3, ChannelInfo.TYPE_INT)};
        screen.showSensorInfo();
        screen.openConnection();
        assertFalse(eightBall.hasSensor());
        Phone.askByKey();
    }

    @Test
    public void job5cSensorOfTwoChannelsEndsTheMidlet() throws Exception {
        SensorScreen screen = new SensorScreen(EightBall.mb.eightBall);
        // A sensor with two channels ends the MIDlet, and the emulator then shows a List.
        screen.sensorInfos = new SensorInfo[] {Phone.sensor(2, ChannelInfo.TYPE_INT)};
        screen.showSensorInfo();
        Phone.waitFor(() -> Phone.current() instanceof List);
    }
}
