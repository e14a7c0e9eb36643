/*
 * Tests the playlist screen. It loads the app-info file saved under app_info_url, lists its
 * servers, saves the chosen one as baseUrl and starts the splash again. Its reload, support and
 * login buttons answer with toasts and intents. The playlist helper waits until two servers are
 * listed, so the app info has been read and saved by then. The last test builds the home with no
 * theme argument, so the saved themeId decides the layout.
 */
package com.example.unitv

import android.view.View
import android.widget.ListView
import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.activities.LoginActivity
import com.example.unitv.activities.SplashActivity
import com.example.unitv.utils.AppDataUtils
import com.example.unitv.utils.AppHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

/** Change playlist and theme. */
class PlaylistTest : AppTest() {
    private fun playlist(): ChangePlaylistActivity {
        val activity = Robolectric.buildActivity(ChangePlaylistActivity::class.java).setup().get()
        waitUntil("the server list") { activity.findViewById<ListView>(R.id.playlistList).adapter?.count == 2 }
        return activity
    }

    @Test
    fun newAppInfoIsListedAndSavedThenReloadingItIsUnchanged() {
        prefs.edit().putString("app_info_url", server.url + "app_info.json").commit()
        val activity = playlist()
        // The themeId from the served app info is 3, and it is read back through AppDataUtils.
        assertEquals(3, AppDataUtils.loadAppInfo(app)?.themeId)
        activity.findViewById<View>(R.id.btnReload).performClick()
        // Reloading app info that has not changed reports that the list is current and hides the
        // loading view.
        waitForToast("A lista já está atualizada.")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.playlistLoading).visibility)
    }

    @Test
    fun aDownAppInfoServerGivesTheNullStatus() {
        // ServerSocket(0) takes a free port and use closes it at once, so nothing listens there
        // and the request is refused.
        prefs.edit().putString("app_info_url", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/app_info.json").commit()
        val activity = Robolectric.buildActivity(ChangePlaylistActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btnReload).performClick()
        waitForToast("Não foi possível carregar a lista.")
    }

    @Test
    fun theLoginAndSupportButtonsLeadOut() {
        val activity = Robolectric.buildActivity(ChangePlaylistActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btnSupport).performClick()
        // A WhatsApp send link whose message text is form-encoded: %C3%A1 is á and + is a space.
        assertEquals("https://api.whatsapp.com/send?phone=5500000000000&text=Ol%C3%A1%2C+preciso+de+suporte.",
            shadowOf(activity).nextStartedActivity.dataString)
        assertOpens(activity, activity.findViewById(R.id.btnLogin), LoginActivity::class.java)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun choosingAServerSavesItAndStartsOver() {
        prefs.edit().putString("app_info_url", server.url + "app_info.json").commit()
        val activity = playlist()
        val list = activity.findViewById<ListView>(R.id.playlistList)
        // Position 1 is the second server, whose URL is server.url plus reserva/. It is saved as
        // baseUrl before SplashActivity starts.
        list.performItemClick(null, 1, 1)
        waitUntil("the new server") { prefs.getString("baseUrl", null) == server.url + "reserva/" }
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theSavedThemeIdOpensItsLayoutAndANewerVersionIsTold() {
        prefs.edit().putString("app_info_url", server.url + "app_info.json").commit()
        playlist()
        // theme = null leaves the choice to the saved current_theme_id, which the app info set to
        // 3, so the mobile layout binding is filled.
        val main = home(theme = null)
        assertEquals(3, main.themeManager.prefs.getInt("current_theme_id", 1))
        assertNotNull(main.layoutV3Binding)
        var ran = false
        // runBlocking waits for checkAppVersion to return. Its callback must have run, and the
        // newer-version toast follows.
        runBlocking { AppHelper(main).checkAppVersion { ran = true } }
        assertTrue(ran)
        waitForToast("Nova versão disponível.")
    }
}
