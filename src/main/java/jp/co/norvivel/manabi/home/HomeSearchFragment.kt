/*
 * Downloads the university list JSON once the view is created, filters it as the user types, and
 * starts a name search from a chosen suggestion or the search icon. respSuggest parses the
 * download into suggestDownload. suggestSearch fills suggestList from it and hands that list to
 * the adapter, so suggestion taps index suggestList. search stores a new DaigakuQueryParams with
 * only q set in appContext, then opens the result screen.
 */
package jp.co.norvivel.manabi.home

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.daigaku.DaigakuDownload
import jp.co.norvivel.manabi.daigaku.DaigakuSearchResultActivity
import jp.co.norvivel.manabi.daigaku.DaigakuSearchTopActivity
import jp.co.norvivel.manabi.daigaku.changeHalfToFull
import jp.co.norvivel.manabi.daigaku.model.DaigakuQueryParams
import jp.co.norvivel.manabi.daigaku.model.DaigakuSuggest
import jp.co.norvivel.manabi.daigaku.model.DaigakuSuggestItem

/**
 * 大学検索タブ。大学名の入力候補を表示して名前で検索する。条件検索は DaigakuSearchTopActivity で行う
 */
class HomeSearchFragment : Fragment() {

    // ダウンロードした全候補と、入力で絞り込んだ候補
    private var suggestDownload: MutableList<DaigakuSuggestItem> = mutableListOf()
    private var suggestList: MutableList<DaigakuSuggestItem> = mutableListOf()
    /**
     * Created once per fragment instance and reused when the view is recreated.
     */
    private val suggestAdapter = HomeSearchFragmentSuggestAdapter()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val input = view.findViewById<EditText>(R.id.et_home_search_input)
        val hint = view.findViewById<RecyclerView>(R.id.rv_home_search_hint)
        hint.layoutManager = LinearLayoutManager(requireContext())
        hint.adapter = suggestAdapter
        suggestAdapter.setOnItemClickListener { _, _, position ->
            input.setText(suggestList[position].value)
            hint.visibility = View.GONE
            search()
        }
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The text is trimmed, so spaces alone count as empty and hide the list.
                suggestSearch(s.toString().trim())
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        view.findViewById<View>(R.id.iv_home_search_icon).setOnClickListener {
            GA.event("daigaku_search_name_click")
            search()
        }
        view.findViewById<View>(R.id.tv_home_search_detail).setOnClickListener {
            startActivity(Intent(requireContext(), DaigakuSearchTopActivity::class.java))
        }
        downloadSuggest()
    }

    private fun downloadSuggest() {
        requireView().findViewById<FrameLayout>(R.id.fl_home_search_progressbar).visibility = View.VISIBLE
        DaigakuDownload("z/nf/daigaku/json/univ_list.json", respSuggest, requireActivity()).execute()
    }

    private val respSuggest = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // The view may be gone if the download finishes after onDestroyView, and the callback
            // then does nothing.
            val view = view ?: return
            view.findViewById<FrameLayout>(R.id.fl_home_search_progressbar).visibility = View.GONE
            // 取得できなかった場合は候補なしで名前検索だけできる
            if (!base.success) return
            try {
                val adapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(DaigakuSuggest::class.java)
                // Because the list is cleared first, a reply that fails to parse leaves no
                // suggestions: fromJson throws before any item is added.
                suggestDownload.clear()
                // A null key array adds nothing. setup has to run on each item, because
                // namesForSearch stays empty until then and the item would never match.
                adapter.fromJson((base as DaigakuDownload).resp)?.key?.forEach {
                    it.setup()
                    suggestDownload.add(it)
                }
            } catch (e: Exception) {
                Common.tipNetworkError(requireContext())
            }
        }
    }

    // 入力を全角にして、候補名に含まれるものを表示する
    private fun suggestSearch(key: String) {
        val hint = requireView().findViewById<RecyclerView>(R.id.rv_home_search_hint)
        suggestList.clear()
        if (key.isNotEmpty()) {
            val key2 = changeHalfToFull(key) ?: key
            // This is a substring match on value or label: the key "東京" matches any name that
            // contains it anywhere. A null from changeHalfToFull falls back to the raw key.
            suggestList.addAll(suggestDownload.filter { item -> item.namesForSearch.any { it.contains(key2) } })
        }
        // The adapter receives suggestList itself, so click positions index the same list that was
        // just filled.
        suggestAdapter.setNewData(suggestList)
        hint.visibility = if (suggestList.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun search() {
        val text = requireView().findViewById<EditText>(R.id.et_home_search_input).text.trim().toString()
        if (text.isBlank()) {
            Common.alert(requireContext(), "条件が入力されていません。条件を入力してから検索ボタンをクリックしてください。")
            return
        }
        // Replaces the shared query with a new one that holds only q, so conditions from an
        // earlier detailed search do not carry into this name search. sort stays "default" and
        // order stays 1. A null conversion leaves q empty.
        appContext().queryParams = DaigakuQueryParams().apply {
            q = changeHalfToFull(text) ?: ""
        }
        // Closes the suggestion list before leaving, so it is not shown when the user returns to
        // this screen.
        requireView().findViewById<RecyclerView>(R.id.rv_home_search_hint).visibility = View.GONE
        startActivity(Intent(requireContext(), DaigakuSearchResultActivity::class.java))
    }
}
