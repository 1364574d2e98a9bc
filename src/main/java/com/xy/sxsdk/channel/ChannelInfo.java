package com.xy.sxsdk.channel;

import com.xy.sxsdk.prefs.ConfigStore;

/**
 * Channel identifiers of the current start, read from the start params kept by ConfigStore.
 */
public class ChannelInfo {

    public static String getChannelNo() {
        return ConfigStore.getChannelNo();
    }

    public static String getChannelSeqNo() {
        return ConfigStore.getChannelSeqNo();
    }
}
