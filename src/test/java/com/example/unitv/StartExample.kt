/*
 * Walks the program from a fresh start, as a user would, and prints each step. The splash with no
 * login goes to the login screen, the form is filled with the local server's address and the demo
 * account, and the splash runs again and decides. The home is then opened directly. The example
 * prints the counts loaded into ContentCache and every visible text on the home screen, and tries
 * to save a 1280x720 PNG of it under target. NATIVE graphics mode makes Robolectric draw real
 * pixels, which the screenshot needs.
 */
package com.example.unitv

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.example.unitv.activities.LoginActivity
import com.example.unitv.activities.SplashActivity
import com.example.unitv.utils.ContentCache
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The start example (README): the program started as a user would, against the stand-in server,
 * then begun behind the expiry check. Run: mvn -B test -Dtest=StartExample
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample : AppTest() {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash's next intent is handed to the LoginActivity builder, so login starts from
        // what the splash asked for.
        val loginIntent = shadowOf(splash).nextStartedActivity
        println("Start: no saved login -> ${loginIntent.component?.shortClassName}")

        val login = Robolectric.buildActivity(LoginActivity::class.java, loginIntent).setup().get()
        login.findViewById<EditText>(R.id.etServer).setText(server.url)
        login.findViewById<EditText>(R.id.etUsername).setText("demo")
        login.findViewById<EditText>(R.id.etPassword).setText("demo123")
        login.findViewById<View>(R.id.btnLogin).performClick()
        println("Login form saved for ${prefs.getString("username", null)} at ${prefs.getString("baseUrl", null)}")

        // The splash is rebuilt from the intent the login form started.
        val again = Robolectric.buildActivity(SplashActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        // The splash finishes only once its check against the server is done.
        waitUntil("the splash to decide") { again.isFinishing }
        println("Splash: ${ShadowToast.getTextOfLatestToast()} -> ${shadowOf(again).nextStartedActivity.component?.shortClassName}")

        println("Beginning behind the expiry check: startMainActivity")
        // home() builds the home directly, because the splash sends the expired demo account back
        // to login.
        val main = home()
        waitForToast("Lista atualizada!")
        println("Loaded: ${ContentCache.liveStreams.size} channels, ${ContentCache.vodStreams.size} VODs, ${ContentCache.series.size} series")
        println("Home screen shows:")
        val root = main.window.decorView
        printTexts(root)

        // Drawing can fail where native graphics cannot run, so any Throwable is only printed and
        // the example still ends normally.
        try {
            // EXACTLY specs fix the root at 1280x720 before layout and drawing.
            root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1280, 720)
            val bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/home.png")
            // PNG is lossless, so the quality value of 100 is ignored.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}")
        } catch (e: Throwable) {
            println("No screenshot here: $e")
        }
    }

    private fun printTexts(view: View) {
        // INVISIBLE and GONE views are skipped with all their children, so only texts a user could
        // see are printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  [${view.javaClass.simpleName}] ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
