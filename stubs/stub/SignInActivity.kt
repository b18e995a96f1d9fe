// Stand-in for the Facebook, Google, Apple, VK and TikTok sign-in SDKs, which are not rebuilt:
// one screen whose "Sign in" answers RESULT_OK with a fresh id and token under the keys its caller
// reads, and whose back answers RESULT_CANCELED.
@file:Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")

package stub

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import java.util.UUID
import kotlin.random.Random

class SignInActivity : Activity() {

    companion object {
        private const val EXTRA_ID_KEY = "stub.idKey"
        private const val EXTRA_TOKEN_KEY = "stub.tokenKey"
        private const val EXTRA_LONG_ID = "stub.longId"
        private const val EXTRA_BY_CALLBACK = "stub.byCallback"
        private var onAnswer: ((Int, Intent?) -> Unit)? = null

        /** The answer comes to the caller's onActivityResult under requestCode. */
        fun start(activity: Activity, requestCode: Int, idKey: String, tokenKey: String, longId: Boolean = false) {
            activity.startActivityForResult(intent(activity, idKey, tokenKey).putExtra(EXTRA_LONG_ID, longId), requestCode)
        }

        /** The answer comes to onAnswer, as from a sign-in that calls back. */
        fun start(activity: Activity, idKey: String, tokenKey: String, onAnswer: (Int, Intent?) -> Unit) {
            this.onAnswer = onAnswer
            activity.startActivity(intent(activity, idKey, tokenKey).putExtra(EXTRA_BY_CALLBACK, true))
        }

        private fun intent(activity: Activity, idKey: String, tokenKey: String) =
            Intent(activity, SignInActivity::class.java)
                .putExtra(EXTRA_ID_KEY, idKey).putExtra(EXTRA_TOKEN_KEY, tokenKey)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val button = Button(this)
        button.text = "Sign in"
        button.setOnClickListener { signIn() }
        setContentView(button)
    }

    private fun signIn() {
        val id = Random.nextLong(1, Long.MAX_VALUE)
        val idKey = intent.getStringExtra(EXTRA_ID_KEY)
        val data = Intent().putExtra(intent.getStringExtra(EXTRA_TOKEN_KEY), UUID.randomUUID().toString())
        if (intent.getBooleanExtra(EXTRA_LONG_ID, false)) data.putExtra(idKey, id) else data.putExtra(idKey, id.toString())
        answer(RESULT_OK, data)
    }

    override fun onBackPressed() {
        answer(RESULT_CANCELED, null)
    }

    private fun answer(resultCode: Int, data: Intent?) {
        val callback = onAnswer
        if (intent.getBooleanExtra(EXTRA_BY_CALLBACK, false) && callback != null) {
            onAnswer = null
            callback(resultCode, data)
        } else {
            setResult(resultCode, data)
        }
        finish()
    }
}
