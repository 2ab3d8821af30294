/*
 * Shows one agenda entry from Intent extras: name, start and end text, description, location, and
 * a picture loaded with Picasso that uses the placeholder drawable while loading and on error.
 * Three click handlers reuse what onCreate displayed. One builds a calendar insert Intent, one
 * opens the stored url through getFacebookIntent, and one opens a maps search for the location.
 */
package eu.dordalin.radio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class SingleAgenda extends BaseActivity {
    /**
     * UrlFb holds the "url" extra; dateStart and dateEnd keep raw epoch-second strings from the
     * extras for onAddEventClicked.
     */
    String UrlFb, dateStart, dateEnd;
    ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.singleagendaview);
        Intent intent = getIntent();
        TextView name = (TextView) findViewById(R.id.agenda_name);
        TextView start = (TextView) findViewById(R.id.agenda_Start_Time);
        TextView end = (TextView) findViewById(R.id.agenda_End_Time);
        TextView description = (TextView) findViewById(R.id.agenda_description);
        TextView lieu = (TextView) findViewById(R.id.agenda_lieu);
        name.setText(intent.getStringExtra("name"));
        start.setText(getString(R.string.dateFrom) +" "+intent.getStringExtra("start_date"));
        end.setText(getString(R.string.dateTo) + " " + intent.getStringExtra("end_time"));
        dateStart = intent.getStringExtra("start_time_s");
        dateEnd = intent.getStringExtra("end_time_s");
        description.setText(intent.getStringExtra("description"));
        lieu.setText(intent.getStringExtra("location"));
        UrlFb = intent.getStringExtra("url");
        imageView = (ImageView) findViewById(R.id.agenda_image);
        Picasso.get().load(intent.getStringExtra("pic_big"))
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(imageView);
    }

    public void onAddEventClicked(View v) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.android.cursor.item/event");

        // Title, description and location are read back from the views, so the calendar entry
        // matches what the screen shows.
        TextView name = (TextView) findViewById(R.id.agenda_name);
        TextView description = (TextView) findViewById(R.id.agenda_description);
        TextView lieu = (TextView) findViewById(R.id.agenda_lieu);

        // parseInt throws NumberFormatException on a null or non-numeric value. Example: "3600"
        // becomes 3600000 ms.
        long startTime = Integer.parseInt(dateStart);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime * 1000L); // *1000 is to convert seconds to milliseconds
        long endTime = Integer.parseInt(dateEnd);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime * 1000L); // *1000 is to convert seconds to milliseconds

        intent.putExtra(CalendarContract.Events.TITLE, name.getText());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, description.getText());
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, lieu.getText());
        // The event is marked private and busy with an alarm, and the reminder extra asks for 60
        // minutes.
        intent.putExtra(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PRIVATE);
        intent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        intent.putExtra(CalendarContract.Events.HAS_ALARM, true);
        intent.putExtra(CalendarContract.Reminders.MINUTES, 60);

        startActivity(intent);
    }

    public void FacebookOpenClick(View v){
        startActivity(getFacebookIntent(UrlFb));
    }

    public void MapsOpen(View v){
        TextView lieu = (TextView) findViewById(R.id.agenda_lieu);
        // The location text from the view is appended, URL-encoded, as the q query value of the maps URL.
        String map = "http://maps.google.co.in/maps?q=" + Uri.encode(lieu.getText().toString());
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(map));
        startActivity(intent);
    }

}
