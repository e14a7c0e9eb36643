/*
 * Acts on the result of a PIN prompt for a stream in the player activity. The Boolean argument
 * decides whether the stored stream is opened or access is refused. Both mode branches run the
 * same steps, so the mode value does not change behaviour. It returns Unit, as Kotlin expects from
 * a Function1 standing in for a procedure.
 */
package app.ui;

import android.widget.Toast;

import com.example.unitv.activities.PlayerActivity;
import com.example.unitv.models.LiveStream;

import androidx.media3.exoplayer.ExoPlayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PinResultHandler implements Function1 {
    public final int mode;
    public final PlayerActivity activity;
    public final LiveStream stream;

    public PinResultHandler(PlayerActivity playerActivity, LiveStream liveStream, int mode) {
        this.mode = mode;
        this.activity = playerActivity;
        this.stream = liveStream;
    }

    @Override
    public final Object invoke(Object obj) {
        LiveStream liveStream = this.stream;
        PlayerActivity playerActivity = this.activity;
        // The argument is unboxed from Boolean, so a null or non-Boolean value throws before any
        // branch runs.
        boolean pinCorrect = (Boolean) obj;
        switch (this.mode) {
            case 0:
                // A correct PIN opens the stored stream. A wrong one shows a short toast and, only
                // when a player exists, resumes it.
                if (pinCorrect) {
                    playerActivity.openChannel(liveStream);
                } else {
                    Toast.makeText(playerActivity, "PIN incorreto. Acesso negado.", Toast.LENGTH_SHORT).show();
                    // The player is read into a local variable so the null check and the play call
                    // use the same instance.
                    ExoPlayer player = playerActivity.player;
                    if (player != null) {
                        player.play();
                    }
                }
                return Unit.INSTANCE;
            default:
                // The same outcome as mode 0: open the stream on success, or refuse it and resume
                // the player.
                if (pinCorrect) {
                    playerActivity.openChannel(liveStream);
                } else {
                    Toast.makeText(playerActivity, "PIN incorreto. Acesso negado.", Toast.LENGTH_SHORT).show();
                    ExoPlayer player = playerActivity.player;
                    if (player != null) {
                        player.play();
                    }
                }
                // Unit.INSTANCE is returned because the Function1 contract requires an object
                // result.
                return Unit.INSTANCE;
        }
    }
}
