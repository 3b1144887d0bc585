package app.support.common.platform;

import app.network.NetworkUtils;

/** The Android device: online when it has a connected network. */
public class AndroidPlatform implements Platform {
    public boolean isOnline() {
        return NetworkUtils.isOnline();
    }
}
