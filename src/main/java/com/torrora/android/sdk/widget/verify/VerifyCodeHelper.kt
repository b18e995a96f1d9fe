/*
 * Finds the country-code and verify-code fields in the given view and returns their text.
 */
package com.torrora.android.sdk.widget.verify

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.torrora.android.sdk.R

/** Reads a verify layout's country-code and code fields once register() has bound them. */
class VerifyCodeHelper(activity: Activity, private val view: View) {

    private var countryCodeView: EditText? = null
    private var verifyView: EditText? = null

    /**
     * Call this once the view is inflated. Before that, or if an id is missing from the view, the
     * getters return an empty string.
     */
    fun register() {
        countryCodeView = view.findViewById(R.id.et_country_code)
        verifyView = view.findViewById(R.id.et_verify_code)
    }

    fun getCountryCode() = countryCodeView?.text?.toString() ?: ""

    fun getVerify() = verifyView?.text?.toString() ?: ""
}
