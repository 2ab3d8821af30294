/*
 * Main screen of the radio player: a play/pause button drives RadioManager, and a repeating
 * Handler task polls a current-song JSON API and shows the title, artists and start time.
 * runnableCodeSong starts in onResume, launches a GetCurrentSongs AsyncTask each cycle and
 * reschedules itself with CurrentSongDelay, which each finished task replaces with the server's
 * callmeback value. Playback status arrives as String events on the default EventBus, which is
 * registered between onStart and onStop, and sets the button icon. RadioManager is bound in
 * onResume and unbound in onDestroy, and leaving through the back confirmation stops playback
 * first.
 */
package eu.dordalin.radio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.dordalin.radio.player.PlaybackStatus;
import eu.dordalin.radio.player.RadioManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    @BindView(R.id.playTrigger) ImageButton trigger;
    RadioManager radioManager;
    private String streamURL;
    /**
     * Poll period in milliseconds; it starts at 2000, and each finished GetCurrentSongs overwrites
     * it, so after the first reply the server sets the refresh rate.
     */
    int CurrentSongDelay = 2000;
    /**
     * Built with the no-arg constructor, so it posts to the looper of the thread that creates the
     * activity; onStop, onDestroy and finish all remove runnableCodeSong from it.
     */
    Handler handlerCurrentSong = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        streamURL = getString(R.string.UrlRadio);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        radioManager = RadioManager.with(this);

        // The permission request runs on creation only when isNetworkAccessAllowed returns false.
        if (!isNetworkAccessAllowed()) {
            requestNetworkAccessPermission();
        }
        forceUpdate();

    }

    /**
     * Reads the installed versionName and passes it to ForceUpdateAsync; if the package lookup
     * throws, null is passed instead.
     */
    public void forceUpdate(){
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String currentVersion = packageInfo != null ? packageInfo.versionName : null;
        new ForceUpdateAsync(currentVersion, MainActivity.this).execute();
    }

    public void sharemessage(View v){
        TextView titre = (TextView) findViewById(R.id.currenttitle);
        TextView artist = (TextView) findViewById(R.id.currentartists);
        //Create the text message with a string
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Replaces the literal SONG and ARTIST placeholders in share_song_txt with the text the
        // title and artist views show, which is the last polled song.
        String s = getString(R.string.share_song_txt).replace("SONG", titre.getText()).replace("ARTIST", artist.getText());
        sendIntent.putExtra(Intent.EXTRA_TEXT, s);
        sendIntent.setType("text/plain");
        //Create Chooser
        Intent chooser = Intent.createChooser(sendIntent, getString(R.string.share_song));
        startActivity(chooser);
    }

    @Override public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override public void onStop() {
        EventBus.getDefault().unregister(this);
        // Stops polling while the activity is not visible; onResume posts the runnable again.
        handlerCurrentSong.removeCallbacks(runnableCodeSong);
        super.onStop();
    }

    @Override protected void onDestroy() {
        radioManager.unbind();
        handlerCurrentSong.removeCallbacks(runnableCodeSong);
        super.onDestroy();
    }

    @Override protected void onResume() {
        super.onResume();
        radioManager.bind();
        //on lance le 1 update
        handlerCurrentSong.removeCallbacks(runnableCodeSong);
        handlerCurrentSong.post(runnableCodeSong);
    }

    /**
     * Each run starts a new GetCurrentSongs and reschedules with CurrentSongDelay as it stands
     * now, before that task finishes, so a new callmeback value takes effect one cycle later.
     * Example: with 2000 ms and a reply of 15000, the second run comes 2000 ms after the first and
     * the third comes 15000 ms after the second.
     */
    private Runnable runnableCodeSong = new Runnable() {
        @Override
        public void run() {
            //la tache qui se lance tout le temps
            new GetCurrentSongs().execute();
            //relancement de l'update en fonction de l'offset
            handlerCurrentSong.postDelayed(this, CurrentSongDelay);
        }
    };

    @Override
    public void finish() {
        // playOrPause toggles, so it is called only while playing, and there it stops the stream;
        // finishAndRemoveTask then closes the activity and also removes its task.
        if(radioManager.isPlaying()) radioManager.playOrPause(streamURL);
        handlerCurrentSong.removeCallbacks(runnableCodeSong);
        super.finishAndRemoveTask();
    }
    //regarde les chansons :D

    private class GetCurrentSongs extends AsyncTask<Void, Void, Void> {
        /**
         * Results are written in doInBackground and read on the UI thread in onPostExecute; any
         * field the fetch or JSON does not supply stays null.
         */
        String Title;
        String artists;
        String SDate;
        String new_delai;
        Date timestamp;
        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(getString(R.string.currentSongAPI));
            // A null response from makeServiceCall counts as a failed fetch: it only shows a
            // toast, and the fields stay null.
            if (jsonStr != null) {
                try {
                    JSONObject jo = new JSONObject(jsonStr);
                    jo = jo.getJSONObject("track");//on va sur la chanson en cour
                    Title = jo.getString("title");
                    artists = jo.getString("artists");
                    // An advert entry gets the localized pubTitre title and an empty artist line.
                    if (Title.equals("Advert:TargetSpot")){
                        Title = getString(R.string.pubTitre);
                        artists = "";
                    }
                    SDate = jo.getString("starttime");
                    //parseur de date : on fait la conversion dynamique
                    SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:s.S", Locale.getDefault());
                    try {
                        timestamp = curFormater.parse(SDate);
                    } catch (Exception e) { timestamp = null; }
                    // callmeback is kept as a string; onPostExecute parses it into the next poll
                    // delay.
                    new_delai = jo.getString("callmeback"); //on optient le delais de mise a jour suivante
                } catch (final JSONException e) {
                    // Toasts must be shown on the UI thread, so the background method posts them
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "2131558407"+e.getMessage(),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                R.string.JSONErreurRecup,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs after every fetch, failed ones included, so null fields reach the views as they
            // are.
            TextView Ftitre = (TextView) findViewById(R.id.currenttitle);
            TextView Fartist = (TextView) findViewById(R.id.currentartists);
            TextView Fdate = (TextView) findViewById(R.id.currentdateofdiff);
            //on prend la chanson affiche la
            Ftitre.setText(Title);
            Fartist.setText(artists);
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
            //on rajoute la date
            if (timestamp == null) {
                Fdate.setText(SDate);
            } else {
                Fdate.setText(df.format(timestamp));
            }
            //puis on met a jour le prochain delais
            int delay = 10000;
            try {
                delay = Integer.parseInt(new_delai);
            } catch (NumberFormatException e) {
                //rien a faire :D
            }
            CurrentSongDelay = delay;
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so it closes only through Yes or No.
        builder.setCancelable(false);
        builder.setMessage(R.string.quit_confirm);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Calls the overridden finish, which stops playback and polling before closing.
                finish();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    @Subscribe
    public void onEvent(String event) {
        // Any status other than LOADING, ERROR or PLAYING, such as PAUSED or STOPPED, shows the
        // play icon; ERROR only shows a toast and leaves the icon unchanged.
        switch (event) {
            case PlaybackStatus.LOADING:
                trigger.setImageResource(R.drawable.ic_play_loading);
                break;
            case PlaybackStatus.ERROR:
                Toast.makeText(this, R.string.no_stream, Toast.LENGTH_SHORT).show();
                break;
            case PlaybackStatus.PLAYING:
                trigger.setImageResource(R.drawable.ic_pause_black);
                break;
            default:
                trigger.setImageResource(R.drawable.ic_play_arrow_black);

        }
    }

    @OnClick(R.id.playTrigger) public void onClicked() {
        // The icon is not set here; it changes only when onEvent receives the resulting status.
        radioManager.playOrPause(streamURL);
    }
}
