/*
 * Finds the live stream with the intent's id in ContentCache, puts a PIN dialog in front of adult
 * channels and plays base/live/user/password/id.ts in an ExoPlayer drawn on a SurfaceView. The
 * player listener and StallRecovery share state through public fields: stallCheckPending,
 * qualityVariants and the current stream and name. All recovery runs through one main-thread
 * handler, which onDestroy empties before it releases the player.
 */
package com.example.unitv.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.example.unitv.R;
import com.example.unitv.models.LiveStream;
import com.example.unitv.utils.ContentCache;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.ui.PinResultHandler;
import app.ui.StallRecovery;
import app.ui.StreamQuality;

/**
 * Plays the live channel of the "stream_id" extra from the saved server and login. An adult channel
 * asks for the PIN first (PinResultHandler); buffering past stallThresholdMs tries another quality of
 * the same channel (StallRecovery mode 0), and a player error prepares and plays again (mode 1).
 */
public class PlayerActivity extends AppCompatActivity {

    public ExoPlayer player;
    public LiveStream currentStream;
    public String currentChannelName = "";
    /**
     * Empty until built; openChannel resets it, so another channel's variants never carry over.
     */
    public Map<StreamQuality, LiveStream> qualityVariants = Collections.emptyMap();
    /**
     * Set when a stall check is queued; nothing in this class sets it back to false.
     */
    public boolean stallCheckPending;
    /**
     * Buffering that starts at time t is checked at t + 8000 ms, unless a check is already
     * pending.
     */
    public long stallThresholdMs = 8000L;
    public String logTag = "PlayerActivity";
    public String channelInfoTitle = "";
    public String channelInfoSubtitle = "";
    public String channelInfoDescription = "";
    public String channelInfoDetails = "";
    public String channelInfoExtra = "";
    public Object channelInfoData;
    public long channelInfoTimestamp;

    /**
     * Uses the main looper, so recovery runs on the thread that built the player.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressBar loadingView;
    private TextView channelInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        SurfaceView surface = new SurfaceView(this);
        loadingView = new ProgressBar(this);
        channelInfoView = new TextView(this);
        root.addView(surface);
        root.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(channelInfoView);
        setContentView(root);

        player = new ExoPlayer.Builder(this).build();
        player.setVideoSurfaceView(surface);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                setLoading(state == Player.STATE_BUFFERING);
                // The flag keeps repeated buffering from queuing more than one check at a time.
                if (state == Player.STATE_BUFFERING && !stallCheckPending) {
                    stallCheckPending = true;
                    handler.postDelayed(new StallRecovery(PlayerActivity.this, 0), stallThresholdMs);
                }
            }

            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                Log.w(logTag, "Erro no player: " + error.getMessage());
                // Posted rather than run inline, so recovery starts after the error callback
                // returns.
                handler.post(new StallRecovery(PlayerActivity.this, 1));
            }
        });

        // A missing extra gives -1; when no cached stream matches, the loop ends and the activity
        // finishes.
        int id = getIntent().getIntExtra("stream_id", -1);
        for (LiveStream stream : ContentCache.INSTANCE.getLiveStreams()) {
            if (stream.getStreamId() == id) {
                // A null isAdult does not equal "1", so such channels play without the PIN.
                if ("1".equals(stream.isAdult())) askPin(stream);
                else openChannel(stream);
                return;
            }
        }
        finish();
    }

    private void askPin(LiveStream stream) {
        if (player != null) player.pause();
        EditText input = new EditText(this);
        input.setId(android.R.id.edit);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        String pin = getSharedPreferences("UnitVPrefs", MODE_PRIVATE).getString("adult_pin", getString(R.string.default_pin));
        // Only the OK button reports, and it needs an exact, untrimmed match; closing the dialog
        // any other way calls no handler.
        PinResultHandler result = new PinResultHandler(this, stream, 0);
        new AlertDialog.Builder(this)
                .setTitle("PIN")
                .setView(input)
                .setPositiveButton("OK", (dialog, which) -> result.invoke(pin.equals(input.getText().toString())))
                .show();
    }

    public void openChannel(LiveStream stream) {
        currentStream = stream;
        // Set before anything reads it: the info text just below, and buildQualityVariants later.
        currentChannelName = stream.getName();
        qualityVariants = Collections.emptyMap();
        refreshChannelInfo();
        setLoading(true);
        startPlayback(stream);
    }

    public void startPlayback(LiveStream stream) {
        SharedPreferences prefs = getSharedPreferences("UnitVPrefs", MODE_PRIVATE);
        String base = prefs.getString("baseUrl", "");
        if (!base.endsWith("/")) base += "/";
        // The base gets one trailing slash, e.g. base X with user u, password p and stream 42
        // gives X/live/u/p/42.ts.
        String url = base + "live/" + prefs.getString("username", "") + "/" + prefs.getString("password", "")
                + "/" + stream.getStreamId() + ".ts";
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        player.play();
    }

    public void refreshChannelInfo() {
        channelInfoView.setText(channelInfoTitle.isEmpty() ? currentChannelName : channelInfoTitle);
    }

    public void setLoading(boolean on) {
        loadingView.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    /** The cached live streams whose names differ from the current channel's only by the quality mark. */
    public Map<StreamQuality, LiveStream> buildQualityVariants() {
        // EnumMap keeps its keys in StreamQuality order, and putIfAbsent keeps the first cached
        // stream for each quality. E.g. with the current channel SPORTS HD, the cached SPORTS SD,
        // Sports fhd and SPORTS HD give SD, HD and FHD, and the current channel is among them.
        Map<StreamQuality, LiveStream> variants = new EnumMap<>(StreamQuality.class);
        String group = groupName(currentChannelName);
        for (LiveStream stream : ContentCache.INSTANCE.getLiveStreams()) {
            if (stream.getName() != null && groupName(stream.getName()).equals(group)) {
                variants.putIfAbsent(detectQuality(stream.getName()), stream);
            }
        }
        return variants;
    }

    /** The quality mark of a channel name (HEVC, FHD or HD as a word); SD when it has none. */
    public static StreamQuality detectQuality(String name) {
        List<String> words = Arrays.asList(words(name));
        // The checks run from HEVC down, so a name with both FHD and HEVC counts as HEVC; a word
        // like HDTV is not a mark.
        if (words.contains("HEVC")) return StreamQuality.HEVC;
        if (words.contains("FHD")) return StreamQuality.FHD;
        if (words.contains("HD")) return StreamQuality.HD;
        return StreamQuality.SD;
    }

    private static String[] words(String name) {
        // Locale.ROOT keeps upper-casing the same under every device locale; a null name reads as
        // NULL.
        return String.valueOf(name).toUpperCase(Locale.ROOT).trim().split("[^A-Z0-9]+");
    }

    private static String groupName(String name) {
        StringBuilder group = new StringBuilder();
        for (String word : words(name)) {
            // Marks are dropped wherever they stand, so HD Sports and sports fhd both give SPORTS
            // followed by a space.
            if (!Arrays.asList("SD", "HD", "FHD", "HEVC").contains(word)) group.append(word).append(' ');
        }
        return group.toString();
    }

    @Override
    protected void onDestroy() {
        // Pending recovery is removed first, so none of it runs against a released player.
        handler.removeCallbacksAndMessages(null);
        if (player != null) player.release();
        player = null;
        super.onDestroy();
    }
}
