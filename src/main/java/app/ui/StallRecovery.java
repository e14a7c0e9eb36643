/*
 * Runs posted work against a PlayerActivity's player. In stall mode it acts only while the player
 * is still buffering. It picks another quality variant of the current channel and switches to it
 * by resetting the activity's channel state. Then it starts playback of the new stream. If no
 * distinct variant exists, it logs and keeps the current stream. The variants map is built lazily,
 * and emptying it after a switch makes the next stall build it again.
 */
package app.ui;

import android.util.Log;
import android.widget.Toast;

import com.example.unitv.activities.PlayerActivity;
import com.example.unitv.models.LiveStream;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.Collections;

import kotlin.NoWhenBranchMatchedException;

/**
 * Mode 0 reacts to a stall check. Every other mode prepares the player and plays it again.
 */
public final class StallRecovery implements Runnable {
    public final int mode;
    public final PlayerActivity activity;

    public StallRecovery(PlayerActivity playerActivity, int mode) {
        this.mode = mode;
        this.activity = playerActivity;
    }

    @Override
    public final void run() {
        ExoPlayer player;
        switch (this.mode) {
            case 0:
                PlayerActivity playerActivity = this.activity;
                // The pending flag is cleared before any early return, so every exit path leaves
                // it false.
                playerActivity.stallCheckPending = false;
                player = playerActivity.player;
                if (player != null) {
                    // Still buffering when the stall check fires
                    if (player.getPlaybackState() == Player.STATE_BUFFERING) {
                        String tag = playerActivity.logTag;
                        Log.w(tag, "STALL > " + playerActivity.stallThresholdMs + "ms detectado. Tentando trocar qualidade automaticamente...");
                        if (playerActivity.qualityVariants.isEmpty()) {
                            playerActivity.qualityVariants = playerActivity.buildQualityVariants();
                        }
                        LiveStream liveStream = playerActivity.currentStream;
                        // Uses the current stream's name, falling back to currentChannelName when
                        // there is no stream or it has no name.
                        String name = liveStream != null ? liveStream.getName() : null;
                        if (name == null) {
                            name = playerActivity.currentChannelName;
                        }
                        // Choose the alternative quality for the current one, SD as last resort
                        int ordinal = PlayerActivity.detectQuality(name).ordinal();
                        StreamQuality desired;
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
                        LiveStream variant = playerActivity.qualityVariants.get(desired);
                        if (variant == null) {
                            variant = playerActivity.qualityVariants.get(StreamQuality.SD);
                        }
                        if (variant != null) {
                            LiveStream current = playerActivity.currentStream;
                            // A variant with the current stream id, as when the SD fallback is
                            // already playing, is not a switch and falls through to the log.
                            if (current == null || variant.getStreamId() != current.getStreamId()) {
                                Toast.makeText(playerActivity, "Sinal travou. Trocando para: " + variant.getName(), Toast.LENGTH_SHORT).show();
                                playerActivity.currentStream = variant;
                                playerActivity.currentChannelName = variant.getName();
                                playerActivity.qualityVariants = Collections.emptyMap();
                                // Channel info is blanked before refreshChannelInfo, so the
                                // refresh starts from empty values instead of the previous
                                // stream's.
                                playerActivity.channelInfoTitle = "";
                                playerActivity.channelInfoSubtitle = "";
                                playerActivity.channelInfoDescription = "";
                                playerActivity.channelInfoDetails = "";
                                playerActivity.channelInfoExtra = "";
                                playerActivity.channelInfoData = null;
                                playerActivity.channelInfoTimestamp = 0L;
                                playerActivity.refreshChannelInfo();
                                // The loading state is set before startPlayback begins the new
                                // stream.
                                playerActivity.setLoading(true);
                                playerActivity.startPlayback(variant);
                                return;
                            }
                        }
                        Log.w(tag, "STALL: não encontrei qualidade alternativa no grupo. Mantendo canal atual.");
                        return;
                    }
                    return;
                }
                return;
            case 1:
                // Prepares the player before resuming it. If the player is null, this step is
                // skipped.
                player = this.activity.player;
                if (player != null) {
                    player.prepare();
                }
                // The player is read and null-checked again before play.
                player = this.activity.player;
                if (player != null) {
                    player.play();
                    return;
                }
                return;
            default:
                // Does the same as mode 1.
                player = this.activity.player;
                if (player != null) {
                    player.prepare();
                }
                player = this.activity.player;
                if (player != null) {
                    player.play();
                    return;
                }
                return;
        }
    }
}
