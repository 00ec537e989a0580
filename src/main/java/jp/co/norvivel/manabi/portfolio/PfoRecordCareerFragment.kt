/*
 * Provides the career record page: it reuses the daily-record layout, records under tag 1003 for
 * both its main and save tag, and reports ready to its host right after setting up its views.
 */
package jp.co.norvivel.manabi.portfolio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import jp.co.norvivel.manabi.R

/**
 * 進路探究-記録 日常記録
 */
class PfoRecordCareerFragment : PfoRecordDailyFragment() {
    init {
        tabTitle = "進路探究の記録"
    }

    override fun mainTag(): String {
        return "1003"
    }

    override fun saveTag(): String {
        return mainTag()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pfo_record_daily, container, false)
    }

    override fun _onViewCreated() {
        setupUI()
        // Host activities count this call to learn when all pages are ready.
        onReadyCallback?.invoke(this)
    }
}
