package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves: the emulator has no
 * backlight, so setting one only prints which light is set to which level.
 */
public class DeviceControl {
    public static void setLights(int num, int level) {
        System.out.println("Backlight " + num + " set to " + level);
    }
}
