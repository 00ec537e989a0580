package jp.co.norvivel.manabi.home

import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

// Splits the value in half across two user properties, "<name>_1" and "<name>_2".
fun setSplitGA(name: String, value: String) {
    val half = value.length / 2
    // Values shorter than two characters are dropped; odd lengths give the extra character to the
    // second half, e.g. "abcde" becomes "ab" and "cde".
    if (half > 0) {
        val str_1: String = value.substring(0, half)
        val str_2: String = value.substring(half, value.length)
        Firebase.analytics.setUserProperty("${name}_1", str_1)
        Firebase.analytics.setUserProperty("${name}_2", str_2)
    }
}
