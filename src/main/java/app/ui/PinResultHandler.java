package app.ui;

import android.widget.Toast;

import com.example.unitv.activities.PlayerActivity;
import com.example.unitv.models.LiveStream;

import androidx.media3.exoplayer.ExoPlayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Handles a PIN check result; both modes behave identically.
 */
public final class PinResultHandler implements Function1 {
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
        Unit unit = Unit.INSTANCE;
        LiveStream liveStream = this.stream;
        PlayerActivity playerActivity = this.activity;
        int i = this.mode;
        // The result must be a Boolean; null fails on unboxing.
        boolean booleanValue = ((Boolean) obj).booleanValue();
        switch (i) {
            case 0:
                int i2 = PlayerActivity.DEFAULT_VALUE;
                // A correct PIN opens the stored stream. A wrong one shows a short toast and, only
                // when a player exists, resumes it.
                if (booleanValue) {
                    playerActivity.openChannel(liveStream);
                } else {
                    Toast.makeText(playerActivity, "PIN incorreto. Acesso negado.", 0).show();
                    ExoPlayer r2 = playerActivity.player;
                    if (r2 != null) {
                        r2.play();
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
                    ExoPlayer r22 = playerActivity.player;
                    if (r22 != null) {
                        r22.play();
                    }
                }
                return unit;
        }
    }
}
