/*
 * Supplies the hosting activity's default ViewModel factory, so ViewModels are created at activity
 * scope; requireActivity throws when the fragment is detached.
 */
package jp.co.norvivel.manabi.timer

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import kotlin.jvm.functions.Function0

internal class TimerHistoryFragmentViewModelFactoryProvider(private val fragment: Fragment) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
