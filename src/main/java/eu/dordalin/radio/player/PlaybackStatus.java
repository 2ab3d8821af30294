/*
 * String constants name the player states; MainActivity.onEvent switches on them, and any value
 * other than LOADING, ERROR or PLAYING shows the play icon.
 */
package eu.dordalin.radio.player;

public class PlaybackStatus {

    public static final String IDLE = "PlaybackStatus_IDLE";
    public static final String LOADING = "PlaybackStatus_LOADING";
    public static final String STOPPED = "PlaybackStatus_STOPPED";
    public static final String PLAYING = "PlaybackStatus_PLAYING";
    public static final String PAUSED = "PlaybackStatus_PAUSED";
    public static final String ERROR = "PlaybackStatus_ERROR";
}
