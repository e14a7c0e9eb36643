package app.ui;

import android.util.Log;
import android.widget.Toast;

import com.example.unitv.activities.PlayerActivity;
import com.example.unitv.models.LiveStream;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.Collections;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;

/**
 * Mode 0 reacts to a stall check. Every other mode prepares the player and plays it again.
 */
public final class StallRecovery implements Runnable {
    public final int mode;
    public final PlayerActivity activity;

    public StallRecovery(PlayerActivity playerActivity, int i) {
        this.mode = i;
        this.activity = playerActivity;
    }

    @Override
    public final void run() {
        ExoPlayer r2;
        switch (this.mode) {
            case 0:
                PlayerActivity playerActivity = this.activity;
                // Cleared first, so every path below, including the early returns, leaves no check
                // marked pending.
                playerActivity.stallCheckPending = false;
                ExoPlayer r22 = playerActivity.player;
                if (r22 != null) {
                    ExoPlayer player = r22;
                    // Still buffering when the stall check fires
                    if (player.getPlaybackState() == 2) {
                        String str = playerActivity.logTag;
                        StringBuilder sb = new StringBuilder("STALL > ");
                        sb.append(playerActivity.stallThresholdMs);
                        sb.append("ms detectado. Tentando trocar qualidade automaticamente...");
                        Log.w(str, sb.toString());
                        // Variants are built lazily, only when the map is empty.
                        if (((Map) playerActivity.qualityVariants).isEmpty()) {
                            playerActivity.qualityVariants = playerActivity.buildQualityVariants();
                        }
                        LiveStream liveStream = playerActivity.currentStream;
                        // Prefers the current stream's name and falls back to the stored channel
                        // name.
                        String name = liveStream != null ? liveStream.getName() : null;
                        if (name == null) {
                            name = playerActivity.currentChannelName;
                        }
                        // Choose the alternative quality for the current one, SD as last resort
                        int ordinal = PlayerActivity.detectQuality(name).ordinal();
                        StreamQuality desired;
                        // Depends on the constant order of the detected quality's enum; reordering
                        // it changes which quality is tried, and any ordinal above 3 throws.
                        switch (ordinal) {
                            case 0:
                                desired = StreamQuality.HD;
                                break;
                            case 1:
                                desired = StreamQuality.FHD;
                                break;
                            case 2:
                                desired = StreamQuality.HEVC;
                                break;
                            case 3:
                                desired = StreamQuality.HD;
                                break;
                            default:
                                throw new NoWhenBranchMatchedException();
                        }
                        Object value = ((Map) playerActivity.qualityVariants).get(desired);
                        // Uses the SD variant when the chosen quality has no entry.
                        if (value == null) {
                            value = ((Map) playerActivity.qualityVariants).get(StreamQuality.SD);
                        }
                        LiveStream liveStream2 = (LiveStream) value;
                        if (liveStream2 != null) {
                            LiveStream liveStream3 = playerActivity.currentStream;
                            // Switches only to a different stream id, so the stream already
                            // playing is never restarted.
                            if (liveStream3 == null || liveStream2.getStreamId() != liveStream3.getStreamId()) {
                                Toast.makeText(playerActivity, "Sinal travou. Trocando para: " + liveStream2.getName(), 0).show();
                                playerActivity.currentStream = liveStream2;
                                playerActivity.currentChannelName = liveStream2.getName();
                                // Per-channel state is replaced before refreshChannelInfo and
                                // startPlayback, so the new stream does not show the previous
                                // channel's info.
                                playerActivity.qualityVariants = Collections.emptyMap();
                                playerActivity.channelInfoTitle = "";
                                playerActivity.channelInfoSubtitle = "";
                                playerActivity.channelInfoDescription = "";
                                playerActivity.channelInfoDetails = "";
                                playerActivity.channelInfoExtra = "";
                                playerActivity.channelInfoData = null;
                                playerActivity.channelInfoTimestamp = 0L;
                                playerActivity.refreshChannelInfo();
                                playerActivity.setLoading(true);
                                playerActivity.startPlayback(liveStream2);
                                return;
                            }
                        }
                        // Reached when no variant exists or the variant is the current stream.
                        Log.w(str, "STALL: não encontrei qualidade alternativa no grupo. Mantendo canal atual.");
                        return;
                    }
                    return;
                }
                return;
            case 1:
                PlayerActivity playerActivity2 = this.activity;
                ExoPlayer r23 = playerActivity2.player;
                if (r23 != null) {
                    r23.prepare();
                }
                // The player is read and null-checked again before play.
                r2 = playerActivity2.player;
                if (r2 != null) {
                    r2.play();
                    return;
                }
                return;
            default:
                PlayerActivity playerActivity3 = this.activity;
                ExoPlayer r24 = playerActivity3.player;
                if (r24 != null) {
                    r24.prepare();
                }
                r2 = playerActivity3.player;
                if (r2 != null) {
                    r2.play();
                    return;
                }
                return;
        }
    }
}
