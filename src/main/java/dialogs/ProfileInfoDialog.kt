/*
 * Builds a plain alert from the cached user, or from the saved one when the cache is empty, and
 * shows each missing field as a dash.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.example.unitv.utils.AppDataUtils
import com.example.unitv.utils.ContentCache
import com.example.unitv.utils.ExpiryDateBinder

/** The saved user's data: name, status and expiry. */
class ProfileInfoDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The file fallback runs on the calling thread, here the main one.
        val user = ContentCache.userInfo ?: AppDataUtils.loadUserInfo(requireContext())
        // A null or non-positive expiry gives no line, so a dash takes its place.
        val expiry = ExpiryDateBinder(requireContext()).text(user?.exp_date) ?: "-"
        return AlertDialog.Builder(requireContext())
            .setTitle("Perfil")
            .setMessage("Usuário: ${user?.username ?: "-"}\nStatus: ${user?.status ?: "-"}\n$expiry")
            .setPositiveButton("OK", null)
            .create()
    }

    /** Shown at once under its tag, so the caller's findFragmentByTag sees it before a second press. */
    fun showDialog(manager: FragmentManager) = showNow(manager, "ProfileInfoDialog")
}
