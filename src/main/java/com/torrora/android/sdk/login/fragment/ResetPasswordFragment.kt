/*
 * Shows a screen where the user enters a verification code to reset the password for the phone
 * number given through setPhoneNumber. Submit, resend and cancel are forwarded to the host
 * activity when it implements ThirdLoginCallback, which is held by a weak reference. A 60-second
 * CountDownTimer locks the resend button when the views are bound and after each resend. The
 * button unlocks when the countdown finishes or the fragment stops.
 */
package com.torrora.android.sdk.login.fragment

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseFragment
import com.torrora.android.sdk.widget.verify.VerifyCodeHelper
import com.torrora.android.sdk.login.ThirdLoginCallback
import java.lang.ref.WeakReference

class ResetPasswordFragment : BaseFragment() {

    /**
     * Created in bindViews; supplies the entered country code and verification code and is
     * registered in onStart.
     */
    private var verifyHelper: VerifyCodeHelper? = null

    /**
     * Set in onAttach only when the host implements ThirdLoginCallback; when it is absent or
     * cleared, every callback call is silently skipped.
     */
    private var listenerRef: WeakReference<ThirdLoginCallback>? = null

    private var resendView: TextView? = null
    /**
     * Current countdown; cancelled on back, on stop and on destroy.
     */
    private var resendTimer: CountDownTimer? = null

    /**
     * Stays empty until setPhoneNumber is called; it is passed unchanged to resetPassword and
     * sendVerifyCode.
     */
    private var phoneNumber = ""

    fun setPhoneNumber(phone: String) {
        this.phoneNumber = phone
    }

    /**
     * Tells the host the reset was cancelled and stops the countdown; always returns true.
     */
    override fun onBackPressed(): Boolean {
        listenerRef?.get()?.onResetCancelled()
        resendTimer?.cancel()
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ThirdLoginCallback) {
            listenerRef = WeakReference(context)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.hw_fragment_resetpassword_reset, container, false)
        bindViews(view)
        return view
    }

    /**
     * Looks up views, wires the click handlers and starts the first countdown at once, so
     * resending is locked for the first 60 seconds after the view is created.
     */
    private fun bindViews(view: View) {
        val ibExit = view.findViewById<View>(R.id.ib_exit)
        val tvSubmit = view.findViewById<TextView>(R.id.tv_submit)
        resendView = view.findViewById(R.id.tv_code_resend)
        verifyHelper = VerifyCodeHelper(requireActivity(), view)
        ibExit?.setOnClickListener { onExitClick(it) }
        tvSubmit?.setOnClickListener { onSubmitClick(it) }
        resendView?.setOnClickListener { onResendClick(it) }
        startResendCountdown()
    }

    /**
     * Submits only when both the country code and the code are non-empty; a null helper reads as
     * empty, so the click does nothing.
     */
    private fun onSubmitClick(view: View) {
        val countryCode = verifyHelper?.getCountryCode() ?: ""
        val verifyCode = verifyHelper?.getVerify() ?: ""
        val hasCountryCode = "" != countryCode
        val hasCode = "" != verifyCode
        if (hasCountryCode && hasCode) {
            listenerRef?.get()?.resetPassword(phoneNumber, countryCode, verifyCode)
        }
    }

    /**
     * Asks the host for a new code, then locks the button for a fresh countdown.
     */
    private fun onResendClick(view: View) {
        listenerRef?.get()?.sendVerifyCode(phoneNumber, 4)
        startResendCountdown()
    }

    private fun onExitClick(view: View) {
        onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        resendTimer?.cancel()
    }

    override fun onStart() {
        super.onStart()
        verifyHelper?.register()
    }

    /**
     * Stopping cancels the countdown and restores the clickable resend state, so a returning user
     * can resend at once.
     */
    override fun onStop() {
        super.onStop()
        resendTimer?.cancel()
        resendView?.text = getString(R.string.hw_inputBox_resendCode)
        resendView?.isClickable = true
        resendView?.setBackgroundResource(R.drawable.hw_button_send_bg_selector)
    }

    /**
     * Counts down 60000 ms in 1000 ms ticks. Each tick shows whole seconds left, so 42500 ms shows
     * "42s". onFinish restores the resend label, clickability and background.
     */
    private fun startResendCountdown() {
        resendView?.setBackgroundResource(R.drawable.hw_button_send_bg_unclickable)
        resendTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                resendView?.isClickable = false
                resendView?.text = (millisUntilFinished / 1000).toString() + "s"
            }

            override fun onFinish() {
                resendView?.text = getString(R.string.hw_inputBox_resendCode)
                resendView?.isClickable = true
                resendView?.setBackgroundResource(R.drawable.hw_button_send_bg_selector)
            }
        }
        resendTimer?.start()
    }
}
