/*
 * Screen that stays up while the login is refreshed. The isRefreshingLogin flag is true from
 * creation until onDestroy. It closes when RequestLoginRefresh responds or when execute returns
 * false, and resends the ID only on success.
 */
package jp.co.norvivel.manabi.home

import android.app.Activity
import android.os.Bundle

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback

class RefreshLoginActivity: Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appContext().isRefreshingLogin = true
        setContentView(R.layout.activity_refresh_login)
        setFinishOnTouchOutside(false)
        if (!RequestLoginRefresh(object : RequestCallback {
            override fun response(base: BaseRequest) {
                refreshDone()
                if (base.success) {
                    TaskSendManabiId().execute()
                }
            }
        }, this).execute()) {
            refreshDone()
        }
    }

    fun refreshDone() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        appContext().isRefreshingLogin = false
    }

    /**
     * Together with setFinishOnTouchOutside(false), this leaves the refresh outcome as the only
     * way to close the screen.
     */
    override fun onBackPressed() {}
}
