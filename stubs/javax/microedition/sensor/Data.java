package javax.microedition.sensor;

/* Stand-in for JSR-256 (javax.microedition.sensor), which no registry serves: only the members this app calls. */
public interface Data {
    ChannelInfo getChannelInfo();

    int[] getIntValues();
}
