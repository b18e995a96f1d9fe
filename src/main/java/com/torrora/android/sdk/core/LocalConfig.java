/*
 * Holds the product switches that QGSdk.init loads from the config answer, reachable through
 * SdkContext's local config.
 */
package com.torrora.android.sdk.core;

import org.json.JSONObject;

/** The config that init brings, kept for the SDK's screens. */
public class LocalConfig {

    private final ProductConfig productConfig = new ProductConfig();

    public ProductConfig getProductConfig() {
        return productConfig;
    }

    public static class ProductConfig {
        private boolean guestShowBind;
        private boolean singleGame;
        private boolean adZhifuSwt;

        /**
         * Each load overwrites all three fields, and optBoolean gives false for a missing key.
         * Note that the "isSingleGame" key fills singleGame.
         */
        public void load(JSONObject config) {
            guestShowBind = config.optBoolean("guestShowBind");
            singleGame = config.optBoolean("isSingleGame");
            adZhifuSwt = config.optBoolean("adZhifuSwt");
        }

        public boolean getGuestShowBind() {
            return guestShowBind;
        }

        public boolean isSingleGame() {
            return singleGame;
        }

        public boolean getAdZhifuSwt() {
            return adZhifuSwt;
        }
    }
}
