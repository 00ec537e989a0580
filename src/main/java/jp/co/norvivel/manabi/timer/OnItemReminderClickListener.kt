/*
 * Callbacks for reminder rows: three row actions receive the tapped model and its list position;
 * onDataChanged reports list edits.
 */
package jp.co.norvivel.manabi.timer

import jp.co.norvivel.manabi.timer.model.ReminderModel

interface OnItemReminderClickListener {
    fun onDelete(reminderModel: ReminderModel, position: Int)
    fun onChangeNotification(reminderModel: ReminderModel, position: Int)
    fun onGoToDetail(reminderModel: ReminderModel, position: Int)
    fun onDataChanged()
}
