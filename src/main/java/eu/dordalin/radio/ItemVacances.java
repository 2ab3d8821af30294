/*
 * Holds a named holiday period as start and end Dates parsed from yyyy-MM-dd, and tests whether a
 * given day falls within it, both ends included.
 */
package eu.dordalin.radio;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class ItemVacances {
    private Date debut;
    private Date fin;
    private String name;

    /**
     * Returns null for text that does not parse, which makes isVacances return false for that
     * period.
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

    public void setDebut(String debut){
        this.debut = get_Date(debut);
    }

    public void setFin(String fin) {
        this.fin = get_Date(fin);
    }

    public void setName(String name) {
        this.name = name;
    }
    public String GetName() {
        return this.name ;
    }

    /**
     * The day is parsed before the bounds are checked. Missing bounds return false first;
     * otherwise unparseable input throws NullPointerException from requireNonNull. A day equal to
     * fin or to debut counts as inside, because the comparisons are inclusive.
     */
    public Boolean isVacances(String date){
        Date tmp = get_Date(date);
        if(this.fin == null)return false;
        if(this.debut == null)return false;

        if(Objects.requireNonNull(tmp).getTime() <= this.fin.getTime()){
            return tmp.getTime() >= this.debut.getTime();

        }
        else{
            return false;
        }
    }
}
