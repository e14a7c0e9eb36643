/*
 * Shows a spinner while it decides where start-up goes: missing login data leads straight to the
 * login screen, and otherwise SplashValidationTask's answer picks home or login.
 */
package com.example.unitv.activities

import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.ui.SplashValidationTask
import kotlinx.coroutines.launch

/** The start: with a saved login the server validates it (home), otherwise, or when refused, the login screen. */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A bare spinner is the whole screen while the check runs.
        setContentView(ProgressBar(this))
        val prefs = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
        val baseUrl = prefs.getString("baseUrl", null)
        val username = prefs.getString("username", null)
        val password = prefs.getString("password", null)
        // An empty value counts as missing, so blank fields saved by the login form never reach
        // the server.
        if (baseUrl.isNullOrEmpty() || username.isNullOrEmpty() || password.isNullOrEmpty()) {
            open(LoginActivity::class.java)
            return
        }
        // lifecycleScope runs this on the main thread and cancels it if the activity is destroyed
        // first.
        lifecycleScope.launch {
            val valid = SplashValidationTask(baseUrl, username, password, this@SplashActivity).invoke()
            if (!valid) Toast.makeText(this@SplashActivity, "Login recusado, bloqueado ou expirado.", Toast.LENGTH_LONG).show()
            open(if (valid) MainActivity::class.java else LoginActivity::class.java)
        }
    }

    private fun open(screen: Class<*>) {
        startActivity(Intent(this, screen))
        // Finishing keeps the splash out of the back stack.
        finish()
    }
}
