/*
 * Sends mobile-number logins and token logins to LoginApi and relays the results to a
 * LoginTypeEightView. Token logins end in onLoginSuccess or onLoginFailed, and credential logins
 * end in onCredentialsSuccess or onCredentialsFailed. Each callback checks getView() for null
 * before reporting, so a result that arrives with no view is dropped.
 */
package com.torrora.android.sdk.mvp.account;

import com.torrora.android.sdk.api.ApiCallback;
import com.torrora.android.sdk.api.ApiError;
import com.torrora.android.sdk.login.api.LoginApi;
import com.torrora.android.sdk.mvp.BasePresenter;

import org.json.JSONObject;

// this class is for login type : eight
public class LoginTypeEightPresenter extends BasePresenter<LoginTypeEightPresenter.LoginTypeEightView> {
    public LoginTypeEightPresenter(LoginTypeEightPresenter.LoginTypeEightView view) {
        super(view);
    }

    public void loginWithToken(String token) {
        // Each call builds a fresh callback, whose outcome goes to the token-login methods rather
        // than the credential ones.
        LoginApi.INSTANCE.loginWithToken(token, new ApiCallback<JSONObject>() {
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
                    getView().onLoginFailed(error.getMessage());
                }
            }
        });
    }

    public void loginWithCredentials(String mobile, String account_password, String verifyCode) {
        // The fixed type "8" comes first, then mobile, password and verify code in the slots where
        // LoginPresenter passes account id, email and token, with an empty openId last.
        LoginApi.INSTANCE.loginWithCredentials("8", mobile, account_password, verifyCode, "", new ApiCallback<JSONObject>() {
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

    /**
     * All four methods are abstract, so an implementer must handle credential results itself;
     * unlike LoginView, there are no defaults that fall back to the token-login methods.
     */
    public interface LoginTypeEightView {
        void onLoginSuccess();

        void onLoginFailed(String errorMessage);

        void onCredentialsSuccess();

        void onCredentialsFailed(String errorMessage);
    }
}
