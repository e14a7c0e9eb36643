/*
 * Drives the home activity under Robolectric. Each test builds a MainActivity, either directly or
 * through home(), whose number picks which of layoutV1Binding, layoutV2Binding or layoutV3Binding
 * the test reads. It then clicks tiles, sends keys or presses dialog buttons, and checks the next
 * started intent, toasts, dialogs and finishing. Bindings are read with !!, so a test fails at
 * once if the chosen home left that binding empty. Tests that need the account's name or expiry
 * call login() first and wait for the list-refresh toast before reading the screen.
 */
package com.example.unitv

import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.activities.CanaisActivity
import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.activities.DisneyActivity
import com.example.unitv.activities.FavoritesActivity
import com.example.unitv.activities.LoginActivity
import com.example.unitv.activities.MainActivity
import com.example.unitv.activities.SearchActivity
import com.example.unitv.activities.SerieActivity
import com.example.unitv.activities.SettingsActivity
import com.example.unitv.activities.VodActivity
import com.example.unitv.models.UserInfo
import com.example.unitv.utils.AppDataUtils
import dialogs.ProfileInfoDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Home, navigation, profile, streamings, exit. */
class HomeTest : AppTest() {
    @Test
    fun theExpiryCheckRefusesAnExpiredSavedUser() {
        // The expiry is in seconds since the epoch, so now/1000 minus 86400 is exactly one day
        // ago. The account is past its date even though its status still reads Active.
        AppDataUtils.saveUserInfo(app, UserInfo("demo", "Active", System.currentTimeMillis() / 1000 - 86400))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitForToast("Assinatura expirada.")
        // An expired account makes the activity finish and start LoginActivity, and no V1 home
        // binding is ever filled.
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertNull(main.layoutV1Binding)
    }

    @Test
    fun theDefaultHomeShowsTheDeviceNameTheExpiryAndTheTiles() {
        login()
        // The device name is read from Settings.Global, so it is written before home() builds the
        // activity that shows it.
        Settings.Global.putString(app.contentResolver, Settings.Global.DEVICE_NAME, "Sala de TV")
        val main = home()
        // Waiting for this toast lets the list load end, and the GONE loading view checked below
        // depends on that.
        waitForToast("Lista atualizada!")
        val b = main.layoutV1Binding!!
        assertEquals("Sala de TV", b.deviceNameText.text.toString())
        // Only the prefix is compared, since the date that follows depends on the current time.
        assertTrue(b.expiryText.text.startsWith("Expirado em "))
        assertEquals(View.GONE, b.loadingView.visibility)
        // Both the favourites tile and its panel must be able to take focus, as D-pad navigation
        // needs.
        assertTrue(b.fourthTile.isFocusable && b.fourthPanel.isFocusable)
    }

    @Test
    fun theDefaultHomeOpensEveryScreen() {
        // No login() here: the tiles must open their screens without a loaded account.
        val main = home()
        val b = main.layoutV1Binding!!
        assertOpens(main, b.firstTile, CanaisActivity::class.java)
        assertOpens(main, b.secondTile, VodActivity::class.java)
        assertOpens(main, b.thirdTile, SerieActivity::class.java)
        assertOpens(main, b.fourthTile, FavoritesActivity::class.java)
        assertOpens(main, b.seventhTile, SettingsActivity::class.java)
        // Robolectric's nextStartedActivity removes the intent it returns, so each check sees only
        // the start caused by the key just sent.
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH))
        assertEquals(SearchActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        // The long constructor is needed to set META_CTRL_ON, so this is Ctrl+F, which must also
        // open search.
        main.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F, 0, KeyEvent.META_CTRL_ON))
        assertEquals(SearchActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun theTvAndMobileHomesOpenTheirScreens() {
        // home(2) gives the TV home and home(3) the mobile home, and each keeps its buttons in its
        // own binding.
        val tv = home(2)
        val v2 = tv.layoutV2Binding!!
        assertOpens(tv, v2.firstButton, CanaisActivity::class.java)
        assertOpens(tv, v2.secondButton, VodActivity::class.java)
        assertOpens(tv, v2.thirdButton, SerieActivity::class.java)
        assertOpens(tv, v2.fourthButton, SettingsActivity::class.java)
        assertOpens(tv, v2.btnSearch, SearchActivity::class.java)

        val mobile = home(3)
        val v3 = mobile.layoutV3Binding!!
        assertOpens(mobile, v3.fourthItem, CanaisActivity::class.java)
        assertOpens(mobile, v3.fifthItem, ChangePlaylistActivity::class.java)
        assertOpens(mobile, v3.seventhItem, SearchActivity::class.java)
        assertOpens(mobile, v3.btnMovies, VodActivity::class.java)
        assertOpens(mobile, v3.btnSeries, SerieActivity::class.java)
        assertOpens(mobile, v3.btnFavorites, FavoritesActivity::class.java)
    }

    @Test
    fun theProfileDialogShowsTheUserOnlyOnce() {
        login()
        val main = home()
        waitForToast("Lista atualizada!")
        // The profile is opened twice, from btnProfile and then from the ivPerfil view, to prove
        // the second open does not add a second ProfileInfoDialog.
        main.layoutV1Binding!!.btnProfile.performClick()
        main.findViewById<View>(R.id.ivPerfil).performClick()
        val dialogs = main.supportFragmentManager.fragments.filterIsInstance<ProfileInfoDialog>()
        assertEquals(1, dialogs.size)
        // The text sits in the AlertDialog's standard message view; it lists user, status and then
        // the expiry, whose date is left out because it varies.
        val message = (dialogs[0].dialog as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text
        assertTrue(message.toString(), message.startsWith("Usuário: demo\nStatus: Active\nExpirado em "))
    }

    @Test
    fun theStreamingsDialogListsSixServicesAndOpensOne() {
        val main = home()
        val tile = main.layoutV1Binding!!.fifthTile
        tile.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // A second click while the dialog is up must not show another one, so exactly one dialog
        // is showing.
        tile.performClick()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        val rv = dialog.findViewById<RecyclerView>(R.id.rvStreamings)
        // Three columns for six services gives two rows.
        assertEquals(3, (rv.layoutManager as GridLayoutManager).spanCount)
        assertEquals(6, rv.adapter!!.itemCount)
        // A view holder exists only after a layout pass, so the test waits until position 0 has
        // been laid out.
        waitUntil("the services to be laid out") { rv.findViewHolderForAdapterPosition(0) != null }
        val first = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("disney", first.findViewById<TextView>(R.id.textTitle).text)
        // Opening a service both starts its activity and dismisses the dialog.
        assertOpens(main, first, DisneyActivity::class.java)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theExitDialogStaysOrClosesTheApp() {
        val main = home(3)
        val exit = main.layoutV3Binding!!.ninthItem
        exit.performClick()
        // Stay must close the dialog and keep the activity; Exit must finish it.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnConfirmExitStay).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing || main.isFinishing)
        exit.performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnConfirmExitExit).performClick()
        assertTrue(main.isFinishing)
    }
}
