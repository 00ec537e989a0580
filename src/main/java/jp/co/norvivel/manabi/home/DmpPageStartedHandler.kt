/*
 * Routes a URL from the top WebView. The DMP top page itself is ignored, URLs on the app's host
 * open in the in-app browser, and any other URL opens externally. A null URL does nothing.
 */
package jp.co.norvivel.manabi.home

import android.content.Context

import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.appContext

class DmpPageStartedHandler constructor(
    private val url: String?,
    private val fragment: HomeTopFragment,
) : (Context) -> Unit {

    override fun invoke(context: Context) {
        if (url == null) return
        if (!url.contains("${appContext().manabiHost}app_top_dmp.html")) {
            if (url.contains(appContext().manabiHost.toString())) {
                Common.openURLIn(url, fragment.requireContext())
            } else {
                Common.openURLOut(url, fragment.requireContext())
            }
        }
    }
}
