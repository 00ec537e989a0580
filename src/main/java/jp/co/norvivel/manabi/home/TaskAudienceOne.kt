/*
 * Runs in the background: it reads the device's advertising ID and posts it, with the device model
 * and the given extras, through awsClient().audienceonePost. Any failure is logged and swallowed,
 * and the task returns nothing.
 */
package jp.co.norvivel.manabi.home

import android.os.AsyncTask
import android.os.Build

import aws.model.AudienceOne
import aws.model.AudienceOneExtras

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.app
import jp.co.norvivel.manabi.awsClient

class TaskAudienceOne(var extras: AudienceOneExtras?): AsyncTask<Void, Void, Void>() {
    override fun doInBackground(vararg params: Void?): Void? {
        Logger.d("send audienceone start")
        try {
            // This call blocks, which is why it runs in doInBackground; failures in reading the ID
            // land in the catch below.
            val adnfo = AdvertisingIdClient.getAdvertisingIdInfo(app().applicationContext)
            AudienceOne().also {
                it.idfa = adnfo.id
                it.deviceModel = Build.MODEL
                it.extras = extras
                awsClient().audienceonePost(it)
            }
        } catch (e: Throwable) {
            Logger.e(e, "")
        }
        return null
    }
}
