package app.ui;

import android.widget.Toast;

import com.example.unitv.activities.PlayerActivity;
import com.example.unitv.models.LiveStream;

import F0.r_2;
import V1.a_2;
import t3.c_2;

/**
 * Handles a PIN check result; both modes behave identically.
 */
public final class PinResultHandler implements c_2 {
    public final int mode;
    public final PlayerActivity activity;
    public final LiveStream stream;

    public PinResultHandler(PlayerActivity playerActivity, LiveStream liveStream, int i) {
        this.mode = i;
        this.activity = playerActivity;
        this.stream = liveStream;
    }

    @Override
    public final Object invoke(Object obj) {
        i3.k_2 unit = i3.k_2.a;
        LiveStream liveStream = this.stream;
        PlayerActivity playerActivity = this.activity;
        int i = this.mode;
        // The result must be a Boolean; null fails on unboxing.
        boolean booleanValue = ((Boolean) obj).booleanValue();
        switch (i) {
            case 0:
                int i2 = PlayerActivity.DEFAULT_VALUE;
                // A correct PIN opens the stored stream. A wrong one shows a short toast and, only
                // when a player exists, calls j on it.
                if (booleanValue) {
                    playerActivity.openChannel(liveStream);
                } else {
                    Toast.makeText(playerActivity, "PIN incorreto. Acesso negado.", 0).show();
                    r_2 r2 = playerActivity.player;
                    if (r2 != null) {
                        ((a_2) r2).j();
                    }
                }
                // Returns the unit value whatever the result.
                return unit;
            default:
                int i3 = PlayerActivity.DEFAULT_VALUE;
                if (booleanValue) {
                    playerActivity.openChannel(liveStream);
                } else {
                    Toast.makeText(playerActivity, "PIN incorreto. Acesso negado.", 0).show();
                    r_2 r22 = playerActivity.player;
                    if (r22 != null) {
                        ((a_2) r22).j();
                    }
                }
                return unit;
        }
    }
}
