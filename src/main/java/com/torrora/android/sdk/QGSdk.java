/*
 * Holds the SDK's single entry object. init records the app context, the current activity, the
 * server address and the game's login callback, then posts "init" through ApiClient. It spreads
 * the answer over InitData, ConfigManager, SdkConfig, the product config, helpUrl and
 * CustomerService before telling the game. ApiClient reads the server address back from this
 * object, so init must run before any other call goes to the server. A lifecycle tracker keeps
 * currentActivity on the latest activity created or resumed, and notifyUserHolder routes login
 * outcomes to the stored LoginCallback.
 */
package com.torrora.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.torrora.android.sdk.api.ApiCallback;
import com.torrora.android.sdk.api.ApiClient;
import com.torrora.android.sdk.api.ApiError;
import com.torrora.android.sdk.core.ConfigManager;
import com.torrora.android.sdk.core.SdkConfig;
import com.torrora.android.sdk.core.SdkContext;
import com.torrora.android.sdk.core.service.CustomerService;
import com.torrora.android.sdk.http.bean.InitData;
import com.torrora.android.sdk.login.LoginCallback;
import com.torrora.android.sdk.login.UserCenterManager;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.model.UserData;

import org.json.JSONObject;

/**
 * The SDK's start. The game calls init with the account server's address and its login callback,
 * and sets its pay callbacks and login config here.
 */
public class QGSdk {

    /**
     * Created eagerly with the class, so getInstance never returns null and every caller shares
     * one state.
     */
    private static final QGSdk instance = new QGSdk();

    /**
     * Filled by a successful init; optString makes it "" when the config has no helpUrl.
     */
    public static String helpUrl = "";

    public final LoginConfig loginConfig = new LoginConfig();
    public PayCallback callbackProxy;
    public PurchaseCallback gsCallbackProxy;

    private Context context;
    private Activity currentActivity;
    private String serverUrl;
    private LoginCallback loginCallback;

    public static QGSdk getInstance() {
        return instance;
    }

    /**
     * Asks the account server at serverUrl (ending in "/") for the SDK's config. Init succeeds, and
     * initCallback hears the config, only once the server has answered.
     */
    public void init(Activity activity, String serverUrl, LoginCallback loginCallback,
                     final ApiCallback<JSONObject> initCallback) {
        // The application context outlives the activity passed in, so that is what getContext
        // hands out later.
        this.context = activity.getApplicationContext();
        this.currentActivity = activity;
        // Stored before the post below, because ApiClient builds each request address from
        // getServerUrl().
        this.serverUrl = serverUrl;
        this.loginCallback = loginCallback;
        // The tracker keeps currentActivity current as the game moves between screens.
        activity.getApplication().registerActivityLifecycleCallbacks(new ActivityTracker());
        // Cleared first, so a repeated init reads as not ready until this answer arrives; a failed
        // answer leaves it false.
        SdkContext.INSTANCE.setInitSuccess(false);
        ApiClient.INSTANCE.post("init", new JSONObject(), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject config) {
                // Each switch uses optBoolean, so a key the server leaves out reads as false. For
                // example, a config with only showGoogleLogin true sets showFBLogin and
                // showAppleLogin to false.
                InitData.Companion.setShowFBLogin(config.optBoolean("showFBLogin"));
                InitData.Companion.setShowGoogleLogin(config.optBoolean("showGoogleLogin"));
                InitData.Companion.setShowAppleLogin(config.optBoolean("showAppleLogin"));
                ConfigManager.getConfig().isUserCenterEnabled = config.optBoolean("userCenterEnabled");
                ConfigManager.getInstance().oldSandboxVerifyReq = config.optBoolean("oldSandboxVerifyReq");
                SdkConfig.getInstance().showLogo = config.optBoolean("showLogo");
                SdkContext.INSTANCE.getLocalConfig().getProductConfig().load(config);
                helpUrl = config.optString("helpUrl");
                CustomerService.getService().setUrl(config.optString("customerServiceUrl"));
                // Marked ready only after every holder is filled, so code that checks
                // isInitSuccess sees a complete config; the game hears success last.
                SdkContext.INSTANCE.setInitSuccess(true);
                initCallback.onSuccess(config);
            }

            @Override
            public void onFailed(ApiError error) {
                // Failure changes no holder, so values from any earlier init remain and
                // initSuccess stays false.
                initCallback.onFailed(error);
            }
        });
    }

    public Context getContext() {
        return context;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /** Tells the game's login callback the outcome: 1 success, 2 cancel, 3 error. */
    public void notifyUserHolder(QGUserHolder holder) {
        switch (holder.getStateCode()) {
            case 1:
                UserData user = SdkContext.INSTANCE.getUserData();
                // Success reads the user from SdkContext rather than from the holder, and the uid
                // becomes the openId the game receives.
                loginCallback.onLoginSuccess(user.getUid(), user.getToken(), user.getOpenType());
                break;
            case 2:
                loginCallback.onLoginCancel();
                break;
            case 3:
                loginCallback.onLoginError("login failed", holder.getStateCode());
                break;
        }
    }

    public void showUserCenter(Activity activity) {
        UserCenterManager.INSTANCE.startUserCenter(activity);
    }

    public void openAccountCenter(Activity activity) {
        UserCenterManager.INSTANCE.startUserCenter(activity);
    }

    /** Set by the game before a login screen starts. */
    public static class LoginConfig {
        public boolean isNoLoginView;
        public boolean noAutoLogin;

        public boolean noAutoLogin() {
            return noAutoLogin;
        }
    }

    public interface PayCallback {
        void onPaySuccess(String productOrderId, String qkOrderNo, String goodsId, String extrasParams);

        void onPayCancel(String productOrderId, String qkOrderNo, String msg);

        void onPayFailed(String productOrderId, String qkOrderNo, String msg);
    }

    public interface PurchaseCallback {
        void onPaySuccessWithPurchase(String productOrderId, String qkOrderNo, Purchase purchase);
    }

    /**
     * Only creation and resume move currentActivity, so it holds the last activity created or
     * resumed; the other lifecycle events leave it unchanged.
     */
    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = activity;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
