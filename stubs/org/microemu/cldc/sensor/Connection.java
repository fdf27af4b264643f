/*
 * Opens a new connection only for the URL of the one sensor SensorManager reports. The first
 * non-null listener starts a reader thread, which turns each valid line into three Reading objects
 * and delivers them under the connection's lock. Setting the listener to null stops that thread,
 * and so does a full pass with no valid line.
 */
package org.microemu.cldc.sensor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

/**
 * Stand-in for a phone's sensor connection: the emulator opens "sensor:" URLs through this class.
 * The connection to the simulated accelerometer plays the readings file, one "x y z" line a
 * reading, as one batch of the three channels about every 100 ms, from the top again at its end,
 * until the connection is closed.
 */
public final class Connection implements org.microemu.microedition.io.ConnectionImplementation,
        SensorConnection, Runnable {
    private DataListener listener;
    private volatile boolean open;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        SensorInfo[] found = SensorManager.findSensors(Accelerometer.QUANTITY, Accelerometer.CONTEXT);
        if (found.length == 0 || !name.equals(found[0].getUrl())) {
            throw new ConnectionNotFoundException(name);
        }
        Connection connection = new Connection();
        connection.open = true;
        return connection;
    }

    public synchronized void setDataListener(DataListener listener, int bufferSize) {
        boolean started = this.listener != null;
        this.listener = listener;
        if (!started && listener != null) {
            new Thread(this, "accelerometer").start();
        }
    }

    public void close() {
        open = false;
    }

    public void run() {
        try {
            boolean played = true;
            while (open && played) {
                played = false;
                BufferedReader in = new BufferedReader(new FileReader(System.getProperty(Accelerometer.READINGS)));
                try {
                    String line;
                    while (open && (line = in.readLine()) != null) {
                        String[] axes = line.trim().split("\\s+");
                        if (axes.length != 3) {
                            continue;
                        }
                        Data[] batch = new Data[3];
                        for (int i = 0; i < 3; i++) {
                            batch[i] = new Reading(Accelerometer.AXES[i], Integer.parseInt(axes[i]));
                        }
                        played = true;
                        synchronized (this) {
                            if (listener == null) {
                                return;
                            }
                            listener.dataReceived(this, batch, false);
                        }
                        Thread.sleep(100);
                    }
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            System.out.println("Accelerometer stopped: " + e);
        }
    }

    private static final class Reading implements Data {
        private final ChannelInfo channel;
        private final int value;

        Reading(ChannelInfo channel, int value) {
            this.channel = channel;
            this.value = value;
        }

        public ChannelInfo getChannelInfo() {
            return channel;
        }

        public int[] getIntValues() {
            return new int[] {value};
        }
    }
}
