/*
 * Turns login requests into LoginApi calls and relays the outcomes to a LoginView. Token and guest
 * logins share one callback that ends in onLoginSuccess or onLoginFailed. Credential logins use
 * their own callback that ends in onCredentialsSuccess or onCredentialsFailed, whose LoginView
 * defaults fall back to the token-login methods. Every relay checks getView() for null first, so a
 * result that arrives with no view is dropped.
 */
package com.torrora.android.sdk.login.presenter;

import com.torrora.android.sdk.api.ApiCallback;
import com.torrora.android.sdk.api.ApiError;
import com.torrora.android.sdk.login.api.LoginApi;
import com.torrora.android.sdk.mvp.BasePresenter;

import org.json.JSONObject;

public class LoginPresenter extends BasePresenter<LoginPresenter.LoginView> {

    public LoginPresenter(LoginView view) {
        super(view);
    }

    public void loginWithToken(String token) {
        LoginApi.INSTANCE.loginWithToken(token, loginCallback);
    }

    public void guestLogin() {
        LoginApi.INSTANCE.guestLogin(loginCallback);
    }

    /** A provider's failure, or "cancel" when the user backed out of its sign-in. */
    public void onLoginError(String msg) {
        if (getView() != null) {
            getView().onLoginFailed(msg);
        }
    }

    /** The user left the login screen: reaches the view as the cancel the providers report. */
    public void exit() {
        onLoginError("cancel");
    }

    /** Token and guest logins end alike. */
    private final ApiCallback<JSONObject> loginCallback = new ApiCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject response) {
            // 在这里处理登录成功的逻辑
            if (getView() != null) {
                getView().onLoginSuccess();
            }
        }

        @Override
        public void onFailed(ApiError error) {
            // 在这里处理登录失败的逻辑
            if (getView() != null) {
                // The ApiError's message is passed on as is, so the view shows whatever text the
                // API layer produced.
                getView().onLoginFailed(error.getMessage());
            }
        }
    };

    public void loginWithCredentials(String account_type, String account_id, String email, String token, String openId) {
        // Unlike the shared field, this callback is created per call and routes to the credential
        // methods, so a view can treat provider logins differently.
        LoginApi.INSTANCE.loginWithCredentials(account_type, account_id, email, token, openId, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // 在这里处理登录成功的逻辑
                if (getView() != null) {
                    getView().onCredentialsSuccess();
                }
            }

            @Override
            public void onFailed(ApiError error) {
                // 在这里处理登录失败的逻辑
                if (getView() != null) {
                    getView().onCredentialsFailed(error.getMessage());
                }
            }
        });
    }

    public interface LoginView {
        void onLoginSuccess();

        void onLoginFailed(String errorMessage);

        // A credential login ends as a token login does, unless the view says otherwise.
        default void onCredentialsSuccess() {
            onLoginComplete();
        }

        default void onCredentialsFailed(String errorMessage) {
            onLoginFailed(errorMessage);
        }

        /**
         * By default onCredentialsSuccess reaches onLoginSuccess through this method, so
         * overriding only onLoginComplete changes what follows a credential login but not a token
         * or guest login.
         */
        default void onLoginComplete() {
            onLoginSuccess();
        }

        /**
         * Empty default; nothing in this presenter calls it.
         */
        default void startLogin(String msg) {
        }
    }

}
