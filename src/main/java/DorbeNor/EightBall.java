/*
 * Starts the application once: it checks whether the platform reports a sensor API, shows the
 * canvas held in the static mb, and hands the rest of the setup to run on a new thread. That
 * thread opens the sensor connection when a sensor URL is found, starts the canvas's own thread,
 * then keeps the backlight on until the application ends, when destroyApp closes the connection.
 */
package DorbeNor;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.EightBallCanvas;
import unnamed.SensorScreen;

public class EightBall extends MIDlet implements Runnable {
    public static EightBallCanvas mb = null;
    public SensorScreen sensor;
    public String sensorUrl;
    public boolean sensorSupported;

    public void startApp() {
        // startApp runs again when the MIDlet resumes after pauseApp; the canvas and the threads
        // started the first time are still there.
        if (mb != null && mb.midlet == this) {
            return;
        }
        System.out.println("Starting midlet.");
        sensorSupported = true;
        // A null property turns sensor support off before run looks for a sensor.
        String sensorVersion = System.getProperty("microedition.sensor.version");
        if (sensorVersion == null) {
            System.out.println("Sensor not supported!");
            sensorSupported = false;
        }
        System.out.println("Sensor version: " + sensorVersion);
        mb = new EightBallCanvas(this);
        Display.getDisplay(this).setCurrent(mb);
        Thread t = new Thread(this);
        t.start();
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {
        if (sensor != null) {
            sensor.closeConnection();
        }
        notifyDestroyed();
    }

    public boolean hasSensor() {
        return sensorSupported;
    }

    public void run() {
        if (sensorSupported) {
            sensor = new SensorScreen(this);
            sensorUrl = sensor.findLastSensorUrl();

            // An empty URL also turns support off, so hasSensor reports false from then on.
            if (!sensorUrl.equals("")) {
                sensor.showSensorInfo();
                sensor.openConnection();
            } else {
                sensorSupported = false;
            }
        }

        try {
            Thread activity = new Thread(mb);
            activity.start();

            // keep the backlight on
            for (;;) {
                // Renews the backlight at level 100 every five seconds; any exception, such as an
                // interruption during sleep, ends the loop and the thread silently.
                DeviceControl.setLights(0, 100);
                Thread.sleep(5000);
            }
        } catch (Exception e) {
        }
    }
}
