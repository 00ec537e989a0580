/*
 * Shows a static help layout for writing open campus records; the close button only finishes the
 * activity.
 */
package jp.co.norvivel.manabi.portfolio

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView

import jp.co.norvivel.manabi.R

/**
 * オープンキャンパスの記録の書き方
 */
class PfoOpenCampusHelp : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pfo_open_campus_help)

        findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            finish()
        }
    }
}
