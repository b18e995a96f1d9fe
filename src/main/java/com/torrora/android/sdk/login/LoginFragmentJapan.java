/*
 * Shows a login screen whose Facebook, Google, Apple and guest rows lead into the inherited
 * presenter. onCreateView inflates the layout into rootView. onActivityCreated then binds the
 * views, hides rows whose InitData flag is off, attaches click and back-key handlers, and builds a
 * provider object only for each enabled flag. Each provider reports through a LoginCallback:
 * credentials go to presenter.loginWithCredentials, and errors or a cancel go to
 * presenter.onLoginError. Results from started activities are passed on to the Google and Facebook
 * objects, and leaving the screen logs the SDK out and calls presenter.exit.
 */
package com.torrora.android.sdk.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrora.android.sdk.R;
import com.torrora.android.sdk.core.SdkApi;
import com.torrora.android.sdk.core.SdkConfig;
import com.torrora.android.sdk.http.bean.InitData;
import com.torrora.android.sdk.thirdlogin.AppleLogin;
import com.torrora.android.sdk.thirdlogin.FacebookLogin;
import com.torrora.android.sdk.thirdlogin.GoogleLogin;
import com.torrora.android.sdk.thirdlogin.LoginCallback;

public class LoginFragmentJapan extends BaseLoginFragment {

    /**
     * Set by onCreateView; initViews and initListeners look up every child through it, so both
     * need onCreateView to have run first.
     */
    private View rootView = null;
    private LinearLayout facebookLayout = null;
    private LinearLayout googleLayout = null;
    private LinearLayout appleLayout = null;
    private TextView titleView = null;
    private ImageView logoView = null;
    private LinearLayout guestLayout = null;
    /**
     * Each provider object stays null while its InitData flag is off, and initViews then hides the
     * matching row.
     */
    private FacebookLogin facebookLogin = null;
    private GoogleLogin googleLogin = null;
    private AppleLogin appleLogin = null;
    //Fragment Lifecycle
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("LoginFragmentJapan", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // initViews must run before initListeners, which sets click listeners on the layouts
        // initViews looks up. Both rely on rootView, which the framework has already filled
        // through onCreateView by the time this callback runs.
        initViews();
        initListeners();

        // Facebook login
        if (InitData.Companion.getShowFBLogin()) {
            facebookLogin = new FacebookLogin();
            // Each of the three providers gets its own callback with the same mapping, and a
            // cancel becomes the error string "cancel".
            facebookLogin.init(new LoginCallback() {
                @Override
                public void onCredentials(String accountType, String accountID, String email, String token, String openId) {
                    presenter.loginWithCredentials(accountType, accountID, email, token, openId);
                }

                @Override
                public void onError(String error) {
                    presenter.onLoginError(error);
                }

                @Override
                public void onLoginCancel() {
                    presenter.onLoginError("cancel");
                }
            });
        }

        // Google login
        if (InitData.Companion.getShowGoogleLogin()) {
            googleLogin = new GoogleLogin();
            // Google's init also takes the hosting activity, unlike the Facebook and Apple init
            // calls here.
            googleLogin.init(getActivity(), new LoginCallback() {
                @Override
                public void onCredentials(String accountType, String accountID, String email, String token, String openId) {
                    presenter.loginWithCredentials(accountType, accountID, email, token, openId);
                }

                @Override
                public void onError(String error) {
                    presenter.onLoginError(error);
                }

                @Override
                public void onLoginCancel() {
                    presenter.onLoginError("cancel");
                }
            });
        }

        // Apple login
        if (InitData.Companion.getShowAppleLogin()) {
            appleLogin = new AppleLogin();
            appleLogin.init(new LoginCallback() {
                @Override
                public void onCredentials(String accountType, String accountID, String email, String token, String openId) {
                    presenter.loginWithCredentials(accountType, accountID, email, token, openId);
                }

                @Override
                public void onError(String error) {
                    presenter.onLoginError(error);
                }

                @Override
                public void onLoginCancel() {
                    presenter.onLoginError("cancel");
                }
            });
        }
    }

    private void initViews() {
        // The three flags read below are the ones onActivityCreated checks, so a row stays visible
        // exactly when its provider object is built, provided the flags do not change between the
        // two reads.
        facebookLayout = rootView.findViewById(R.id.ll_facebook);
        googleLayout = rootView.findViewById(R.id.ll_google);
        appleLayout = rootView.findViewById(R.id.ll_apple);
        logoView = rootView.findViewById(R.id.iv_login_logo);
        titleView = rootView.findViewById(R.id.tv_title);
        guestLayout = rootView.findViewById(R.id.ll_guest);
        if (!InitData.Companion.getShowFBLogin()) {
            Log.d("LoginFragmentJapan", "hide fb login");
            facebookLayout.setVisibility(View.GONE);
        }
        if (!InitData.Companion.getShowGoogleLogin()) {
            Log.d("LoginFragmentJapan", "hide google login");
            googleLayout.setVisibility(View.GONE);
        }
        if (!InitData.Companion.getShowAppleLogin()) {
            Log.d("LoginFragmentJapan", "hide apple login");
            appleLayout.setVisibility(View.GONE);
        }

        // Logo and title swap: with showLogo false only the text title shows, otherwise only the
        // logo shows, using the login_logo drawable.
        if (!SdkConfig.getInstance().showLogo) {
            logoView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        } else {
            logoView.setVisibility(View.VISIBLE);
            logoView.setImageResource(R.drawable.login_logo);
            titleView.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        // The root view must be focusable in touch mode and hold focus, or the key listener below
        // would not receive the Back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Back is consumed, so one press runs onBackPressed once
                // rather than again on key-up; other keys fall through with false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        onBackPressed();
                        return true;
                    }
                }
                return false;
            }
        });

        // The exit button takes the same path as the Back key.
        rootView.findViewById(R.id.ib_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("LoginFragmentJapan", "closeFL onclick");
                onBackPressed();
            }
        });

        //GOOGLE
        googleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("LoginFragmentJapan", "googleTV");
                // googleLogin is built only when its flag is on, and with the flag off this row is
                // GONE and gets no clicks; the Facebook and Apple rows follow the same rule.
                googleLogin.login(getActivity());
            }
        });

        //FB
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("LoginFragmentJapan", "facebookTV");
                facebookLogin.login(getActivity());
            }
        });

        //APPLE
        appleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("LoginFragmentJapan", "apple login");
                appleLogin.login(getActivity());
            }
        });

        guestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("LoginFragmentJapan", "guest");
                // Guest login skips the provider objects and goes straight to the presenter.
                presenter.guestLogin();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Logs the SDK session out before telling the presenter. The key listener ignores the
        // return value and returns true itself.
        SdkApi.INSTANCE.logout();
        presenter.exit();
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Apple is not forwarded here. Google and Facebook are each checked against both their
        // flag and their object, so a provider that was never built is skipped.
        if (InitData.Companion.getShowGoogleLogin() && googleLogin != null) {
            googleLogin.onActivityResult(requestCode, resultCode, data);
        }
        if (InitData.Companion.getShowFBLogin() && facebookLogin != null) {
            facebookLogin.onActivityResult(requestCode, resultCode, data);
        }
    }



    //Fragment Lifecycle
    @Override
    public void onAttach(Context context) {
        Log.d("LoginFragmentJapan", "onAttach");
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("LoginFragmentJapan", "onCreate");
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("LoginFragmentJapan", "onCreateView");
        // Inflated with attachToRoot false because the framework adds the returned view to the
        // container itself; keeping it in rootView is what lets initViews find its children.
        return rootView = inflater.inflate(
                R.layout.hw_fragment_login_v2, container, false);
    }

    @Override
    public void onDestroy() {
        Log.d("LoginFragmentJapan", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.d("LoginFragmentJapan", "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d("LoginFragmentJapan", "onStop");
        super.onStop();
    }

}
