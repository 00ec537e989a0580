// Stand-in for Firebase Analytics (the real one needs a google-services config and key): events and user properties go to the log.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        Log.v("FA", "Logging event: $name, $params")
    }

    fun setUserProperty(name: String, value: String?) {
        Log.v("FA", "Setting user property: $name, $value")
    }

    object Param {
        const val ITEMS = "items"
    }

    companion object {
        internal val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
