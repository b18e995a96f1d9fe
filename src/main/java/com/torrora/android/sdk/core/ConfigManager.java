/*
 * Keeps two switches that init fills from the config. Both read false until then, and both
 * accessors return the one eager instance.
 */
package com.torrora.android.sdk.core;

/** Switches from the init config; getConfig() and getInstance() are the same holder. */
public class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    public boolean isUserCenterEnabled;
    public boolean oldSandboxVerifyReq;

    public static ConfigManager getInstance() {
        return instance;
    }

    public static ConfigManager getConfig() {
        return instance;
    }
}
