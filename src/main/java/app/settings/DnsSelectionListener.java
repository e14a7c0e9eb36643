/*
 * Turns the checked DNS radio button into an address string, saves it under "selected_dns", passes
 * it to the settings object's callback and then closes the dialog. Saving happens before the
 * callback runs. SharedPreferences.apply updates the in-memory values at once, so a callback that
 * reads the preferences already sees the new choice.
 */
package app.settings;

import app.data.AccountSyncTask;

import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.example.unitv.R;

public final class DnsSelectionListener implements RadioGroup.OnCheckedChangeListener {
    public final AccountSyncTask settings;
    public final AlertDialog dialog;

    public DnsSelectionListener(AccountSyncTask accountSyncTask, AlertDialog dialog) {
        this.settings = accountSyncTask;
        this.dialog = dialog;
    }

    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Any id outside the three known buttons, such as dnsNone, yields the string "none".
        String dns = checkedId == R.id.dnsGoogle ? "8.8.8.8" : checkedId == R.id.dnsCloudflare ? "1.1.1.1" : checkedId == R.id.dnsOpenDns ? "208.67.222.222" : "none";
        this.settings.preferences.edit().putString("selected_dns", dns).apply();
        this.settings.dnsCallback.invoke(dns);
        // The dialog is dismissed last, after the value has been stored and reported.
        this.dialog.dismiss();
    }
}
