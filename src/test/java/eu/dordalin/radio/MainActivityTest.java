/*
 * Robolectric tests of the radio screen, each driving MainActivity against LocalServer, whose
 * bodies decide what the song poll and the store version check receive. setUp starts the server
 * and records every simulated MediaPlayer; start() then builds the activity with network access
 * granted. Time moves only when a test advances the main looper's fake clock, so poll delays and
 * player preparation are checked to the millisecond. Request counts on the server show how often
 * each endpoint was hit.
 */
package eu.dordalin.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Filled in creation order by the create listener, so players.get(0) is the first MediaPlayer
     * the activity makes.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        AppHost.prepare(app);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        // The controller stays null if a test fails before building the activity; otherwise the
        // activity is run down to destroy before the server stops.
        if (controller != null) controller.pause().stop().destroy();
        LocalServer.stop();
    }

    private void start() throws Exception {
        // Granted before the activity is built, so it has no permission to ask for; the first test
        // checks that none was requested.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        AppHost.finishTasks();
    }

    /**
     * Plain concatenation without escaping; callmeback goes in raw, so a test can pass a number
     * such as 15000 or a quoted string such as "\"bientôt\"" to get a non-numeric value.
     */
    private static String track(String title, String artists, String starttime, String callmeback) {
        return "{\"track\":{\"title\":\"" + title + "\",\"artists\":\"" + artists + "\",\"starttime\":\""
                + starttime + "\",\"callmeback\":" + callmeback + "}}";
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int icon() {
        ImageButton trigger = activity.findViewById(R.id.playTrigger);
        // Returns the resource id the trigger's current drawable was created from, so tests can
        // compare it with R.drawable ids.
        return shadowOf(trigger.getDrawable()).getCreatedFromResId();
    }

    private void idleFor(long millis) throws Exception {
        // Advances the fake clock, running every main-looper message due within that time, then
        // calls AppHost.finishTasks before the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppHost.finishTasks();
    }

    @Test
    public void radioScreenBindsThePlayerAndStartsPollingAndTheUpdateCheck() throws Exception {
        start();
        assertNotNull(activity.findViewById(R.id.playTrigger));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // Building the screen makes exactly one request to each endpoint.
        assertEquals(1, LocalServer.count("/currentsong"));
        assertEquals(1, LocalServer.count("/store/version"));
        // the store did not answer: no dialog
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // paused and resumed behind a dialog: one poll now, then still one chain
        controller.pause().resume();
        idleFor(10_000);
        // One poll at start, one on resume and one more within the 10 s gives 3; a second polling
        // chain would push the count higher.
        assertEquals(3, LocalServer.count("/currentsong"));
    }

    @Test
    public void networkPermissionIsAskedOnlyWhenNotGranted() {
        // With INTERNET denied, setup must request it; the first requested permission is checked.
        shadowOf(app).denyPermissions(android.Manifest.permission.INTERNET);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(android.Manifest.permission.INTERNET,
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void songOnAirShowsTitleArtistsAndStartTime() throws Exception {
        LocalServer.bodies.put("/currentsong", track("Nuit de Bal", "Orchestre du Rhône", "2026-12-18 12:04:05.0", "60000"));
        start();
        assertEquals("Nuit de Bal", text(R.id.currenttitle));
        assertEquals("Orchestre du Rhône", text(R.id.currentartists));
        // Built with the default locale's LONG date and MEDIUM time format, so the check holds on
        // any machine; the ".0" fraction of the starttime is left out of the parsed string.
        String expected = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM)
                .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-18 12:04:05"));
        assertEquals(expected, text(R.id.currentdateofdiff));
    }

    @Test
    public void advertTrackShowsPubTitreAndNoArtist() throws Exception {
        LocalServer.bodies.put("/currentsong", track("Advert:TargetSpot", "TargetSpot", "2026-12-18 15:04:05.0", "30000"));
        start();
        assertEquals(activity.getString(R.string.pubTitre), text(R.id.currenttitle));
        // The advert's artists field is not shown; the view is left empty.
        assertEquals("", text(R.id.currentartists));
    }

    @Test
    public void nextPollWaitsTheServersCallmebackAndABadValueKeepsTenSeconds() throws Exception {
        LocalServer.bodies.put("/currentsong", track("A", "B", "2026-12-18 15:04:05.0", "15000"));
        start();
        // the first delay is 2000 ms; the reply's 15000 ms counts from the next run on
        idleFor(2000);
        // Start gave 1, the 2000 ms delay gives 2; 14900 ms more stays at 2, and the next 100 ms
        // completes the 15000 ms wait and gives 3.
        assertEquals(2, LocalServer.count("/currentsong"));
        idleFor(14_900);
        assertEquals(2, LocalServer.count("/currentsong"));
        idleFor(100);
        assertEquals(3, LocalServer.count("/currentsong"));

        // A quoted word where a number of milliseconds is expected.
        LocalServer.bodies.put("/currentsong", track("A", "B", "2026-12-18 15:04:05.0", "\"bientôt\""));
        idleFor(15_000);
        // Read straight from the activity's field after the next poll has parsed that reply.
        assertEquals(10_000, activity.CurrentSongDelay);
    }

    @Test
    public void failedFetchAndBadJsonToast() throws Exception {
        start();
        // No body is set for /currentsong, so the server answers 404 and the title stays empty.
        assertEquals(activity.getString(R.string.JSONErreurRecup), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.currenttitle));

        // The track object has no fields at all.
        LocalServer.bodies.put("/currentsong", "{\"track\":{}}");
        idleFor(10_000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("2131558407"));
    }

    @Test
    public void playTriggerPlaysTheStreamThenStopsIt() throws Exception {
        List<DataSource> sources = new ArrayList<>();
        // Records each data source the player is given and answers with a one-hour duration and a
        // 500 ms preparation delay, which is why the tests idle 600 ms before expecting playback.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            sources.add(dataSource);
            return new ShadowMediaPlayer.MediaInfo(3_600_000, 500);
        });
        start();
        activity.findViewById(R.id.playTrigger).performClick();
        // Right after the click the player is still preparing.
        assertEquals(R.drawable.ic_play_loading, icon());
        assertEquals(DataSource.toDataSource(activity.getString(R.string.UrlRadio)), sources.get(0));
        idleFor(600);
        assertEquals(R.drawable.ic_pause_black, icon());
        assertTrue(players.get(0).isReallyPlaying());

        activity.findViewById(R.id.playTrigger).performClick();
        // Runs pending main-looper messages without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_play_arrow_black, icon());
        assertFalse(players.get(0).isReallyPlaying());
    }

    @Test
    public void playerErrorToastsNoStream() throws Exception {
        start();
        activity.findViewById(R.id.playTrigger).performClick();
        idleFor(600);
        // Fires the player's error listener as if the stream server had died.
        players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals(activity.getString(R.string.no_stream), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheSongInAChooser() throws Exception {
        LocalServer.bodies.put("/currentsong", track("Nuit de Bal", "Orchestre du Rhône", "2026-12-18 15:04:05.0", "60000"));
        start();
        ArrayList<View> share = new ArrayList<>();
        // The share control is found by its text, not by an id.
        activity.getWindow().getDecorView().findViewsWithText(share, activity.getString(R.string.share), View.FIND_VIEWS_WITH_TEXT);
        share.get(0).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_song), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The expected text is the share_song_txt template with SONG and ARTIST replaced by the
        // values served.
        assertEquals(activity.getString(R.string.share_song_txt).replace("SONG", "Nuit de Bal")
                .replace("ARTIST", "Orchestre du Rhône"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backAsksFirstNoKeepsTheScreenYesStopsAndCloses() throws Exception {
        start();
        activity.findViewById(R.id.playTrigger).performClick();
        idleFor(600);

        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.quit_confirm), shadowOf(dialog).getMessage().toString());
        // Not cancelable, so only its buttons close it.
        assertFalse(shadowOf(dialog).isCancelable());
        // The negative button closes the dialog and leaves the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(players.get(0).isReallyPlaying());
        // Taken after closing, so no poll may follow: 20 s covers two of the 10 s poll delays.
        int polls = LocalServer.count("/currentsong");
        idleFor(20_000);
        assertEquals(polls, LocalServer.count("/currentsong"));
    }

    @Test
    public void newerPublishedVersionOffersTheStorePage() throws Exception {
        LocalServer.bodies.put("/store/version", "9.9");
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The served version is filled into the update_message string.
        assertEquals(activity.getString(R.string.update_message, "9.9"), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the store page by a market URI carrying the package name.
        assertEquals("market://details?id=eu.dordalin.radio",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        // Serves the app's own versionName, so the published and installed versions are equal.
        LocalServer.bodies.put("/store/version",
                app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
        start();
        // Still a single request; equal versions show no dialog.
        assertEquals(1, LocalServer.count("/store/version"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
