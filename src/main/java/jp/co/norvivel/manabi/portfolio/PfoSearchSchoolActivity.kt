/*
 * Lets the user find a campus by typing. Each text change filters pfoContext().campus?.key by
 * substring over every name in namesForSearch and shows the hits in a RecyclerView. Hits are kept
 * in resultCache in display order, so a tapped row's position indexes straight into it. Choosing a
 * row stores that PfoCampus in pfoContext().searchSelectSchool and finishes with RESULT_OK. The
 * toolbar arrow finishes without setting a result.
 */
package jp.co.norvivel.manabi.portfolio

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.pfoContext
import jp.co.norvivel.manabi.portfolio.model.PfoCampus

class PfoSearchSchoolActivity : ManabiBaseActivity(), TextWatcher {
    var adapter: BaseQuickAdapter<PfoCampus, BaseViewHolder> = object :
        BaseQuickAdapter<PfoCampus, BaseViewHolder>(R.layout.pfo_search_school_cell) {
        override fun convert(helper: BaseViewHolder, item: PfoCampus?) {
            helper.setText(R.id.name, item?.label)
        }
    }
    /**
     * Holds the current matches in the same order as the adapter rows; 1000 is only the initial
     * capacity, not a limit.
     */
    val resultCache = ArrayList<PfoCampus>(1000)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pfo_search_school_activity)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        findViewById<EditText>(R.id.input).addTextChangedListener(this)
        findViewById<ImageView>(R.id.btn_clear).setOnClickListener {
            findViewById<EditText>(R.id.input).setText("")
        }
        // Focus and the soft keyboard are requested 200 ms later through a Handler on the current
        // thread, rather than directly inside onCreate.
        val handler = Handler()
        handler.postDelayed({
            findViewById<EditText>(R.id.input).requestFocus()
            val manager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.showSoftInput(findViewById<EditText>(R.id.input), InputMethodManager.SHOW_IMPLICIT)
        }, 200L)

        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            clickItem(position)
        }
    }

    fun clickItem(position: Int) {
        // Ignores positions past the cached hits, e.g. position 5 when only 5 matches exist
        // (indices 0–4).
        if (resultCache.size > position) {
            pfoContext().searchSelectSchool = resultCache[position]
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun afterTextChanged(s: Editable?) {
        // テキストクリアボタン
        updateClearButton()

        pfoContext().campus
        // An empty field clears the list instead of searching, because every name contains the
        // empty string and all campuses would match.
        findViewById<EditText>(R.id.input).text?.toString()?.let {
            if (it.isNotEmpty()) {
                search(it)
            } else {
                adapter.setNewData(null)

            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Matching uses case-sensitive String.contains, and break adds each campus at most once: for
     * key "abc", a campus named ["xabc", "abcd"] is added once. When campus or its key is null,
     * resultCache is not cleared and its previous contents are shown again.
     */
    fun search(key: String) {
        pfoContext().campus?.key?.let { campuses ->
            resultCache.clear()
            for (campus in campuses) {
                val matches = campus.namesForSearch
                for (item in matches) {
                    if (item.contains(key)) {
                        resultCache.add(campus)
                        break
                    }
                }
            }
        }
        adapter.setNewData(resultCache)
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the input field does not shift as
     * text appears or disappears.
     */
    fun updateClearButton() {
        if (findViewById<EditText>(R.id.input).text?.isNotEmpty() == true) {
            findViewById<ImageView>(R.id.btn_clear).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.btn_clear).visibility = View.INVISIBLE
        }
    }
}
