/*
 * Shows a month grid of days filled from one JSON feed, and under the grid a summary of whichever
 * day is tapped. GetCalendar downloads the feed off the UI thread into three shared collections:
 * per-day course flags keyed by date string, holiday ranges and events. When it finishes, it posts
 * calendarUpdater, which copies the day keys into items and hands all three collections to the
 * adapter. The previous and next controls shift the shared month calendar and call
 * refreshCalendar, which rebuilds the adapter's days and reposts calendarUpdater without
 * downloading again. showResume reads the same collections to list the selected day's holidays,
 * courses and first matching event.
 */
package eu.dordalin.radio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridAgenda extends BaseActivity {

    /**
     * month is the displayed month; the same instance is given to the adapter at creation and is
     * changed in place by setNextMonth and setPreviousMonth. itemmonth starts as a copy of it.
     */
    public GregorianCalendar month, itemmonth;// calendar instances.

    public CalendarAdapter adapter;// adapter instance
    /**
     * Created on the UI thread in onCreate, so runnables posted to it, such as calendarUpdater,
     * run on the UI thread.
     */
    public Handler handler;// for grabbing some event values for showing the dot
    // marker.
    public ArrayList<String> items; // container to store calendar items which
    // needs showing the event marker
    private Locale mylocal;
    /**
     * Shared by GetCalendar and calendarUpdater; each replaces it with a new dialog before showing
     * it.
     */
    private ProgressDialog pDialog;

    /**
     * Keyed by the feed's "date" string, so a later day with the same date replaces the earlier
     * one; grid dates must match these keys exactly to be found.
     */
    private HashMap<String, ItemJour> ItemHash = new HashMap<>();
    /**
     * Kept in feed order; is_hollidays returns the name of the first range that contains a date.
     */
    private ArrayList<ItemVacances> HashVacances = new ArrayList<>();
    /**
     * Kept in feed order; is_facebook_events returns the first event whose start day matches.
     */
    private ArrayList<ItemAgenda> agendaList = new ArrayList<>();
    /**
     * Date last shown by showResume; the summary click listener reads it at click time, so it
     * always follows the latest selected day rather than the day it was created for.
     */
    private String AFF_Day_DETAILS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_agenda);
        // The user's locale is saved before the process default is forced to US. Display text
        // passes mylocal explicitly, while parsers relying on Locale.getDefault(), as in
        // ItemAgenda and ItemVacances, then run under US.
        mylocal = Locale.getDefault();
        Locale.setDefault(Locale.US);
        month = (GregorianCalendar) GregorianCalendar.getInstance();
        itemmonth = (GregorianCalendar) month.clone();
        items = new ArrayList<>();
        adapter = new CalendarAdapter(this, month);
        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(adapter);
        handler = new Handler();
        // Started before the listeners are set; its onPostExecute posts calendarUpdater once the
        // collections are filled.
        new GetCalendar().execute();
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(new SimpleDateFormat("MMMM yyyy",mylocal).format(month.getTime()));
        RelativeLayout previous =  (RelativeLayout) findViewById(R.id.previous);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPreviousMonth();
                refreshCalendar();
            }
        });

        RelativeLayout next =  (RelativeLayout) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNextMonth();
                refreshCalendar();

            }
        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                ((CalendarAdapter) parent.getAdapter()).setSelected(v);
                // dayString is a static list on CalendarAdapter indexed by grid position, holding
                // dates such as 2012-12-02.
                String selectedGridDate = CalendarAdapter.dayString
                        .get(position);
                String[] separatedTime = selectedGridDate.split("-");
                String gridvalueString = separatedTime[2].replaceFirst("^0*",
                        "");// taking last part of date. ie; 2 from 2012-12-02.
                // After stripping leading zeros, "02" becomes "2" and parses to 2.
                int gridvalue = Integer.parseInt(gridvalueString);
                // navigate to next or previous month on clicking offdays.
                if ((gridvalue > 10) && (position < 8)) {
                    setPreviousMonth();
                    refreshCalendar();
                } else if ((gridvalue < 7) && (position > 28)) {
                    setNextMonth();
                    refreshCalendar();
                }
                ((CalendarAdapter) parent.getAdapter()).setSelected(v);


                // The full date string is passed, so the summary is right even after the month was
                // switched just above.
                showResume(selectedGridDate);

            }
        });


    }

    /**
     * In December the year goes up and the month is set to January, with the day forced to 7 so
     * that the day of month can never overflow. Otherwise the month goes up by one, the day of month
     * kept within the new month's length.
     */
    protected void setNextMonth() {
        if (month.get(GregorianCalendar.MONTH) == month
                .getActualMaximum(GregorianCalendar.MONTH)) {
            month.set((month.get(GregorianCalendar.YEAR) + 1),
                    month.getActualMinimum(GregorianCalendar.MONTH), 7);
        } else {
            month.add(GregorianCalendar.MONTH, 1);
        }

    }

    /**
     * Mirrors setNextMonth: in January it moves to December of the previous year with the day set
     * to 7. Otherwise add(-1) keeps the day within the shorter month, so March 31 becomes the last
     * day of February.
     */
    protected void setPreviousMonth() {
        if (month.get(GregorianCalendar.MONTH) == month
                .getActualMinimum(GregorianCalendar.MONTH)) {
            month.set((month.get(GregorianCalendar.YEAR) - 1),
                    month.getActualMaximum(GregorianCalendar.MONTH), 7);
        } else {
            month.add(GregorianCalendar.MONTH, -1);
        }

    }

    protected void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();

    }

    /**
     * Parses yyyy-MM-dd and formats it as a long date in the saved user locale. Input under 4
     * characters gives "", and text that does not parse is returned unchanged.
     */
    private String getDateformat(String tmp){
        if(tmp.length() < 4) return "";

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", mylocal);
        Date dateRes = null;
        try {
             dateRes = format.parse(tmp);
        } catch (Exception e) {

        }
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG,mylocal);
        if(dateRes == null) return tmp;
        else return dateFormat.format(dateRes);
    }

    /**
     * Builds one full-width, wrap-height text row for the summary list.
     */
    protected TextView getTextViewCours(String txt, int color){
        TextView item = new TextView(this);
        item.setText(txt);
        item.setTextColor(color);
        item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }

    private String is_hollidays(String strDate){

        Iterator it = HashVacances.iterator();
        while (it.hasNext()) {
            ItemVacances elem = (ItemVacances) it.next();
            if(elem.isVacances(strDate))return elem.GetName();
        }
        return null;
    }

    /**
     * Returns the first event whose start day equals strDate, or null; an event whose start_time_s
     * is not numeric throws here.
     */
    private ItemAgenda is_facebook_events(String strDate){

        Iterator it = agendaList.iterator();
        while (it.hasNext()) {
            ItemAgenda elem = (ItemAgenda) it.next();
            if(elem.isvaliddays(strDate))return elem;
        }
        return null;
    }

    /**
     * Clears the summary, then adds the date header and any holiday lines. Only when the date is
     * in items does it add course lines and the event card.
     */
    protected void showResume(String strDate){
        LinearLayout ll = (LinearLayout)  findViewById(R.id.List_resume);
        ll.setPadding(0,0,0,0);
        ll.removeAllViews();

         TextView item = getTextViewCours(getDateformat(strDate),Color.WHITE);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        ll.addView(item);
        String hollidays = is_hollidays(strDate);
        if(hollidays != null){
              item = getTextViewCours(getString(R.string.VacancesScolaire),getColorWrapper(getBaseContext(), R.color.calendar_Vacances ));
            ll.addView(item);
              item = getTextViewCours(hollidays,getColorWrapper(getBaseContext(), R.color.calendar_Vacances));
            ll.addView(item);
        }

        // Stored before the listener below is attached, so a click reads the date that is now
        // displayed.
        AFF_Day_DETAILS = strDate;
        ItemJour jour;
         // items is filled only by calendarUpdater, so before the feed arrives only the header and
         // holidays appear. A day with an event but no ItemHash entry shows no event card.
         if(items.contains(strDate)) {
            jour = ItemHash.get(strDate);
             // The flags are unboxed here; GetCalendar sets all six through getBoolean for every
             // stored day.
             if (jour.getCours_debutant()) {
                item = getTextViewCours(getString(R.string.CoursDebutant),getColorWrapper(getBaseContext(), R.color.calendar_cours_debutant));
                ll.addView(item);
            }
            if (jour.getCours_avance()) {
                item = getTextViewCours(getString(R.string.CoursAvance),getColorWrapper(getBaseContext(), R.color.calendar_cours_avance));
                ll.addView(item);
            }
            if (jour.getCours_espagnol()) {
                item = getTextViewCours(getString(R.string.CoursEspagnol),getColorWrapper(getBaseContext(), R.color.calendar_cours_espagnol));
                ll.addView(item);

            }
            if (jour.getPratique()) {
                item = getTextViewCours(getString(R.string.CoursPratique),getColorWrapper(getBaseContext(), R.color.calendar_pratique));
                ll.addView(item);
            }
            if (jour.getTechnique_femme()) {
                item = getTextViewCours(getString(R.string.CoursTechniqueFemme),getColorWrapper(getBaseContext(), R.color.calendar_technique_femme));
                ll.addView(item);
            }
            if (jour.getCours_mixte()) {
                item = getTextViewCours(getString(R.string.CoursMixte),getColorWrapper(getBaseContext(), R.color.calendar_cours_mixte));
                ll.addView(item);
            }

             // Any exception while looking up or building the event card is swallowed, leaving the
             // summary without the card.
             try{
                 ItemAgenda Agenda = is_facebook_events(strDate);
                 if(Agenda != null) {
                     final LayoutInflater layoutInflater = getLayoutInflater();
                     View view = layoutInflater.inflate(R.layout.list_agenda, ll, false);
                     TextView title = (TextView) view.findViewById(R.id.title);
                     TextView lieu = (TextView) view.findViewById(R.id.lieu);
                     ImageView thumbNail = (ImageView) view.findViewById(R.id.thumbImage);
                     title.setText(Agenda.getName());
                     lieu.setText(Agenda.getLocation());
                     if (thumbNail != null && Agenda.getPic_big() != null) {
                         Picasso.get().load(Agenda.getPic_big()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(thumbNail);

                     }
                     // The listener is on the whole summary layout, not the card, and
                     // removeAllViews does not remove it. A click looks up the event for
                     // AFF_Day_DETAILS again and starts nothing when there is none.
                     ll.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View view) {
                             final Intent intent = new Intent(GridAgenda.this, SingleAgenda.class);
                             ItemAgenda AgendaN = is_facebook_events(AFF_Day_DETAILS);
                             if (AgendaN != null) {
                                 intent.putExtra("start_time", AgendaN.getStart_time());
                                 intent.putExtra("start_date", AgendaN.getStart_date());
                                 intent.putExtra("start_time_s", AgendaN.getStart_time_s());
                                 intent.putExtra("end_time_s", AgendaN.getEnd_time_s());
                                 intent.putExtra("end_time", AgendaN.getEnd_time());
                                 intent.putExtra("pic_big", AgendaN.getPic_big());
                                 intent.putExtra("eid", AgendaN.getEid());
                                 intent.putExtra("name", AgendaN.getName());
                                 intent.putExtra("description", AgendaN.getDescription());
                                 intent.putExtra("location", AgendaN.getLocation());
                                 intent.putExtra("url", AgendaN.getUrl());
                                 startActivity(intent);
                             }
                         }
                     });
                     // Added last, so the card appears below the course lines.
                     ll.addView(view);
                 }
             }catch (Exception e){
             }

        }

    }

    /**
     * Asks the adapter to rebuild its days for the changed month, then posts calendarUpdater to
     * resend the cached collections; nothing is downloaded.
     */
    public void refreshCalendar() {
        TextView title = (TextView) findViewById(R.id.title);

        adapter.refreshDays();
        adapter.notifyDataSetChanged();
        handler.post(calendarUpdater); // generate some calendar items

        title.setText(new SimpleDateFormat("MMMM yyyy",mylocal).format(month.getTime()));
     }

    /**
     * Runs on the UI thread through handler. It rebuilds items from the ItemHash keys, in the
     * map's unspecified order, and pushes all four collections to the adapter before notifying it.
     */
    public Runnable calendarUpdater = new Runnable() {

        @Override
        public void run() {


            // The dialog is shown and dismissed within this same run on the UI thread.
            pDialog = new ProgressDialog(GridAgenda.this);
            pDialog.setMessage(getString(R.string.MessageWait));
            pDialog.setCancelable(false);
            pDialog.show();

            items.clear();

            for (Map.Entry<String, ItemJour> entry : ItemHash.entrySet()) {
                itemmonth.add(GregorianCalendar.DATE, 1);
                String strDate = entry.getKey();
                items.add(strDate);
            }

            adapter.setItems(items);
            adapter.setHashItems(ItemHash);
            adapter.setHashVacances(HashVacances);
            adapter.setHashFB(agendaList);
            adapter.notifyDataSetChanged();

            if (pDialog.isShowing())
                pDialog.dismiss();
        }
    };


    /**
     * onPreExecute clears the collections on the UI thread, doInBackground fills them on a worker
     * thread, and onPostExecute posts calendarUpdater to hand them to the adapter.
     */
    private class GetCalendar extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(GridAgenda.this);
            pDialog.setMessage(getString(R.string.MessageWait));
            pDialog.setCancelable(false);
            pDialog.show();
            // Cleared before the fetch so that running the task again does not duplicate holidays
            // or events.
            ItemHash.clear();
            HashVacances.clear();
            agendaList.clear();


        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(getString(R.string.urlCalendar));

            // makeServiceCall returns null when the request failed in any way.
            if (jsonStr != null) {
                try {
                    // The three arrays are read in order. A missing key or wrong type throws
                    // JSONException and stops the rest, so the collections can stay partly filled,
                    // for example with days loaded but no holidays.
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    JSONArray agendaJson = jsonObj.getJSONArray("calendar");

                    // looping through all calendar days
                    for (int i = 0; i < agendaJson.length(); i++) {

                        JSONObject c = agendaJson.getJSONObject(i);
                        ItemJour A = new ItemJour();
                        A.setCours_avance(c.getBoolean("cours_avance"));
                        A.setCours_debutant(c.getBoolean("cours_debutant"));
                        A.setCours_mixte(c.getBoolean("cours_mixte"));
                        A.setCours_espagnol(c.getBoolean("cours_espagnol"));
                        A.setPratique(c.getBoolean("pratique"));
                        A.setTechnique_femme(c.getBoolean("technique_femme"));
                        A.setDate(c.getString("date"));
                        // The date string becomes the map key used by items and showResume.
                        ItemHash.put(A.getDate(), A);
                    }
                            // Getting JSON Array node
                    agendaJson = jsonObj.getJSONArray("vacances");
                    for (int i = 0; i < agendaJson.length(); i++) {
                        JSONObject c = agendaJson.getJSONObject(i);

                        ItemVacances A = new ItemVacances();
                        A.setDebut(c.getString("debut"));
                        A.setFin(c.getString("fin"));
                        A.setName(c.getString("nom"));
                        HashVacances.add(A);
                    }
                    agendaJson = jsonObj.getJSONArray("agenda");
                    for (int i = 0; i < agendaJson.length(); i++) {
                        JSONObject c = agendaJson.getJSONObject(i);

                        ItemAgenda A = new ItemAgenda();
                        A.setLocation(c.getString("location"));
                        A.setDescription(c.getString("description"));
                        A.setName(c.getString("name"));
                        A.setUrl(c.getString("lien"));
                        A.setStart_date(c.getString("start_date"));
                        A.setStart_time(c.getString("start_time"));
                        A.setEnd_time(c.getString("end_time"));
                        A.setStart_time_s(c.getString("start_time_ss"));
                        A.setEnd_time_s(c.getString("end_time_ss"));
                        A.setPic_big(c.getString("pic_big"));
                        A.setEid(c.getString("eid"));
                        agendaList.add(A);


                    }

                } catch (final JSONException e) {
                    // Toasts are posted to the UI thread because doInBackground runs off it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "2131558407" + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });

                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                R.string.JSONErreurRecup, Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
            // Posted after the dismiss; calendarUpdater shows and dismisses its own dialog.
            handler.post(calendarUpdater); // generate some calendar items


        }
    }
}
