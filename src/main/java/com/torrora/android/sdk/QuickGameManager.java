/*
 * Gives the game a second singleton that opens the user center, doing the same as
 * QGSdk.showUserCenter and openAccountCenter.
 */
package com.torrora.android.sdk;

import android.app.Activity;

import com.torrora.android.sdk.login.UserCenterManager;

public class QuickGameManager {

    private static final QuickGameManager instance = new QuickGameManager();

    public static QuickGameManager getInstance() {
        return instance;
    }

    public void enterUserCenter(Activity activity) {
        UserCenterManager.INSTANCE.startUserCenter(activity);
    }
}
