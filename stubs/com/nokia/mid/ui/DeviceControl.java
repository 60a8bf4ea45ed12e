// Device stand-in for the Nokia UI API's DeviceControl: there is no phone here, so the lights and
// the vibrator only print what the device would do.
package com.nokia.mid.ui;

public class DeviceControl
{
    public static void setLights(int light, int level)
    {
        System.out.println("DeviceControl: lights " + light + " set to " + level);
    }

    public static void startVibra(int frequency, long duration)
    {
        System.out.println("DeviceControl: vibrating at " + frequency + " for " + duration + " ms");
    }
}
