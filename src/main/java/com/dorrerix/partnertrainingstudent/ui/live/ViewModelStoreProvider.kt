/*
 * Returns the activity's ViewModelStore at call time, since reading it before the activity is
 * created throws.
 */
package com.dorrerix.partnertrainingstudent.ui.live

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore =
        activity.viewModelStore
}
