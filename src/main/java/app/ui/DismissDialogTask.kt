/*
 * Dismisses the profile dialog, ignoring any exception, then always clears the reference.
 */
package app.ui

import com.example.unitv.activities.MainActivity

suspend fun MainActivity.dismissDialogTask() {
    try {
        profileDialog?.dismiss()
    } catch (_: Exception) {}
    profileDialog = null
}
