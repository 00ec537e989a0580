/*
 * Holds the timer bottom screen's UI state as observable values: the selected tab, a reminder
 * count and a system-notification switch. Each value starts at 0, 0 and true and is read-only
 * outside, changing only through its setter.
 */
package jp.co.norvivel.manabi.timer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class TimerBottomBaseViewModel : ViewModel() {

    private val _currentTab = MutableLiveData<Int>(0)
    private val _countReminder = MutableLiveData<Int>(0)
    private val _isSystemNotificationOn = MutableLiveData<Boolean>(true)

    val currentTab: LiveData<Int>
        get() = _currentTab
    val countReminder: LiveData<Int>
        get() = _countReminder
    val isSystemNotificationOn: LiveData<Boolean>
        get() = _isSystemNotificationOn

    /**
     * Each setter assigns value directly, so it must be called on the main thread.
     */
    fun setCurrentTab(tab: Int) {
        _currentTab.value = tab
    }

    fun setCountReminder(count: Int) {
        _countReminder.value = count
    }

    fun setNotification(isEnable: Boolean) {
        _isSystemNotificationOn.value = isEnable
    }
}
