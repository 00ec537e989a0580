package jp.co.norvivel.manabi

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * A pager page that shows one image of a list. The adapter sets index to the page position; it is
 * saved with the page, so a rebuilt screen shows the same image.
 */
open class IndexedPage : Fragment() {

    var index: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let { index = it.getInt("index", index) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("index", index)
    }
}
