/*
 * Base class for login screen fragments. On each attach it builds a LoginPresenter that reports to
 * the attaching activity, so subclasses can use presenter once onAttach has run.
 */
package com.torrora.android.sdk.login;

import android.content.Context;

import com.torrora.android.sdk.base.BaseFragment;
import com.torrora.android.sdk.login.presenter.LoginPresenter;

/** A login screen's fragment; its presenter reports to the host activity, the LoginView. */
public abstract class BaseLoginFragment extends BaseFragment {

    protected LoginPresenter presenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement LoginPresenter.LoginView, or this cast throws
        // ClassCastException. A later attach replaces the presenter with a new one.
        presenter = new LoginPresenter((LoginPresenter.LoginView) context);
    }
}
