/*
 * Shows the saved reminders in a list and lets the user add, edit, enable or disable, and delete
 * them. The adapter is built in onViewCreated and every callback below goes through it.
 * ReminderSettingActivity is started for a result, and that result either replaces an existing
 * item or appends a new one. After each add, edit or delete, toggleEmptyCheck shows or hides the
 * empty view and sends the item count to the activity-scoped view model. The notification
 * permission state is written to the same view model in onResume and reaches the adapter through
 * an observer.
 */
package jp.co.norvivel.manabi.timer

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.UUID
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.timer.model.ReminderModel
import jp.co.norvivel.manabi.timer.utils.checkNotificationPermissionsAndSettings
import jp.co.norvivel.manabi.timer.utils.isAllowNotification
import jp.co.norvivel.manabi.timer.utils.onNotificationPermissionsResult
import jp.co.norvivel.manabi.timer.utils.setSafeOnClickListener

class ReminderFragment : Fragment(), OnItemReminderClickListener {
    /**
     * Set true when the delete dialog opens and cleared by Cancel or after a confirmed delete, so
     * onDelete ignores taps while a dialog is already showing.
     */
    private var isShowDialog = false

    var typeFace: Typeface? = null
    /**
     * Scoped to the host activity, so the count and notification state are shared beyond this
     * fragment's view.
     */
    private val timerBottomBaseViewModel: TimerBottomBaseViewModel by activityViewModels()

    /**
     * Assigned in onViewCreated; any callback that touches it before then throws.
     */
    lateinit var adapter: ReminderAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_reminder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = ReminderAdapter(
            this,
            typeface = Typeface.createFromAsset(context?.assets, "fonts/Oswald-Medium.ttf")
        )
        val rvReminder = view.findViewById<RecyclerView>(R.id.rv_reminder_list)
        rvReminder.layoutManager = LinearLayoutManager(context)
        rvReminder.adapter = adapter

        val dividerItemDecoration = DividerItemDecoration(
            context,
            LinearLayout.VERTICAL
        )
        context?.let {
            ContextCompat.getDrawable(it, R.drawable.devider)?.let { drawable ->
                dividerItemDecoration.setDrawable(drawable)
            }
        }
        rvReminder.addItemDecoration(dividerItemDecoration)

        // The list is loaded each time the view is created, and toggleEmptyCheck below must run
        // after this so the empty view and count match the loaded data.
        adapter.initData(appStorage().getReminderList())

        val tvSetReminderBtn = requireView().findViewById<TextView>(R.id.tv_set_a_reminder)
        tvSetReminderBtn.setSafeOnClickListener {
            // Reminderのページを開く
            openSomeActivityForResult()
        }

        toggleEmptyCheck()

        // Uses viewLifecycleOwner so the observer stops when the view is destroyed, not when the
        // fragment is.
        timerBottomBaseViewModel.isSystemNotificationOn.observe(viewLifecycleOwner) {
            adapter.updateNotificationSetting(it)
        }
    }

    override fun onResume() {
        super.onResume()
        context?.let {
            // Checked again on every resume because the user may change notification settings
            // outside the app, and the new value reaches the adapter through the observer above.
            timerBottomBaseViewModel.setNotification(isAllowNotification(it))
        }
    }

    override fun onChangeNotification(reminderModel: ReminderModel, position: Int) {
        // The toggle runs only if this helper calls the lambda; the changed model is then passed
        // back to the adapter at the same position.
        activity?.checkNotificationPermissionsAndSettings {
            // 通知権限があれば切り替え
            reminderModel.isEnable = !reminderModel.isEnable
            adapter.updateItem(position, reminderModel)
        }
    }

    override fun onDelete(reminderModel: ReminderModel, position: Int) {
        // Stops a second confirmation dialog from stacking over an open one.
        if (isShowDialog) return
        // 確認ダイアログ表示
        showDeleteConfirm {
            adapter.removeItem(reminderModel)
            toggleEmptyCheck()
            // The flag is cleared only after removal, so a tap during the delete is still ignored.
            isShowDialog = false
        }
    }

    override fun onGoToDetail(reminderModel: ReminderModel, position: Int) {
        openSomeActivityForResult(reminderModel, position)
    }

    override fun onDataChanged() {
        // Needs a Context, so nothing is rescheduled while the fragment is detached.
        context?.let {
            Reminder_addNextNotification(it)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        activity?.let {
            it.onNotificationPermissionsResult(requestCode, grantResults)
        }
    }

    /**
     * Registered in a property initializer so the launcher exists before the fragment starts, as
     * the Activity Result API requires.
     */
    private val startForResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            val intent = result.data
            // Handle the Intent
            if (intent != null) {
                val time = intent.getStringExtra("Time")
                val days = intent.getStringExtra("Days")
                val reminder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getSerializableExtra("reminder", ReminderModel::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getSerializableExtra("reminder") as? ReminderModel
                }
                val positionEdit = intent.getIntExtra("position", -1)
                // A returned reminder marks an edit; days and time overwrite it only when those
                // extras are non-null, so missing extras keep the old values.
                if (reminder != null) {
                    // handle edit
                    if (days != null) {
                        reminder.days = days
                    }
                    if (time != null) {
                        reminder.time = time
                    }
                    // positionEdit is -1 when the result has no position extra.
                    adapter.updateItem(positionEdit, reminder)

                } else {
                    // handle add new
                    val newId = UUID.randomUUID().toString()
                    // A new item gets a random UUID and starts enabled; its days and time stay
                    // null when their extras are absent.
                    adapter.addItem(
                        ReminderModel(
                            id = newId,
                            days = days,
                            time = time,
                            isEnable = true
                        )
                    )
                }
                toggleEmptyCheck()
            }
        }
    }

    fun openSomeActivityForResult(reminderModel: ReminderModel? = null, position: Int? = -1) {
        val intent = Intent(context, ReminderSettingActivity::class.java)
        // With no model, neither extra is sent, so the result carries no reminder and is treated
        // as a new item.
        if (reminderModel != null) {
            intent.putExtra("reminder", reminderModel)
            intent.putExtra("position", position)
        }
        // activity/fragmentの結果を飛ばす
        startForResult.launch(intent)
    }

    /**
     * 表示対象データがない場合表示
     */
    private fun toggleEmptyCheck() {
        val frmNoData = requireView().findViewById<ConstraintLayout>(R.id.frm_no_data)
        // For example, deleting the only item leaves itemCount at 0, so the empty view becomes
        // visible.
        frmNoData.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
        timerBottomBaseViewModel.setCountReminder(adapter.itemCount)
    }

    /**
     * 削除確認ダイアログを表示し、削除が押されたらcallbackを呼ぶ
     */
    private fun showDeleteConfirm(callback: () -> Unit) {
        // Set before the dialog shows, so a quick second tap already sees it; the dialog cannot be
        // cancelled, so one of its buttons always closes it.
        isShowDialog = true
        AlertDialog.Builder(context)
            .setTitle(getString(R.string.confirmation))
            .setMessage(getString(R.string.reminder_detele_message))
            .setCancelable(false)
            .setNegativeButton(getString(R.string.cancel)) { _, _ -> isShowDialog = false }
            .setPositiveButton(getString(R.string.delete)) { _, _ -> callback() }
            .create()
            .show()
    }
}
