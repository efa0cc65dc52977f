package com.dallerel.android.core;

public interface IGameCoreInfo {
    /**
     * @return channel ID for application
     */
    String getChannelId ();

    /**
     * @return SubChannel ID for application
     */
    String getSubChannelId ();

    /**
     * Values come from AppBasicInfo in the default implementation.
     */
    String getVersionName ();
    int getVersionCode ();
}
