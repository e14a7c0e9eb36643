/*
 * Runs StarActivityAction steps in order: 0 first, then 1 only when 0 did not return true, then 2
 * in every case.
 */
package com.example.unitv.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ui.StarActivityAction
import com.example.unitv.R

/** Opens the Star service's installed app, else its web address, and closes. */
class StarActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The != true test treats a false result and a null result alike.
        if (StarActivityAction(this, 0).invoke() != true) StarActivityAction(this, 1).invoke()
        StarActivityAction(this, 2).invoke()
    }

    /** Opens the installed app; false when it is not installed. */
    fun openApp(): Boolean {
        // getLaunchIntentForPackage returns null when the package has no launchable activity, and
        // the method then ends with false.
        val launch = packageManager.getLaunchIntentForPackage(getString(R.string.star_package)) ?: return false
        startActivity(launch)
        return true
    }

    /** Opens the web address. */
    fun openWebsite() = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.star_url))))

    fun close() = finish()
}
