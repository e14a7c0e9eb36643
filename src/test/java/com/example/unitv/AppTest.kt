/*
 * Base for the Robolectric tests. Each test gets a fresh ContentServer, an empty ContentCache and
 * a reset view model factory. The helpers save a login, pump the main looper until a condition
 * holds, and open the home screen past its login redirect. Subclasses drive the real activities
 * and read the results from shadows, toasts and the server's request log.
 */
package com.example.unitv

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import app.ui.startMainActivity
import androidx.lifecycle.ViewModelProvider
import com.example.unitv.activities.LoginActivity
import com.example.unitv.activities.MainActivity
import com.example.unitv.utils.ContentCache
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.ContentServer

/** Shared set-up: the stand-in server, a saved login pointed at it, Picasso, and waits on the main looper. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: ContentServer
    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs: SharedPreferences get() = app.getSharedPreferences("UnitVPrefs", 0)

    @Before
    fun startServer() {
        server = ContentServer()
        // Registers Picasso's content provider so Picasso can find a context under Robolectric.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.example.unitv.com.squareup.picasso")
        // The view model factory keeps the first test's Application; each test has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // ContentCache is a process-wide object, so without this a test would see the previous
        // test's lists.
        clearCache()
    }

    fun clearCache() {
        ContentCache.userInfo = null
        ContentCache.liveCategories = emptyList()
        ContentCache.liveStreams = emptyList()
        ContentCache.vodCategories = emptyList()
        ContentCache.vodStreams = emptyList()
        ContentCache.seriesCategories = emptyList()
        ContentCache.series = emptyList()
    }

    @After
    fun stopServer() = server.close()

    fun login(username: String = "demo", password: String = "demo123", url: String = server.url) {
        // commit, not apply, so the values are on disk before the activity reads them.
        prefs.edit().putString("baseUrl", url).putString("username", username).putString("password", password).commit()
    }

    /** Runs the main looper until [condition] holds (background work posts back to it). */
    fun waitUntil(what: String, condition: () -> Boolean) {
        // A ten-second limit; the check fails the test and names what it was waiting for.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Runs the tasks queued on the paused main looper, such as posts from IO work.
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep lets background threads move on between passes.
            Thread.sleep(5)
        }
    }

    fun waitForToast(text: String) = waitUntil("toast \"$text\"") { ShadowToast.showedToast(text) }

    /**
     * The home screen begun behind the expiry check: the activity's own check refuses (no saved user,
     * or the stand-in's expired one) and sends it to the login screen; the test then goes on behind
     * it, calling startMainActivity itself, with [theme] saved as the current theme id when given.
     */
    fun home(theme: Int? = 1): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // setup runs the activity from create to resume; with no valid saved user, the check
        // finishes it.
        waitUntil("the expiry check to refuse") { activity.isFinishing }
        check(shadowOf(activity).nextStartedActivity.component?.className == LoginActivity::class.java.name)
        // Clears the finishing flag so the same activity can be driven again.
        shadowOf(activity).resetIsFinishing()
        theme?.let { activity.themeManager.prefs.edit().putInt("current_theme_id", it).commit() }
        // Runs the start path directly and waits for its suspend work.
        runBlocking { startMainActivity(activity) }
        return activity
    }

    /** Clicks [view] and checks that it opened [screen]. */
    fun assertOpens(activity: Activity, view: View, screen: Class<*>) {
        view.performClick()
        // nextStartedActivity takes the intent off the queue, so each click is checked against its
        // own start; when nothing started, it is null and the assertion fails.
        assertEquals(screen.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }
}
