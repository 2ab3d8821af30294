/*
 * Bound service that holds the stream's MediaPlayer. Every change of state is posted on the
 * default EventBus as a PlaybackStatus string.
 */
package eu.dordalin.radio.player;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * The service is its own listener for preparation, errors and completion, so every outcome reaches
 * setStatus.
 */
public class RadioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    /**
     * RadioManager casts the binder to this class, which works only within the same process.
     */
    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private MediaPlayer mediaPlayer;
    /**
     * Starts idle and changes only through setStatus, so each change is also posted.
     */
    private String status = PlaybackStatus.IDLE;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean isPlaying() {
        return PlaybackStatus.PLAYING.equals(status);
    }

    /**
     * Stops the stream while it plays or loads, else starts streamUrl.
     */
    public void playOrPause(String streamUrl) {
        // A call during LOADING stops too, so a second tap cancels a stream that is still
        // preparing.
        if (isPlaying() || PlaybackStatus.LOADING.equals(status)) {
            stop();
        } else {
            play(streamUrl);
        }
    }

    private void play(String streamUrl) {
        // One player is made on first play and reused; reset below clears the previous stream.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
        }
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(streamUrl);
            mediaPlayer.prepareAsync();
            // LOADING is posted only after prepareAsync was accepted; onPrepared later moves to
            // PLAYING.
            setStatus(PlaybackStatus.LOADING);
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            setStatus(PlaybackStatus.ERROR);
        }
    }

    // reset is allowed in every state, preparing included, where stop is not.
    private void stop() {
        // stop is reached only from PLAYING or LOADING, which are set only after play has created
        // the player.
        mediaPlayer.reset();
        setStatus(PlaybackStatus.STOPPED);
    }

    private void setStatus(String status) {
        this.status = status;
        EventBus.getDefault().post(status);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setStatus(PlaybackStatus.PLAYING);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Reset lets the next play reuse the player. Returning true marks the error as handled, so
        // MediaPlayer does not also call onCompletion.
        mp.reset();
        setStatus(PlaybackStatus.ERROR);
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setStatus(PlaybackStatus.STOPPED);
    }

    @Override
    public void onDestroy() {
        // The player exists only if play ever ran.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
