// Stand-in for firebase-common-ktx's Firebase entry point (the real one needs a google-services config and key).
package com.google.firebase.ktx

object Firebase
