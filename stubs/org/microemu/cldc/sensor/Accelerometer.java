/*
 * Describes one simulated sensor with fixed answers: three integer channels that share a range of
 * -2000 to 2000 in steps of 1, a buffer of one reading, no property names, and no push support.
 */
package org.microemu.cldc.sensor;

import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.MeasurementRange;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.Unit;

/**
 * Stand-in for a phone's accelerometer, which the emulator lacks: one sensor of three int
 * channels (the x, y and z axes), present while the system property sensor.readings names the
 * text file whose readings Connection plays.
 */
public final class Accelerometer implements SensorInfo {
    public static final String READINGS = "sensor.readings";
    public static final String QUANTITY = "acceleration";
    public static final String CONTEXT = "user";
    static final ChannelInfo[] AXES = {new Axis("axis_x"), new Axis("axis_y"), new Axis("axis_z")};

    public ChannelInfo[] getChannelInfos() {
        return AXES;
    }

    /** Embedded in the device (JSR-256's CONN_EMBEDDED). */
    public int getConnectionType() {
        return 1;
    }

    public String getContextType() {
        return CONTEXT;
    }

    public int getMaxBufferSize() {
        return 1;
    }

    public String getModel() {
        return "simulated";
    }

    public Object getProperty(String name) {
        throw new IllegalArgumentException(name);
    }

    public String[] getPropertyNames() {
        return new String[0];
    }

    public String getQuantity() {
        return QUANTITY;
    }

    public String getUrl() {
        return "sensor:" + QUANTITY + ";contextType=" + CONTEXT + ";model=" + getModel();
    }

    public boolean isAvailabilityPushSupported() {
        return false;
    }

    public boolean isConditionPushSupported() {
        return false;
    }

    private static final class Axis implements ChannelInfo {
        private final String name;

        Axis(String name) {
            this.name = name;
        }

        public float getAccuracy() {
            return 0;
        }

        public int getDataType() {
            return TYPE_INT;
        }

        public MeasurementRange[] getMeasurementRanges() {
            return new MeasurementRange[] {new MeasurementRange(-2000, 2000, 1)};
        }

        public String getName() {
            return name;
        }

        public int getScale() {
            return 0;
        }

        public Unit getUnit() {
            return Unit.getUnit("m/s^2");
        }
    }
}
