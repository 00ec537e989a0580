/*
 * Types a keyword into SearchActivity's input, taps the search icon and checks that the count line
 * and one article title appear among the screen's texts. settle follows both the typing and the
 * tap, so each step's work is done before the next step or the check.
 */
package jp.co.norvivel.manabi.search

import android.content.Intent
import android.view.View
import android.widget.EditText
import jp.co.norvivel.manabi.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.AppHost

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    @Test
    fun keywordSearchShowsCountAndArticles() {
        val screen = AppHost.start(Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java))
        screen.findViewById<EditText>(R.id.input).setText("オープンキャンパス")
        AppHost.settle()
        screen.findViewById<View>(R.id.iv_serach).performClick()
        AppHost.settle()
        val texts = AppHost.texts(screen)
        assertTrue(texts.contains("「オープンキャンパス」の検索結果: 5件"))
        assertTrue(texts.contains("明治大学のオープンキャンパス2027"))
    }
}
