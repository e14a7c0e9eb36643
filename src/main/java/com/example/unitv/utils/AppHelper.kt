/*
 * Gates the home screen on the saved user and notes a newer app version. Both are read from
 * AppDataUtils off the main thread, and the caller's block then runs back on the caller's context.
 */
package com.example.unitv.utils

import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.unitv.activities.LoginActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Date

/** The checks that run before the home screen opens. */
class AppHelper(private val activity: AppCompatActivity) {

    /**
     * Runs [block] only when a saved user exists and has not expired (no expiry date counts as not
     * expired, as in SplashValidationTask); otherwise tells the user and goes to the login screen.
     */
    suspend fun checkExpiration(block: suspend () -> Unit) {
        val user = withContext(Dispatchers.IO) { AppDataUtils.loadUserInfo(activity) }
        // Seconds to milliseconds: 1700000000 becomes 1700000000000 before the comparison with
        // now.
        val expired = user?.exp_date?.let { Date(it * 1000).before(Date()) } ?: false
        // Returning here skips the toast and the jump to the login screen.
        if (user != null && !expired) return block()
        Toast.makeText(activity, if (user == null) "Faça login para continuar." else "Assinatura expirada.", Toast.LENGTH_LONG).show()
        activity.startActivity(Intent(activity, LoginActivity::class.java))
        // Finishing keeps Back from returning to the refused screen.
        activity.finish()
    }

    /** Tells the user when the saved app info names a newer version than this one; [block] runs either way. */
    suspend fun checkAppVersion(block: suspend () -> Unit) {
        val latest = withContext(Dispatchers.IO) { AppDataUtils.loadAppInfo(activity) }?.version
        @Suppress("DEPRECATION")
        val installed = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
        // Only a strictly higher version is announced; a missing app info file gives null and no
        // toast.
        if (latest != null && latest > installed) {
            Toast.makeText(activity, "Nova versão disponível.", Toast.LENGTH_LONG).show()
        }
        block()
    }
}
