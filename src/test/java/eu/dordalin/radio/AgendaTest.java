/*
 * Robolectric tests of the agenda. Each screen test puts a JSON feed at "/calendar" on
 * LocalServer, launches GridAgenda, and reads the month grid, the day's details list, or the
 * SingleAgenda page opened from those details; the last tests check ItemVacances and ItemAgenda
 * directly. setUp starts the server and prepares the host before any launch, and launch waits for
 * the app's AsyncTasks and idles the main looper before returning, so views hold their loaded data
 * when the asserts read them. Every launched controller is kept so tearDown can close it before
 * the server stops.
 */
package eu.dordalin.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class AgendaTest {

    /** The course day, the 10th of this month, has an event at noon; the 12th to the 14th are a holiday. */
    private final String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
    private final String courseDay = month + "-10";
    /**
     * Seconds since the epoch of noon on the course day in the default time zone, in the same form
     * as the feed's start_time_ss; the end is 10800 s, three hours, later.
     */
    private long eventStart;
    private final ArrayList<ActivityController<?>> controllers = new ArrayList<>();
    private GridAgenda agenda;

    @Before
    public void setUp() throws Exception {
        // The server must be up before the first launch, because opening GridAgenda fetches the
        // feed at once.
        LocalServer.start();
        AppHost.prepare(RuntimeEnvironment.getApplication());
        Calendar start = Calendar.getInstance();
        start.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(courseDay + " 12:00"));
        // Milliseconds are divided by 1000 because the feed carries seconds; the insert test
        // multiplies by 1000 again.
        eventStart = start.getTimeInMillis() / 1000;
    }

    @After
    public void tearDown() {
        // Every activity goes through pause, stop and destroy, so nothing from one test is still
        // running in the next.
        for (ActivityController<?> controller : controllers) controller.pause().stop().destroy();
        LocalServer.stop();
    }

    /**
     * The course day has two flags set, beginner and Spanish, so it gets two course marks. The
     * holiday runs from the 12th to the 14th. Only withAgenda adds the event. The event's text
     * dates are fixed to 10 December 2026 and the page's start line is expected from them, while
     * the seconds fields drive the grid mark and the calendar insert.
     */
    private String feed(boolean withAgenda) {
        return "{\"calendar\":[{\"date\":\"" + courseDay + "\",\"cours_debutant\":true,\"cours_avance\":false,"
                + "\"cours_mixte\":false,\"cours_espagnol\":true,\"pratique\":false,\"technique_femme\":false}],"
                + "\"vacances\":[{\"debut\":\"" + month + "-12\",\"fin\":\"" + month + "-14\",\"nom\":\"Vacances d'essai\"}]"
                + (withAgenda ? ",\"agenda\":[{\"eid\":\"7\",\"name\":\"Soirée\",\"description\":\"Bal\","
                + "\"location\":\"Salle des fêtes\",\"lien\":\"http://localhost:8080/event/7\","
                + "\"start_date\":\"10/12/2026 . 12:00:00\",\"start_time\":\"10/12/2026 . 12:00:00\","
                + "\"end_time\":\"10/12/2026 . 15:00:00\",\"start_time_ss\":\"" + eventStart + "\","
                + "\"end_time_ss\":\"" + (eventStart + 10800) + "\",\"pic_big\":\"http://localhost:8080/img/soiree.png\"}]" : "")
                + "}";
    }

    /**
     * setup takes the activity through create, start and resume. finishTasks then waits for the
     * queued AsyncTasks, and the 100 ms idle runs main-thread work posted with a delay.
     */
    private <T extends Activity> T launch(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        AppHost.finishTasks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controller.get();
    }

    /**
     * A null body registers nothing for "/calendar"; noAnswerToasts uses this for a feed that
     * never comes.
     */
    private void openAgenda(String body) throws Exception {
        if (body != null) LocalServer.bodies.put("/calendar", body);
        agenda = launch(GridAgenda.class, null);
    }

    private String title() {
        return ((TextView) agenda.findViewById(R.id.title)).getText().toString();
    }

    /**
     * The grid's child index is taken to be the date's index in the shared static day list.
     */
    private View cell(String date) {
        return ((GridView) agenda.findViewById(R.id.gridview)).getChildAt(CalendarAdapter.dayString.indexOf(date));
    }

    /**
     * The position doubles as the id, as CalendarAdapter.getItemId returns the position.
     */
    private void tap(int position) {
        GridView grid = agenda.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Texts are gathered depth-first in child order, so list indexes follow the layout's
     * top-to-bottom order.
     */
    private ArrayList<String> details() {
        ArrayList<String> texts = new ArrayList<>();
        collect(agenda.findViewById(R.id.List_resume), texts);
        return texts;
    }

    private static void collect(View view, ArrayList<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * Takes the first view whose text matches the string resource; if none matches, get(0) throws
     * and the test fails.
     */
    private static void click(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** The event's page as the agenda opens it: the course day tapped, then its details. */
    private SingleAgenda openEvent() throws Exception {
        // The event must be in the feed, or the details would have nothing to open.
        openAgenda(feed(true));
        tap(CalendarAdapter.dayString.indexOf(courseDay));
        agenda.findViewById(R.id.List_resume).performClick();
        Intent intent = shadowOf(agenda).getNextStartedActivity();
        // The started intent is checked for its target and then used to launch the page, so the
        // page gets exactly the extras the agenda put in.
        assertEquals(SingleAgenda.class.getName(), intent.getComponent().getClassName());
        return launch(SingleAgenda.class, intent);
    }

    private int marks(String date) {
        return ((LinearLayout) cell(date).findViewById(R.id.marks)).getChildCount();
    }

    @Test
    public void monthGridShowsTheMonthWithItsMarks() throws Exception {
        openAgenda(feed(true));
        // Opening the agenda must fetch the feed once, not once per redraw.
        assertEquals(1, LocalServer.count("/calendar"));
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.FRANCE).format(new Date()), title());
        // two courses and the event; a holiday; nothing
        assertEquals(3, marks(courseDay));
        View first = ((LinearLayout) cell(courseDay).findViewById(R.id.marks)).getChildAt(0);
        // The beginner course is expected first because CalendarAdapter adds course marks in a
        // fixed order, beginner first.
        assertEquals(agenda.getColor(R.color.calendar_cours_debutant), ((ColorDrawable) first.getBackground()).getColor());
        // The 14th is the holiday's last day, so an inclusive end still marks it; the 15th has no
        // entry at all.
        assertEquals(1, marks(month + "-14"));
        assertEquals(0, marks(month + "-15"));
    }

    @Test
    public void tappingADayListsItsDetails() throws Exception {
        openAgenda(feed(true));
        tap(CalendarAdapter.dayString.indexOf(courseDay));
        ArrayList<String> texts = details();
        // The first text is the tapped day as a long French date, e.g. "10 décembre 2026", before
        // the course labels and the event.
        assertEquals(java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG, Locale.FRANCE)
                .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(courseDay)), texts.get(0));
        assertEquals(agenda.getString(R.string.CoursDebutant), texts.get(1));
        assertEquals(agenda.getString(R.string.CoursEspagnol), texts.get(2));
        assertEquals("Soirée", texts.get(3));
        assertEquals("Salle des fêtes", texts.get(4));
        // Five texts: the date, two courses, the event's name and its place.
        assertEquals(5, texts.size());
        ImageView picture = agenda.findViewById(R.id.thumbImage);
        assertEquals(R.drawable.placeholder, shadowOf(picture.getDrawable()).getCreatedFromResId());

        // A holiday day lists the date, the holiday label and the holiday's name, three texts in
        // all.
        tap(CalendarAdapter.dayString.indexOf(month + "-12"));
        texts = details();
        assertEquals(agenda.getString(R.string.VacancesScolaire), texts.get(1));
        assertEquals("Vacances d'essai", texts.get(2));
        assertEquals(3, texts.size());
    }

    @Test
    public void tappingTheDetailsOpensTheEventsPage() throws Exception {
        SingleAgenda page = openEvent();
        Intent intent = page.getIntent();
        assertEquals("Soirée", ((TextView) page.findViewById(R.id.agenda_name)).getText().toString());
        // Local time, to match how the page formats the fixed start text of the feed.
        Date noon = new GregorianCalendar(2026, Calendar.DECEMBER, 10, 12, 0).getTime();
        assertEquals(page.getString(R.string.dateFrom) + " " + java.text.DateFormat.getDateTimeInstance(
                java.text.DateFormat.LONG, java.text.DateFormat.MEDIUM).format(noon),
                ((TextView) page.findViewById(R.id.agenda_Start_Time)).getText().toString());
        // The end line is expected to be the end_time extra exactly as passed, with no
        // reformatting.
        assertEquals(page.getString(R.string.dateTo) + " " + intent.getStringExtra("end_time"),
                ((TextView) page.findViewById(R.id.agenda_End_Time)).getText().toString());
        assertEquals("Bal", ((TextView) page.findViewById(R.id.agenda_description)).getText().toString());
        assertEquals("Salle des fêtes", ((TextView) page.findViewById(R.id.agenda_lieu)).getText().toString());
        ImageView picture = page.findViewById(R.id.agenda_image);
        assertEquals(R.drawable.placeholder, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addToCalendarInsertsTheEvent() throws Exception {
        SingleAgenda page = openEvent();
        click(page, R.string.add_calendar);
        Intent insert = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("vnd.android.cursor.item/event", insert.getType());
        // The insert expects milliseconds, so both bounds are the feed's seconds times 1000.
        assertEquals(eventStart * 1000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals((eventStart + 10800) * 1000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Soirée", insert.getCharSequenceExtra(CalendarContract.Events.TITLE).toString());
        assertEquals("Bal", insert.getCharSequenceExtra(CalendarContract.Events.DESCRIPTION).toString());
        assertEquals("Salle des fêtes", insert.getCharSequenceExtra(CalendarContract.Events.EVENT_LOCATION).toString());
        assertEquals(CalendarContract.Events.ACCESS_PRIVATE, insert.getIntExtra(CalendarContract.Events.ACCESS_LEVEL, -1));
        assertEquals(CalendarContract.Events.AVAILABILITY_BUSY, insert.getIntExtra(CalendarContract.Events.AVAILABILITY, -1));
        assertTrue(insert.getBooleanExtra(CalendarContract.Events.HAS_ALARM, false));
        assertEquals(60, insert.getIntExtra(CalendarContract.Reminders.MINUTES, 0));
    }

    @Test
    public void linkOpensInTheFacebookAppOnlyWhenItIsInstalledAndEnabled() throws Exception {
        SingleAgenda page = openEvent();
        click(page, R.string.open_link);
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:8080/event/7", view.getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        facebook.applicationInfo.enabled = true;
        shadowOf(page.getPackageManager()).installPackage(facebook);
        click(page, R.string.open_link);
        assertEquals("fb://facewebmodal/f?href=http://localhost:8080/event/7",
                shadowOf(page).getNextStartedActivity().getDataString());

        facebook.applicationInfo.enabled = false;
        // Installing the same package name again replaces the earlier entry, so
        // applicationInfo.enabled is read as false.
        shadowOf(page.getPackageManager()).installPackage(facebook);
        click(page, R.string.open_link);
        assertEquals("http://localhost:8080/event/7", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void placeOpensOnAMap() throws Exception {
        SingleAgenda page = openEvent();
        click(page, R.string.open_map);
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map intent carries the place as its q query parameter.
        assertEquals("Salle des fêtes", map.getData().getQueryParameter("q"));
    }

    /**
     * The period crosses a year boundary, so the check cannot compare months or days alone; both
     * ends count as holiday.
     */
    @Test
    public void holidayBoundsAreInclusive() {
        ItemVacances vacances = new ItemVacances();
        vacances.setDebut("2026-12-19");
        vacances.setFin("2027-01-03");
        assertFalse(vacances.isVacances("2026-12-18"));
        assertTrue(vacances.isVacances("2026-12-19"));
        assertTrue(vacances.isVacances("2027-01-03"));
        assertFalse(vacances.isVacances("2027-01-04"));
    }

    @Test
    public void anEventIsValidOnTheDayOfItsStartOnly() {
        ItemAgenda event = new ItemAgenda();
        event.setStart_time_s(String.valueOf(eventStart));
        assertTrue(event.isvaliddays(courseDay));
        assertFalse(event.isvaliddays(month + "-11"));
    }

    @Test
    public void decemberGoesToJanuaryAndBack() throws Exception {
        openAgenda(feed(true));
        // December 31st moved straight on the screen's own calendar, then redrawn by
        // refreshCalendar.
        agenda.month.set(2026, Calendar.DECEMBER, 31);
        agenda.refreshCalendar();
        agenda.findViewById(R.id.next).performClick();
        assertEquals("janvier 2027", title());
        // 1 January 2027 is a Friday; with Sunday as the first day of the week, daysBefore = (6 -
        // 1 + 7) % 7 = 5, so the grid starts five days earlier, on December 27th.
        assertEquals("2026-12-27", CalendarAdapter.dayString.get(0));
        agenda.findViewById(R.id.previous).performClick();
        assertEquals("décembre 2026", title());
        // from a month's last days, no month is skipped or kept
        agenda.month.set(2027, Calendar.JANUARY, 31);
        agenda.findViewById(R.id.next).performClick();
        assertEquals("février 2027", title());
        agenda.month.set(2027, Calendar.MARCH, 31);
        agenda.findViewById(R.id.previous).performClick();
        assertEquals("février 2027", title());
    }

    @Test
    public void tappingAGreyedDayMovesToItsMonth() throws Exception {
        openAgenda(feed(true));
        // December 2026 starts on a Tuesday and ends on a Thursday: its grid starts on November
        // 29th and ends on January 2nd.
        agenda.month.set(2026, Calendar.DECEMBER, 1);
        agenda.refreshCalendar();
        // The idle lets the grid draw its new cells before cell positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("2026-11-29", CalendarAdapter.dayString.get(0));
        // Position 0 is a greyed November day; tapping it should move the month back.
        tap(0);
        assertEquals("novembre 2026", title());

        // The tap above moved the month to November, so December is set again before the second
        // check.
        agenda.month.set(2026, Calendar.DECEMBER, 1);
        agenda.refreshCalendar();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Five rows of seven give 35 cells, so 34 is the last one, a greyed January day.
        assertEquals("2027-01-02", CalendarAdapter.dayString.get(34));
        tap(34);
        assertEquals("janvier 2027", title());
    }

    @Test
    public void aFeedWithoutAgendaKeepsCoursesAndHolidaysAndToasts() throws Exception {
        openAgenda(feed(false));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("2131558407"));
        // Without an agenda the course day keeps its two course marks but gets no event mark.
        assertEquals(2, marks(courseDay));
        // The 13th is inside the holiday, so it has one mark even with no agenda.
        assertEquals(1, marks(month + "-13"));
    }

    @Test
    public void noAnswerToasts() throws Exception {
        openAgenda(null);
        // With no feed the screen shows the fetch error toast and marks nothing.
        assertEquals(agenda.getString(R.string.JSONErreurRecup), ShadowToast.getTextOfLatestToast());
        assertEquals(0, marks(courseDay));
    }
}
