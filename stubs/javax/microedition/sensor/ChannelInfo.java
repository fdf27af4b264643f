package javax.microedition.sensor;

/* Stand-in for JSR-256 (javax.microedition.sensor), which no registry serves: only the members this app calls. */
public interface ChannelInfo {
    int TYPE_DOUBLE = 1;
    int TYPE_INT = 2;
    int TYPE_OBJECT = 4;

    float getAccuracy();

    int getDataType();

    MeasurementRange[] getMeasurementRanges();

    String getName();

    int getScale();

    Unit getUnit();
}
