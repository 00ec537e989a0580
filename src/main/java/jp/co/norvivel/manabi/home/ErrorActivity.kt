/*
 * Shows the network error screen. The retry button calls Common.restart, then finishes this
 * activity so it does not remain behind the restarted app.
 */
package jp.co.norvivel.manabi.home

import android.os.Bundle
import android.view.View

import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R

/**
 * 通信エラー画面。再読み込みでアプリを起動からやり直す
 */
class ErrorActivity : ManabiBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error)

        findViewById<View>(R.id.btn_retry).setOnClickListener {
            Common.restart(this)
            finish()
        }
    }
}
