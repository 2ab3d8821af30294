/*
 * Holds one event from the feed. Its three date setters turn "dd/MM/yyyy . HH:mm:s" strings into
 * localized long date-time text, while the two *_s values stay raw. isvaliddays reads start_time_s
 * as seconds since the epoch, turns it into a yyyy-MM-dd day and compares that day with a calendar
 * date.
 */
package eu.dordalin.radio;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ItemAgenda {
    private String location;
    private String name;
    private String description;
    private String url;
    private String start_date;
    private String start_time;
    private String end_time;
    private String start_time_s;
    private String end_time_s;
    private String pic_big;
    private String eid;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStart_date() {
        return start_date;
    }

    /**
     * Stores the reformatted text, not the value given.
     */
    public void setStart_date(String start_date) {this.start_date = getDateformat(start_date);      }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = getDateformat(start_time);
    }

    public String getEnd_time_s() { return end_time_s; }

    public void setEnd_time_s(String end_time_s) { this.end_time_s = end_time_s; }

    public String getStart_time_s() { return start_time_s; }

    public void setStart_time_s(String start_time_s) { this.start_time_s = start_time_s; }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = getDateformat(end_time);

    }

    public String getPic_big() {
        return pic_big;
    }

    public void setPic_big(String pic_big) {
        this.pic_big = pic_big;
    }


    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    @Override
    public String toString() {
        return "[ nom=" + name + ", Lieu=" + location + " , date=" + start_date +"]";
    }

    /**
     * Parses "dd/MM/yyyy . HH:mm:s" into a long date with a medium time. Input under 4 characters
     * gives "", and input that cannot be parsed is returned unchanged. A null value throws.
     */
    private String getDateformat(String tmp){
        if(tmp.length() < 4) return "";

        // Parsing uses the default locale, which GridAgenda sets to US.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy . HH:mm:s", Locale.getDefault());
        Date dateRes = null;
        try {
            dateRes = format.parse(tmp);
        } catch (Exception e) {

        }
        // Without a locale argument this formats in the current default locale.
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.MEDIUM);
        if(dateRes == null) return tmp;
        else return dateFormat.format(dateRes);
    }

    /**
     * Returns null when the text does not parse as yyyy-MM-dd.
     */
    private Date get_Date(String dateString){

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        Date date;
        try {
            date = format.parse(dateString);
        } catch (ParseException e) {
            return null;
        }
        return date;
    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd in the default time zone.
     */
    public static String createDate(long timeStamp){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date(timeStamp));
    }

    /**
     * Seconds are multiplied by 1000 before formatting. For example, "86400" becomes 86,400,000
     * ms, which is "1970-01-02" in a UTC zone. A non-numeric or null start_time_s throws.
     */
    public Boolean isvaliddays (String jours){

        return jours.equals(createDate(Long.parseLong(start_time_s) * 1000));

    }
}
