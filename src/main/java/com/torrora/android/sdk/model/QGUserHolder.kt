/*
 * Carries a login outcome code to the game. The value is 0 until a code is set.
 */
package com.torrora.android.sdk.model

/** A login outcome for the game: 1 success, 2 cancel, 3 error. */
class QGUserHolder {
    var stateCode = 0
}
