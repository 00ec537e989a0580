/*
 * Supplies the hosting activity's ViewModelStore so fragments share activity-scoped ViewModels;
 * requireActivity throws when the fragment is detached.
 */
package jp.co.norvivel.manabi.timer

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

import kotlin.jvm.functions.Function0

internal class TimerHistoryFragmentViewModelStoreProvider(private val fragment: Fragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
