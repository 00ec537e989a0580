/*
 * Converts a parameter map into a Bundle and logs it as one Firebase Analytics event.
 */
package jp.co.norvivel.manabi

import android.os.Bundle
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

/**
 * アナリティクスへのイベント送信
 */
object GA {
    fun event(name: String, params: Map<String, Any?> = mapOf()) {
        val bundle = Bundle()
        for ((key, value) in params) {
            // Booleans stay Boolean, nulls are dropped, and anything else is sent as its toString
            // text, so 3 arrives as "3".
            when (value) {
                is Boolean -> bundle.putBoolean(key, value)
                null -> {}
                else -> bundle.putString(key, value.toString())
            }
        }
        Firebase.analytics.logEvent(name, bundle)
    }
}
