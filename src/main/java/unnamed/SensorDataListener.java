/*
 * Forwards every batch of sensor data from the connection to SensorScreen.updateValues, whether or
 * not the platform flags lost data.
 */
package unnamed;

import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;

public final class SensorDataListener implements DataListener {
	public SensorScreen screen;

	public SensorDataListener(SensorScreen argScreen) {
		this.screen = argScreen;
	}

	public final void dataReceived(SensorConnection connection,
			Data[] datas, boolean isDataLost) {
		this.screen.updateValues(datas);
	}
}
