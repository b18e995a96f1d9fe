/*
 * Provides the user center API as one shared object. Each override forwards to UserCenterOps with
 * this object as the api argument, so calls behave like the interface defaults.
 */
package com.torrora.android.sdk.login

import android.app.Activity
import android.content.Intent
import com.torrora.android.sdk.base.BaseActivity

object UserCenterManager : UserCenterApi {

    override fun openUserCenter(activity: Activity?) = UserCenterApi.UserCenterOps.openUserCenter(this, activity)

    /**
     * Every call constructs a new LoginFragmentJapan, so callers never receive a shared fragment
     * instance.
     */
    fun createLoginFragment(): BaseLoginFragment {
        return LoginFragmentJapan()
    }


    override fun startUserCenter(activity: Activity?) = UserCenterApi.UserCenterOps.launchUserCenter(this, activity)



    override fun openThirdBindHelp(activity: Activity, isUnbind: Boolean, loginOpenType: String) = UserCenterApi.UserCenterOps.openThirdBindHelp(this, activity, isUnbind, loginOpenType)

    override fun showUserMenu(activity: Activity) = UserCenterApi.UserCenterOps.showUserMenu(this, activity)

    fun onActivityCreated(activity: BaseActivity) {
    }

    fun updateParams(params: Map<String, Any>) {
    }

    fun onActivityResult(activity: BaseActivity, requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
