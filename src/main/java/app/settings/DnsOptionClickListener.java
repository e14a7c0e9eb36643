/*
 * Checks one of four DNS radio buttons in a shared RadioGroup when a row is clicked, picking the
 * button from the position given at construction. RadioGroup.check then fires any checked-change
 * listener on that group.
 */
package app.settings;

import android.view.View;
import android.widget.RadioGroup;

import com.example.unitv.R;

public final class DnsOptionClickListener implements View.OnClickListener {
    public final int index;
    public final RadioGroup group;

    public DnsOptionClickListener(RadioGroup radioGroup, int index) {
        this.index = index;
        this.group = radioGroup;
    }

    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                this.group.check(R.id.dnsGoogle);
                break;
            case 1:
                this.group.check(R.id.dnsCloudflare);
                break;
            case 2:
                this.group.check(R.id.dnsOpenDns);
                break;
            // Any index other than 0, 1 or 2, including negative ones, selects the dnsNone button.
            default:
                this.group.check(R.id.dnsNone);
                break;
        }
    }
}
