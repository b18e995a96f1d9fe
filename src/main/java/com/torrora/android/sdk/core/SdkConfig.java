/*
 * Holds the showLogo switch, which stays false until a successful init sets it.
 */
package com.torrora.android.sdk.core;

public class SdkConfig {

    private static final SdkConfig instance = new SdkConfig();

    public boolean showLogo;

    public static SdkConfig getInstance() {
        return instance;
    }
}
