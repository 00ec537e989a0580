/*
 * Inflates fragment_pfo_initial_01 for one popup page and sets its text_detail text, picking the
 * longer of two texts when the parsed WebCookie.getDigiGrade() value is above zero.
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
class PfoPopupPage01 : Fragment() {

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
            view = inflater.inflate(R.layout.fragment_pfo_initial_01, container, false)
        } catch (e: Throwable) {
            Logger.e(e,"")
            Common.tipOutOfMemory(activity)
            return null
        }

        try {
            // The cast to TextView? gives null when the view has no text_detail, and the safe
            // calls below then skip setting any text.
            val detailText = view?.findViewById<View>(R.id.text_detail) as TextView?

            if (Integer.parseInt(WebCookie.getDigiGrade()) > 0) {
                // A grade of 1 or more gets the longer text, with an extra sentence on what
                // recording brings; 0 or below gets the shorter one.
                detailText?.text = "「マナビジョン」の「ポートフォリオ」では、日常の活動や進路について考えたこと、テストの振り返りなどを記録できる。" +
                        "自分のことを振り返り、言葉にして記録する習慣をつけよう。頭が整理され、新たな気づきや課題が明確になるよ。"
            } else {
                detailText?.text = "「マナビジョン」の「ポートフォリオ」では、日常の活動や進路について考えたこと、テストの振り返りなどを記録できる。" +
                        "自分のことを振り返り、言葉にして記録する習慣をつけよう。"
            }
        } catch (e: Throwable) {
            Logger.e(e,"")
            // A non-numeric grade makes parseInt throw and ends here; the inflated view is still
            // returned, keeping its layout's default text.
            Common.tipOutOfMemory(activity)
            return view
        }

        return view
    }
}
