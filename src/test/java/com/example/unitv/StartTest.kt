/*
 * Covers the start. With no saved login the splash opens LoginActivity, and blocked or expired
 * accounts end there too after the server is asked. The login form writes server, user and
 * password to preferences and starts the splash again. startedFrom reads the component of the next
 * started intent. Robolectric removes that intent from its queue, so each call sees a new start.
 */
package com.example.unitv

import android.content.ComponentName
import android.widget.EditText
import com.example.unitv.activities.LoginActivity
import com.example.unitv.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Start and log in. */
class StartTest : AppTest() {
    private fun startedFrom(activity: android.app.Activity): ComponentName? =
        shadowOf(activity).nextStartedActivity?.component

    @Test
    fun withoutSavedLoginTheStartOpensTheLoginScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, startedFrom(splash)?.className)
    }

    @Test
    fun blockedAndExpiredAccountsEndOnTheLoginScreen() {
        // bloqueado is the blocked account and demo the expired one; both must end at login.
        for ((user, password) in listOf("bloqueado" to "bloq123", "demo" to "demo123")) {
            login(user, password)
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // The splash decides only after its server call returns, so the test waits for it to
            // finish.
            waitUntil("the splash to decide for $user") { splash.isFinishing }
            assertEquals(LoginActivity::class.java.name, startedFrom(splash)?.className)
        }
        // The server was asked both times.
        assertEquals(2, server.requests.size)
    }

    @Test
    fun theLoginFormSavesTheLoginAndStartsOver() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etServer).setText(server.url)
        login.findViewById<EditText>(R.id.etUsername).setText("demo")
        login.findViewById<EditText>(R.id.etPassword).setText("demo123")
        login.findViewById<android.view.View>(R.id.btnLogin).performClick()
        // The preferences are read right after the click with no wait, so the form must write them
        // at once.
        assertEquals(server.url, prefs.getString("baseUrl", null))
        assertEquals("demo", prefs.getString("username", null))
        assertEquals("demo123", prefs.getString("password", null))
        assertEquals(SplashActivity::class.java.name, startedFrom(login)?.className)
    }
}
