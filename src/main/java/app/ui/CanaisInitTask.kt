/*
 * Suspends while the activity's view model, cast to MainViewModel, loads its data.
 */
package app.ui

import com.example.unitv.activities.CanaisActivity
import viewmodel.MainViewModel

internal class CanaisInitTask(private val activity: CanaisActivity) {
    suspend operator fun invoke() {
        val vm = activity.viewModel as MainViewModel
        vm.load()
    }
}
