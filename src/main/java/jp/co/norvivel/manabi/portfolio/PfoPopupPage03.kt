/*
 * Builds the popup page from fragment_pfo_initial_03 the same way as the other two pages, setting
 * text_detail to a text inviting the first record to be a future goal.
 */
package jp.co.norvivel.manabi.portfolio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.WebCookie

/**
 * ポートフォリオ初回起動時のポップアップ
 */
class PfoPopupPage03  : Fragment() {

    /**
     * Viewが作成された際に呼ばれる
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view: View? = null
        try {
            // Inflate the layout.
            view = inflater.inflate(R.layout.fragment_pfo_initial_03, container, false)
        } catch (e: Throwable) {
            Logger.e(e,"")
            Common.tipOutOfMemory(activity)
            // A null return means the page has no view; the catch covers any Throwable from
            // inflation, not only memory errors.
            return null
        }

        try {
            val detailText = view?.findViewById<View>(R.id.text_detail) as TextView?

            if (Integer.parseInt(WebCookie.getDigiGrade()) > 0) {
                // The text is assigned only after the grade parses; if parseInt throws, the catch
                // below returns the view without it.
                detailText?.text = "最初の記録は、「今後の目標」を書いてみよう。これまでの自分を振り返って、この先の目標にしたいことを、言葉で記録しておこう。後で見返したときに、そこへ向かって努力できたか、足りないことはないかを確認できるよ。"
            } else {
                detailText?.text = "最初の記録は、「今後の目標」を書いてみよう。これまでの自分を振り返って、この先の目標にしたいことを、言葉で記録しておこう。後で見返したときに、そこへ向かって努力できたか、足りないことはないかを確認できるよ。"
            }

        } catch (e: Throwable) {
            Logger.e(e,"")
            Common.tipOutOfMemory(activity)
            return view
        }

        return view
    }
}
