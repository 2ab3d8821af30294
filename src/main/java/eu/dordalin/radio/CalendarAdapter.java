/*
 * Cells of GridAgenda's month grid: whole weeks, from the week of the 1st to the week of the last
 * day, so the greyed days of the months before and after fill the first and last rows. Each cell
 * shows its day and one mark per course of the day, holiday and event.
 */
package eu.dordalin.radio;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * dayString is static, so every CalendarAdapter shares one day list: refreshDays on any instance
 * rewrites what getCount, getItem and getView of all of them read.
 */
public class CalendarAdapter extends BaseAdapter {

    /** "yyyy-MM-dd" of each cell, in grid order. */
    public static List<String> dayString = new ArrayList<>();

    private final Context context;
    private final GregorianCalendar month;
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Null until the first setSelected; while null, no cell is darkened.
     */
    private String selectedDate;
    /**
     * Dates that have an entry in hashItems; getView looks a date up in hashItems only after
     * finding it here.
     */
    private ArrayList<String> items = new ArrayList<>();
    private HashMap<String, ItemJour> hashItems = new HashMap<>();
    private ArrayList<ItemVacances> hashVacances = new ArrayList<>();
    private ArrayList<ItemAgenda> hashFB = new ArrayList<>();

    /**
     * month is the caller's own calendar: the grid follows it when it moves and refreshDays runs.
     */
    public CalendarAdapter(Context context, GregorianCalendar month) {
        this.context = context;
        this.month = month;
        refreshDays();
    }

    /**
     * The list always holds whole weeks. With Sunday as the first day of the week and December
     * 2026, whose 1st is a Tuesday: daysBefore = (3 - 1 + 7) % 7 = 2, cells = 2 + 31 = 33, rounded
     * up to 35, so the list runs from November 29th to January 2nd. The + 7 keeps the difference
     * non-negative, e.g. with Monday first and the 1st on a Sunday, (1 - 2 + 7) % 7 = 6.
     */
    public void refreshDays() {
        dayString.clear();
        // A clone, so stepping through days leaves the caller's month where it is.
        GregorianCalendar day = (GregorianCalendar) month.clone();
        day.set(GregorianCalendar.DAY_OF_MONTH, 1);
        int daysBefore = (day.get(GregorianCalendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
        int cells = daysBefore + day.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
        // Rounds up to a multiple of 7: 33 gives 39 / 7 * 7 = 35, and 28 stays 28.
        cells = (cells + 6) / 7 * 7;
        // add on DATE carries into the previous month or year, so the step back from the 1st works
        // in January too.
        day.add(GregorianCalendar.DATE, -daysBefore);
        for (int i = 0; i < cells; i++) {
            dayString.add(dayFormat.format(day.getTime()));
            day.add(GregorianCalendar.DATE, 1);
        }
    }

    /**
     * Marks the tapped cell and unmarks the one tapped before: getView paints by the selected date.
     */
    public void setSelected(View view) {
        // The tag is the cell's date, set in getView, so the selection follows the date and not
        // the grid position.
        selectedDate = (String) view.getTag();
        notifyDataSetChanged();
    }

    /**
     * The setters only store the reference and do not redraw; new marks show once the grid redraws
     * its cells.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public void setHashItems(HashMap<String, ItemJour> hashItems) {
        this.hashItems = hashItems;
    }

    public void setHashVacances(ArrayList<ItemVacances> hashVacances) {
        this.hashVacances = hashVacances;
    }

    public void setHashFB(ArrayList<ItemAgenda> hashFB) {
        this.hashFB = hashFB;
    }

    @Override
    public int getCount() {
        return dayString.size();
    }

    @Override
    public Object getItem(int position) {
        return dayString.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell still holds its last date's background and marks, so getView resets both
        // below.
        View cell = convertView;
        if (cell == null) {
            cell = LayoutInflater.from(context).inflate(R.layout.calendar_item, parent, false);
        }
        String date = dayString.get(position);
        String[] separated = date.split("-");
        cell.setTag(date);
        // Both colours are set every time, or a recycled cell would stay dark after the selection
        // moves.
        cell.setBackgroundColor(date.equals(selectedDate) ? Color.DKGRAY : Color.TRANSPARENT);

        TextView dayView = (TextView) cell.findViewById(R.id.date);
        // Leading zeros are dropped: "09" shows as "9", while "10" is unchanged.
        dayView.setText(separated[2].replaceFirst("^0*", ""));
        // Calendar months count from 0, so December (11) + 1 matches the "12" of the date; cells
        // of the months before and after get grey text.
        boolean inMonth = Integer.parseInt(separated[1]) == month.get(GregorianCalendar.MONTH) + 1;
        dayView.setTextColor(inMonth ? Color.WHITE : Color.GRAY);

        LinearLayout marks = (LinearLayout) cell.findViewById(R.id.marks);
        // Old marks are removed first, or a recycled cell would add to the previous day's marks.
        marks.removeAllViews();
        ItemJour jour = items.contains(date) ? hashItems.get(date) : null;
        if (jour != null) {
            addMark(marks, jour.getCours_debutant(), R.color.calendar_cours_debutant);
            addMark(marks, jour.getCours_avance(), R.color.calendar_cours_avance);
            addMark(marks, jour.getCours_espagnol(), R.color.calendar_cours_espagnol);
            addMark(marks, jour.getPratique(), R.color.calendar_pratique);
            addMark(marks, jour.getTechnique_femme(), R.color.calendar_technique_femme);
            addMark(marks, jour.getCours_mixte(), R.color.calendar_cours_mixte);
        }
        // One holiday mark at most: the break stops at the first period that covers the date.
        for (ItemVacances vacances : hashVacances) {
            if (vacances.isVacances(date)) {
                addMark(marks, true, R.color.calendar_Vacances);
                break;
            }
        }
        // One event mark at most, white and 10 dp high against 6 dp for the other marks, so it
        // stands out.
        for (ItemAgenda agenda : hashFB) {
            try {
                if (agenda.isvaliddays(date)) {
                    addMark(marks, Color.WHITE, 10);
                    break;
                }
            } catch (NumberFormatException e) {
                // an event without a readable start gets no mark, as in the day's details
            }
        }
        return cell;
    }

    /**
     * Boolean.TRUE.equals treats a null flag as false, so a missing course field adds no mark.
     */
    private void addMark(LinearLayout marks, Boolean shown, int colorId) {
        if (Boolean.TRUE.equals(shown)) {
            addMark(marks, BaseActivity.getColorWrapper(context, colorId), 6);
        }
    }

    /**
     * dp are turned into pixels with the screen density: at density 2.0 a mark is 8 px wide and 12
     * or 20 px high. The 1-pixel margins are not scaled.
     */
    private void addMark(LinearLayout marks, int color, int heightDp) {
        float density = context.getResources().getDisplayMetrics().density;
        View mark = new View(context);
        mark.setBackgroundColor(color);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) (4 * density), (int) (heightDp * density));
        params.setMargins(1, 0, 1, 0);
        marks.addView(mark, params);
    }
}
