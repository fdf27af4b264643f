/*
 * Finds accelerometer sensors, checks the chosen one and feeds its readings to the game's shake
 * handling. The calls go in order: findLastSensorUrl fills sensorInfos, showSensorInfo reads the
 * entry at sensorIndex and stores its URL and channel names, and openConnection opens that URL and
 * registers a SensorDataListener. Each delivered batch then reaches updateValues, which keeps a
 * current and a reference value per axis and passes both to EightBall.mb.handleShake.
 * commandAction switches screens and steps sensorIndex through the sensors found.
 */
package unnamed;

import DorbeNor.EightBall;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.MeasurementRange;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

/**
 * Keeps the sensor connection for the accelerometer and turns its readings into calls on
 * EightBall.mb.handleShake. Exactly three channels are assumed throughout.
 */
public final class SensorScreen implements CommandListener
{
    private SensorConnection connection;
    /**
     * Set only by showSensorInfo; openConnection opens it.
     */
    private String url;
    public EightBall midlet;
    public SensorInfo[] sensorInfos;
    /**
     * Index into sensorInfos used by showSensorInfo; commandAction advances it and wraps it back
     * to 0.
     */
    public int sensorIndex;
    /**
     * Latest reading per axis, in the same order as channelNames.
     */
    private int[] values = new int[3];
    /**
     * Channel names in the order getChannelInfos reports them; updateValues matches incoming data
     * against these names.
     */
    private String[] channelNames = new String[3];
    public Form form;
    public Command resumeCommand;
    public Command nextCommand;
    public Command formCommand;
    public Form[] forms;
    private Displayable previousScreen;

    /**
     * Reference reading per axis; 0 means no reference yet, so a later update fills it.
     */
    public int[] previousValues = {0, 0, 0};

    public SensorScreen(MIDlet midlet)
    {
        this.midlet = (EightBall)midlet;
    }

    public final void closeConnection()
    {
        try
        {
            if (this.connection != null)
            {
                this.connection.close();
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Needs showSensorInfo to have set url first. The listener is registered with a buffer size of
     * 5, so one callback may carry several samples per channel.
     */
    public final void openConnection()
    {
        try
        {
            this.connection = (SensorConnection) Connector.open(this.url);
        } catch (IOException e)
        {
            e.printStackTrace();
            // Without a connection the app runs on keys, as with no sensor.
            this.midlet.sensorSupported = false;
            return;
        }
        SensorDataListener listener = new SensorDataListener(this);

        this.connection.setDataListener(listener, 5);
    }

    /**
     * Returns the URL of the last matching sensor, or an empty string when none is found. It also
     * stores every match in sensorInfos, which sensorIndex walks through.
     */
    public final String findLastSensorUrl()
    {
        String str = "";
        this.sensorInfos = SensorManager.findSensors("acceleration", "user");
        for (int n = 0; n < this.sensorInfos.length; n++)
        {
            SensorInfo info = this.sensorInfos[n];
            str = info.getUrl();
        }
        return str;
    }

    /**
     * Its lasting effects are storing the chosen sensor's URL and channel names. A sensor
     * reporting other than three channels, or any channel of double or object type, ends the app
     * through destroyApp(true).
     */
    public final void showSensorInfo()
    {
        SensorInfo info = this.sensorInfos[this.sensorIndex];

        // the description strings below are built but not displayed anywhere
        String isAvailabilityPushSupported = new StringBuffer().append("isAvailabilityPushSupported: ").append(info.isAvailabilityPushSupported()).toString();
        String isConditionPushSupported = new StringBuffer().append("isConditionPushSupported: ").append(info.isConditionPushSupported()).toString();
        String getConnectionType = new StringBuffer().append("getConnectionType: ").append(info.getConnectionType()).toString();
        String getContextType = new StringBuffer().append("getContextType: ").append(info.getContextType()).toString();
        String getMaxBufferSize = new StringBuffer().append("getMaxBufferSize: ").append(info.getMaxBufferSize()).toString();
        String getModel = new StringBuffer().append("getModel: ").append(info.getModel()).toString();
        String getQuantity = new StringBuffer().append("getQuantity: ").append(info.getQuantity()).toString();
        this.url = info.getUrl();
        String getUrl = new StringBuffer().append("getUrl: ").append(this.url).toString();

        String props[] = info.getPropertyNames();
        String str = "";
        for (int i = 0; i < props.length; i++)
        {
            str = new StringBuffer().append("  ").append(props[i]).append(": ").append(info.getProperty(props[i])).toString();
        }
        ChannelInfo infos[] = info.getChannelInfos();
        if (infos.length != 3)
        {
            str = new StringBuffer().append("Should support 3 channels but reports ").append(infos.length).toString();
            this.midlet.destroyApp(true);
            return;
        }
        for (int i = 0; i < infos.length; i++)
        {
            ChannelInfo channelInfo = infos[i];
            this.channelNames[i] = channelInfo.getName();
            String getName = new StringBuffer().append("  getName: ").append(this.channelNames[i]).toString();

            // channel data types the app cannot work with
            switch (channelInfo.getDataType())
            {
                // updateValues reads only getIntValues.
                case ChannelInfo.TYPE_DOUBLE:
                    // destroyApp does not return from this method; the loop goes on with the
                    // remaining channels.
                    this.midlet.destroyApp(true);
                    break;
                case ChannelInfo.TYPE_OBJECT:
                    this.midlet.destroyApp(true);
                    break;
                default:
                    break;
            }
            String getScale = new StringBuffer().append("  getScale: ").append(channelInfo.getScale()).toString();
            String getUnit = new StringBuffer().append("  getUnit: ").append(channelInfo.getUnit().toString()).toString();
            String getAccuracy = new StringBuffer().append("  getAccuracy: ").append(channelInfo.getAccuracy()).toString();
            MeasurementRange[] ranges = channelInfo.getMeasurementRanges();
            for (int j = 0; j < ranges.length; j++)
            {
                MeasurementRange range = ranges[j];
                String getSmallestValue = new StringBuffer().append("    getSmallestValue:").append(range.getSmallestValue()).toString();
                String getLargestValue = new StringBuffer().append("    getLargestValue: ").append(range.getLargestValue()).toString();
                String getResolution = new StringBuffer().append("    getResolution: ").append(range.getResolution()).toString();

            }
        }
    }

    /**
     * Only the first of each channel's buffered samples is used, and data whose channel name
     * matches none of channelNames is skipped. channelNames must already be filled by
     * showSensorInfo.
     */
    public final void updateValues(Data[] datas)
    {
        // the first non-zero reading of each axis is kept as the reference
        for (int n = 0; n < datas.length; n++)
        {
            if (datas[n].getChannelInfo().getName().compareTo(this.channelNames[0]) == 0)
            {
                // Example for one axis with readings 12 then 15: on the first call the reference
                // takes the old value 0 and so stays 0, and values becomes 12. On the second call
                // the reference takes 12 and values becomes 15, so handleShake sees 12 and 15.
                // From then on only values changes.
                if (previousValues[0] == 0)
                    previousValues[0] = values[0];
                this.values[0] = datas[n].getIntValues()[0];
            } else if (datas[n].getChannelInfo().getName().compareTo(this.channelNames[1]) == 0)
            {
                if (previousValues[1] == 0)
                    previousValues[1] = values[1];
                this.values[1] = datas[n].getIntValues()[0];
            } else if (datas[n].getChannelInfo().getName().compareTo(this.channelNames[2]) == 0)
            {
                if (previousValues[2] == 0)
                    previousValues[2] = values[2];
                this.values[2] = datas[n].getIntValues()[0];

            }
        }
        // handleShake receives these two arrays themselves, not copies, on every batch.
        EightBall.mb.handleShake(previousValues, values);

    }

    /**
     * Resume gives the display back to the stored previous screen and starts a new thread running
     * the midlet. Next shows the current sensor's details and form, then advances the index,
     * wrapping after the last: with two sensors it goes 0, 1, 0.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        if (command == this.resumeCommand)
        {
            this.form.setCommandListener(null);
            Display.getDisplay(this.midlet).setCurrent(this.previousScreen);
            new Thread(this.midlet).start();
        } else if (command == this.nextCommand)
        {
            // This also points url at the sensor being shown, so a later openConnection opens that
            // one.
            this.showSensorInfo();
            Display.getDisplay(this.midlet).setCurrent(this.forms[this.sensorIndex]);
            this.sensorIndex++;
            if (this.sensorIndex >= this.sensorInfos.length)
                this.sensorIndex = 0;
        } else if (command == this.formCommand)
        {
            Display.getDisplay(this.midlet).setCurrent(this.form);
        }
    }
}
