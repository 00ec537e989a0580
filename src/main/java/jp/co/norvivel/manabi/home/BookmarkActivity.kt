/*
 * Lists saved bookmarks by title and URL, and reloads them from appStorage each time the screen
 * resumes. A tap opens the URL through Common.openURLIn. A long press asks for confirmation, then
 * removes the bookmark, passes the whole list to setBookmarks and rebuilds the rows.
 */
package jp.co.norvivel.manabi.home

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView

import jp.co.norvivel.manabi.Bookmark
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appStorage

/**
 * ブラウザで保存したブックマークの一覧。タップで開き、長押しで削除する
 */
class BookmarkActivity : ManabiBaseActivity() {

    private var bookmarks = mutableListOf<Bookmark>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bookmark)

        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener {
            finish()
        }
        val listView = findViewById<ListView>(R.id.list_bookmark)
        // position indexes bookmarks directly, which holds because updateList builds the rows from
        // this same list in the same order.
        listView.setOnItemClickListener { _, _, position, _ ->
            Common.openURLIn(bookmarks[position].url, this)
        }
        listView.setOnItemLongClickListener { _, _, position, _ ->
            val bookmark = bookmarks[position]
            AlertDialog.Builder(this)
                .setTitle("確認")
                .setMessage("「${bookmark.title}」を削除しますか？")
                .setNegativeButton("キャンセル") { _, _ -> }
                .setPositiveButton("削除") { _, _ ->
                    bookmarks.remove(bookmark)
                    appStorage().setBookmarks(bookmarks)
                    updateList()
                }
                .show()
            // Returning true consumes the long press, so no item click follows it.
            true
        }
    }

    // ブラウザで追加・削除された場合に備えて表示のたびに読み直す
    override fun onResume() {
        super.onResume()
        // Replaces the in-memory list with a fresh copy each time, so any edits made elsewhere
        // since the last resume are shown.
        bookmarks = appStorage().getBookmarks().toMutableList()
        updateList()
    }

    private fun updateList() {
        val data = bookmarks.map { mapOf("title" to it.title, "url" to it.url) }
        // A new SimpleAdapter is built on every update. simple_list_item_2 shows the title on the
        // first line and the URL on the second.
        findViewById<ListView>(R.id.list_bookmark).adapter = SimpleAdapter(
            this, data, android.R.layout.simple_list_item_2,
            arrayOf("title", "url"), intArrayOf(android.R.id.text1, android.R.id.text2)
        )
        findViewById<TextView>(R.id.no_bookmark).visibility =
            if (bookmarks.isEmpty()) View.VISIBLE else View.GONE
    }
}
