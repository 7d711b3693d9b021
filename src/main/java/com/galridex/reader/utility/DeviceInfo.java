package com.galridex.reader.utility;

import android.content.res.Configuration;

import com.galridex.applicationlevel.ApplicationLevel;

/** Facts about the device the app runs on. */
public class DeviceInfo {

    private static final DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return instance;
    }

    /** Whether the device only shows landscape screens (a TV). */
    public boolean isLandscapeOnly() {
        int uiMode = ApplicationLevel.getInstance().getResources().getConfiguration().uiMode;
        return (uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
