/*
 * Holds one calendar day from the feed: its date string and six flags telling which kinds of
 * course or practice take place that day.
 */
package eu.dordalin.radio;

public class ItemJour {

    /**
     * Boxed Booleans stay null until their setter runs, and a caller that unboxes an unset flag
     * throws; GridAgenda sets all six for each day it stores.
     */
    private Boolean cours_debutant;
    private Boolean cours_avance;
    private Boolean cours_mixte;
    private Boolean cours_espagnol;
    private Boolean pratique;
    private Boolean technique_femme;
    /**
     * Used as the ItemHash key and compared as-is with the grid's date strings.
     */
    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Boolean getPratique() { return pratique; }

    public void setPratique(Boolean pratique) { this.pratique = pratique; }

    public Boolean getCours_debutant() {
        return cours_debutant;
    }

    public void setCours_debutant(Boolean cours_debutant) {
        this.cours_debutant = cours_debutant;
    }

    public Boolean getCours_avance() {
        return cours_avance;
    }

    public void setCours_avance(Boolean cours_avance) {
        this.cours_avance = cours_avance;
    }

    public Boolean getCours_espagnol() {
        return cours_espagnol;
    }

    public void setCours_espagnol(Boolean cours_espagnol) {
        this.cours_espagnol = cours_espagnol;
    }

    public Boolean getTechnique_femme() {
        return technique_femme;
    }

    public void setTechnique_femme(Boolean technique_femme) {
        this.technique_femme = technique_femme;
    }

    public Boolean getCours_mixte() {
        return cours_mixte;
    }

    public void setCours_mixte(Boolean cours_mixte) {
        this.cours_mixte = cours_mixte;
    }
}
