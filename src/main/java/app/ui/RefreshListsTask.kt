/*
 * Refreshes the view model, then rebinds user info and the three rows, then shows a short
 * confirmation toast.
 */
package app.ui

import android.widget.Toast
import com.example.unitv.activities.MainActivity

suspend fun MainActivity.refreshListsTask() {
    viewModel.refresh()
    bindUserInfo()
    refreshVodRow()
    refreshSeriesRow()
    refreshTopRow()
    Toast.makeText(this@refreshListsTask, "Lista atualizada!", Toast.LENGTH_SHORT).show()
}
