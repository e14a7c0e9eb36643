/*
 * Collects the server, user and password, and hands them to the splash for validation.
 */
package com.example.unitv.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.example.unitv.R

/** The login form: saves the server, user and password, then starts over at the splash. */
class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<View>(R.id.btnLogin).setOnClickListener {
            // Entries are trimmed; an empty field is saved as empty, and the splash then sends the
            // user back to this screen.
            fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()
            getSharedPreferences("UnitVPrefs", MODE_PRIVATE).edit()
                .putString("baseUrl", text(R.id.etServer))
                .putString("username", text(R.id.etUsername))
                .putString("password", text(R.id.etPassword))
                .apply()
            startActivity(Intent(this, SplashActivity::class.java))
            // Finishing removes the form from the back stack.
            finish()
        }
    }
}
