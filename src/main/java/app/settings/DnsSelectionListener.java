package app.settings;

import app.data.AccountSyncTask;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import app.ui.DialogCallback;

public final class DnsSelectionListener implements RadioGroup.OnCheckedChangeListener {
    public final AccountSyncTask settings;
    public final AlertDialog dialog;

    public DnsSelectionListener(AccountSyncTask accountSyncTask, AlertDialog hVar) {
        this.settings = accountSyncTask;
        this.dialog = hVar;
    }

    /**
     * Runs on every checked change, including check() calls from DnsOptionClickListener.
     */
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        AccountSyncTask accountSyncTask = this.settings;
        // Any id other than the three listed, including -1 when the group is cleared, saves
        // "none".
        String str = i == 2131362429 ? "8.8.8.8" : i == 2131362428 ? "1.1.1.1" : i == 2131362431 ? "208.67.222.222" : "none";
        ((SharedPreferences) accountSyncTask.preferences).edit().putString("selected_dns", str).apply();
        ((DialogCallback) accountSyncTask.dnsCallback).invoke(str);
        // The dialog closes after the value is saved and passed to the callback.
        this.dialog.dismiss();
    }
}
