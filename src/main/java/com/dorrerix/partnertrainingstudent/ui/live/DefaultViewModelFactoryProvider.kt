/*
 * Supplies the activity's default ViewModel factory on demand, reading it at call time rather than
 * when this object is built.
 */
package com.dorrerix.partnertrainingstudent.ui.live

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactoryProvider(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
        activity.defaultViewModelProviderFactory
}
