/*
 * Runs a VPN interface that only sets a DNS server, and rebuilds it from scratch on every start
 * command.
 */
package app.settings

import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import java.net.InetAddress

/** A VPN interface whose DNS server is the "DNS" extra; "none" closes it and stops the service. */
class DnsService : VpnService() {
    private var tunnel: ParcelFileDescriptor? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val dns = intent?.getStringExtra("DNS")
        // Any earlier interface is closed first, so each command leaves at most one open.
        tunnel?.close()
        tunnel = null
        // A sticky restart delivers a null intent, so the service stops then instead of
        // rebuilding.
        if (dns == null || dns == "none") {
            stopSelf()
            return START_NOT_STICKY
        }
        tunnel = Builder().setSession("DNS $dns")
            .addAddress(InetAddress.getByName("10.0.0.2"), 32)
            .addDnsServer(InetAddress.getByName(dns))
            .establish()
        return START_STICKY
    }

    override fun onDestroy() {
        tunnel?.close()
        super.onDestroy()
    }
}
