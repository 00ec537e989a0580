/*
 * Builds the popup page from fragment_pfo_initial_02 in the same two steps as PfoPopupPage01,
 * inflating and then choosing text_detail's text by grade; both texts end, after a line break,
 * with the same note that teachers view the records.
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
class PfoPopupPage02 : Fragment() {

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
            view = inflater.inflate(R.layout.fragment_pfo_initial_02, container, false)
        } catch (e: Throwable) {
            Logger.e(e,"")
            Common.tipOutOfMemory(activity)
            // Returning null here leaves the fragment without a view, and nothing below runs.
            return null
        }

        try {
            val detailText = view?.findViewById<View>(R.id.text_detail) as TextView?

            if (Integer.parseInt(WebCookie.getDigiGrade()) > 0) {
                // A grade above zero gets text on taking the next step and writing a results
                // record; otherwise the text is about how recording clears the mind.
                detailText?.text = "振り返りを踏まえて次のステップに向かうことで、よりよい結果が導き出されるはずだ！" +
                        "活動や学びの節目には、これまでの記録を参考に「成果の記録」を記入しよう。" +
                        "\n" +
                        "記録した内容はキミの学校の先生も閲覧し、進路指導に生かされるよ。"
            } else {
                detailText?.text = "記録をすると、頭が整理され、あらたな気づきや課題が明確になるよ。" +
                        "だから、よりよい次のステップを踏み出せるんだ！" +
                        "\n" +
                        "記録した内容はキミの学校の先生も閲覧し、進路指導に生かされるよ。"
            }

        } catch (e: Throwable) {
            Logger.e(e,"")
            Common.tipOutOfMemory(activity)
            // Any failure after inflation, parse errors included, still returns the view with its
            // layout's default text.
            return view
        }

        return view
    }
}
