/*
 * Connects the home DNS dialog to the VPN: the dialog's selection listener reads this task's
 * public preferences and dnsCallback, and dnsCallback then chooses between the consent screen and
 * applying the DNS directly.
 */
package app.data

import android.content.SharedPreferences
import android.net.VpnService
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import app.settings.DnsOptionClickListener
import app.settings.DnsSelectionListener
import app.ui.DialogCallback
import com.example.unitv.R
import com.example.unitv.activities.MainActivity

/**
 * The DNS dialog of the home screen. The choice is saved by DnsSelectionListener; [dnsCallback] then
 * asks for the VPN permission (request 1001, or goes straight on when no prompt is needed) so that
 * MainActivity applies the DNS, and hands the choice to [callback]. [code] is not used.
 */
class AccountSyncTask(
    private val activity: MainActivity,
    @JvmField val preferences: SharedPreferences,
    code: Int,
    callback: DialogCallback
) {
    /**
     * The choice is stored on the activity first, so it stays there while the consent screen is
     * open.
     */
    @JvmField val dnsCallback = DialogCallback { dns ->
        activity.pendingDns = dns
        // prepare returns null when VPN access was already granted, so no prompt is needed.
        val consent = VpnService.prepare(activity)
        @Suppress("DEPRECATION")
        if (consent != null) activity.startActivityForResult(consent, 1001) else activity.applyDns(dns)
        // Runs on both branches right away, without waiting for the answer to the consent screen.
        callback.invoke(dns)
    }

    fun showDnsDialog() {
        val view = activity.layoutInflater.inflate(R.layout.dialog_dns, null)
        val dialog = AlertDialog.Builder(activity).setTitle("DNS").setView(view).create()
        val group = view.findViewById<RadioGroup>(R.id.dnsGroup)
        // One row per option, in DnsOptionClickListener's order: Google, Cloudflare, OpenDNS, none.
        for (i in 0 until group.childCount) group.getChildAt(i).setOnClickListener(DnsOptionClickListener(group, i))
        group.setOnCheckedChangeListener(DnsSelectionListener(this, dialog))
        dialog.show()
    }
}
