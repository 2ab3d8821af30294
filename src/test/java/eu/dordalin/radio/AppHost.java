/*
 * The host's part that Android does and Robolectric does not, for the start and the tests: the
 * manifest's provider, the binder that bindService hands over, a stream that the simulated
 * MediaPlayer can play; and a wait for the app's AsyncTasks.
 */
package eu.dordalin.radio;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import eu.dordalin.radio.player.RadioService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

final class AppHost {

    static void prepare(Application app) {
        app.getContentResolver().acquireContentProviderClient("eu.dordalin.radio.com.squareup.picasso").close();
        Intent service = new Intent(app, RadioService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class),
                Robolectric.setupService(RadioService.class).onBind(service));
        // A live stream: an hour long, prepared in half a second.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3_600_000, 500));
    }

    /**
     * AsyncTasks run one after the other: once a last one is done, all before it are, and idling
     * the main looper runs their onPostExecute.
     */
    static void finishTasks() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        }.execute().get(10, SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
