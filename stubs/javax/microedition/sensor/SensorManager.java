package javax.microedition.sensor;

import org.microemu.cldc.sensor.Accelerometer;

/* Stand-in for JSR-256 (javax.microedition.sensor), which no registry serves: only the members this app calls. */
public final class SensorManager {
    private SensorManager() {
    }

    /**
     * The emulated phone has one sensor, the simulated accelerometer (quantity "acceleration",
     * context "user"), present while a readings file is named; a null argument matches any.
     */
    public static SensorInfo[] findSensors(String quantity, String contextType) {
        if ((quantity == null || quantity.equals(Accelerometer.QUANTITY))
                && (contextType == null || contextType.equals(Accelerometer.CONTEXT))
                && System.getProperty(Accelerometer.READINGS) != null) {
            return new SensorInfo[] {new Accelerometer()};
        }
        return new SensorInfo[0];
    }
}
