/*
 * Lists mails for one of three tabs and opens MailDetailActivity when a row is tapped. Each time
 * the activity resumes, and on every tab change, updateTab empties appMail(), marks the selected
 * tab and calls getMsgList, which fetches with currentTab. The fetch callback, fetchMailDataDone,
 * then shows either the list or the no-mail tip. The adapter holds no rows of its own: every call
 * reads appMail().mails, so whatever the shared list holds at that moment is what is drawn.
 */
package jp.co.norvivel.manabi.mail

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appMail

class MailListActivity : ManabiBaseActivity() {

    lateinit var listView: ListView
    lateinit var progress: View
    lateinit var noneTip: View
    // 0: all, 1: teacher, 2: school
    private var currentTab = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mail_list)

        listView = findViewById<ListView>(R.id.mail_list)
        // The list stays hidden until the first fetch completes; the adapter is not attached until
        // then either.
        listView.visibility = View.INVISIBLE
        progress = findViewById(R.id.progress)
        noneTip = findViewById<View>(R.id.no_mail)
        initListener()
    }

    fun fetchMailDataDone() {
        Common.updateAppBadge()
        // An empty result hides the list completely and shows noneTip instead; the adapter is
        // attached only when there are rows.
        if (appMail().mails.isEmpty()) {
            listView.visibility = View.GONE
            noneTip.visibility = View.VISIBLE
        } else {
            noneTip.visibility = View.INVISIBLE
            listView.visibility = View.VISIBLE
            adapter.notifyDataSetChanged()
            listView.adapter = adapter
        }
        // The progress view is hidden whatever the result, but nothing here makes it visible again
        // before later fetches.
        progress.visibility = View.INVISIBLE
    }

    override fun onResume() {
        super.onResume()
        // Refetching on every resume reloads the list after a detail screen has marked mails read.
        updateTab()
    }

    private fun initListener() {
        listView.setOnItemClickListener { parent, view, i, _ ->
            val item = appMail().getAt(i) ?: return@setOnItemClickListener
            // Only "id" is passed; "push" defaults to false, so the detail screen will not refetch
            // when the id cannot be found.
            val intent = Intent(this, MailDetailActivity::class.java)
            intent.putExtra("id", item.anaId)
            startActivity(intent)
        }

        findViewById<FrameLayout>(R.id.fl_back_group).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tv_msg_setting).setOnClickListener {
            Common.openManabiIn("msg/config/receive.html", this)
        }
        findViewById<TextView>(R.id.tv_tab_all).setOnClickListener {
            // Tapping the tab that is already selected does nothing, which avoids a redundant
            // request.
            if (currentTab != 0) {
                currentTab = 0
                updateTab()
            }
        }
        findViewById<TextView>(R.id.tv_tab_teacher).setOnClickListener {
            if (currentTab != 1) {
                currentTab = 1
                updateTab()
            }
        }
        findViewById<TextView>(R.id.tv_tab_school).setOnClickListener {
            if (currentTab != 2) {
                currentTab = 2
                updateTab()
            }
        }
    }

    private fun updateTab() {
        // Clearing before notifying makes getCount return 0 while the request runs, so rows from
        // the previous tab are not shown or tapped during the fetch.
        appMail().clear()
        adapter.notifyDataSetChanged()
        when(currentTab) {
            0 -> {
                findViewById<TextView>(R.id.tv_tab_all).isSelected = true
                findViewById<TextView>(R.id.tv_tab_teacher).isSelected = false
                findViewById<TextView>(R.id.tv_tab_school).isSelected = false
            }
            1 -> {
                findViewById<TextView>(R.id.tv_tab_all).isSelected = false
                findViewById<TextView>(R.id.tv_tab_teacher).isSelected = true
                findViewById<TextView>(R.id.tv_tab_school).isSelected = false
            }
            2 -> {
                findViewById<TextView>(R.id.tv_tab_all).isSelected = false
                findViewById<TextView>(R.id.tv_tab_teacher).isSelected = false
                findViewById<TextView>(R.id.tv_tab_school).isSelected = true
            }
        }
        getMsgList()
    }

    private fun getMsgList() {
        RequestMailGet(object : RequestCallback {
            override fun response(base: BaseRequest) {
                fetchMailDataDone()
            }
        }, this, currentTab).execute()
    }

    val adapter: BaseAdapter = object : BaseAdapter() {
        // A fresh row is inflated on every call and convertView is never reused.
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val item = appMail().mails[position]
            val view = layoutInflater.inflate(R.layout.mail_item, parent, false)
            view.findViewById<TextView>(R.id.tv_receiver).text = item.senderNm
            // titleHtml, when set, takes priority over the plain titl.
            view.findViewById<TextView>(R.id.tv_title).text = item.titleHtml ?: item.titl
            view.findViewById<TextView>(R.id.tv_date).text = item.rptnDate
            // The unread marker is shown only for mails whose alppeadFlg is false; read rows keep
            // its space by using INVISIBLE.
            if (item.alppeadFlg == false) {
                view.findViewById<View>(R.id.unread).visibility = View.VISIBLE
            } else {
                view.findViewById<View>(R.id.unread).visibility = View.INVISIBLE
            }
            return view
        }

        override fun getItem(position: Int): Any = appMail().mails[position]

        override fun getCount(): Int = appMail().mails.size

        // Row ids are simply list positions, so they change whenever the list is replaced.
        override fun getItemId(position: Int): Long = position.toLong()

    }
}
