/*
 * Checks the DNS dialog on two home themes. A choice is saved under selected_dns, then handed to
 * DnsService either at once or after the VPN permission result. The service stops itself when the
 * choice is none.
 */
package com.example.unitv

import android.app.Activity
import android.content.Intent
import android.widget.RadioGroup
import app.settings.DnsService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService

/** DNS choice. */
class DnsTest : AppTest() {
    /**
     * The DNS dialog is the latest dialog shown.
     */
    private fun dnsGroup() = ShadowDialog.getLatestDialog().findViewById<RadioGroup>(R.id.dnsGroup)

    @Test
    fun aChosenDnsIsSavedAndAppliedAfterTheVpnPermission() {
        val main = home()
        // A non-null prepare intent means the VPN permission must be asked for first.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        main.layoutV1Binding!!.fourthPanel.performClick()
        // The second row is expected to save 1.1.1.1.
        dnsGroup().getChildAt(1).performClick()
        assertEquals("1.1.1.1", prefs.getString("selected_dns", null))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        val request = shadowOf(main).nextStartedActivityForResult
        // The permission screen is started for result with request code 1001.
        assertEquals(1001, request.requestCode)
        // Granting the permission delivers RESULT_OK, which starts the service.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        val service = shadowOf(app).nextStartedService
        assertEquals(DnsService::class.java.name, service.component?.className)
        assertEquals("1.1.1.1", service.getStringExtra("DNS"))
    }

    @Test
    fun eachOptionRowChecksItsRadioAndSavesItsValue() {
        // A null prepare result means the permission is already held.
        ShadowVpnService.setPrepareResult(null)
        val main = home(3)
        // Each pair holds the radio id expected to be checked and the value expected to be saved
        // for that row position.
        val options = listOf(2131362429 to "8.8.8.8", 2131362428 to "1.1.1.1", 2131362431 to "208.67.222.222", 2131362430 to "none")
        for ((row, option) in options.withIndex()) {
            // The dialog closes after each choice, so it is opened again on every pass.
            main.layoutV3Binding!!.sixthItem.performClick()
            val group = dnsGroup()
            group.getChildAt(row).performClick()
            assertEquals(option.first, group.checkedRadioButtonId)
            assertEquals(option.second, prefs.getString("selected_dns", null))
            // No permission prompt is needed here, so the DNS is applied at once.
            assertEquals(option.second, shadowOf(app).nextStartedService.getStringExtra("DNS"))
        }
    }

    @Test
    fun theServiceTakesTheDnsAndNoneStopsIt() {
        val service = Robolectric.buildService(DnsService::class.java, Intent().putExtra("DNS", "8.8.8.8")).create().startCommand(0, 1)
        assertFalse(shadowOf(service.get()).isStoppedBySelf)
        // A second start command with none stops the running service.
        service.withIntent(Intent().putExtra("DNS", "none")).startCommand(0, 2)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }
}
