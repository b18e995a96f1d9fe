/*
 * Base class for presenters. The view comes in through the constructor and leaves through
 * detachView.
 */
package com.torrora.android.sdk.mvp

/** Holds the view until detachView(); answers that come later find it null. */
open class BasePresenter<V>(view: V) {

    var view: V? = view
        private set

    fun detachView() {
        view = null
    }
}
