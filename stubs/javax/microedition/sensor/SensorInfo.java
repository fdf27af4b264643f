package javax.microedition.sensor;

/* Stand-in for JSR-256 (javax.microedition.sensor), which no registry serves: only the members this app calls. */
public interface SensorInfo {
    ChannelInfo[] getChannelInfos();

    int getConnectionType();

    String getContextType();

    int getMaxBufferSize();

    String getModel();

    Object getProperty(String name);

    String[] getPropertyNames();

    String getQuantity();

    String getUrl();

    boolean isAvailabilityPushSupported();

    boolean isConditionPushSupported();
}
