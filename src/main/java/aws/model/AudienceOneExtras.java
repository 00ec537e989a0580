/*
 * Holds twelve fields for AudienceOne.extras: eight String lists and four single Strings. Five
 * lists carry the manabiact prefix, and the other three lists and all four single values carry the
 * moshiattrib prefix. Setters keep the caller's list reference and getters return that same list,
 * so a change to it on either side shows through. Every field starts null, so an absent list is
 * not the same as an empty one.
 */
package aws.model;

import java.util.List;

public class AudienceOneExtras {
    /**
     * The manabiact lists split into three Search ones (area, gakumonkeitou, univname) and two
     * Access ones (shiryofin, univpage).
     */
    private List<String> manabiactSearchArea;
    private List<String> manabiactSearchGakumonkeitou;
    private List<String> manabiactSearchUnivname;
    private List<String> manabiactAccessShiryofin;
    private List<String> manabiactAccessUnivpage;
    /**
     * The first three moshiattrib fields are lists, while sex, grade, schoolarea and hensachi
     * below each hold one string.
     */
    private List<String> moshiattribShiboUnivname;
    /**
     * Spelled gakumonkeito here but gakumonkeitou in the manabiact field above, and each accessor
     * follows its own field's spelling.
     */
    private List<String> moshiattribShiboGakumonkeito;
    private List<String> moshiattribHantei;
    /**
     * sex, grade and schoolarea are single strings, and this class fixes no allowed values for
     * them.
     */
    private String moshiattribSex;
    private String moshiattribGrade;
    private String moshiattribSchoolarea;
    /**
     * hensachi is text, not a number, so when compared as strings "9" sorts after "10"; parse it
     * and handle null before any numeric use.
     */
    private String moshiattribHensachi;

    public List<String> getManabiactSearchArea() {
        return manabiactSearchArea;
    }

    public void setManabiactSearchArea(List<String> manabiactSearchArea) {
        this.manabiactSearchArea = manabiactSearchArea;
    }

    public List<String> getManabiactSearchGakumonkeitou() {
        return manabiactSearchGakumonkeitou;
    }

    public void setManabiactSearchGakumonkeitou(List<String> manabiactSearchGakumonkeitou) {
        this.manabiactSearchGakumonkeitou = manabiactSearchGakumonkeitou;
    }

    public List<String> getManabiactSearchUnivname() {
        return manabiactSearchUnivname;
    }

    public void setManabiactSearchUnivname(List<String> manabiactSearchUnivname) {
        this.manabiactSearchUnivname = manabiactSearchUnivname;
    }

    public List<String> getManabiactAccessShiryofin() {
        return manabiactAccessShiryofin;
    }

    public void setManabiactAccessShiryofin(List<String> manabiactAccessShiryofin) {
        this.manabiactAccessShiryofin = manabiactAccessShiryofin;
    }

    public List<String> getManabiactAccessUnivpage() {
        return manabiactAccessUnivpage;
    }

    public void setManabiactAccessUnivpage(List<String> manabiactAccessUnivpage) {
        this.manabiactAccessUnivpage = manabiactAccessUnivpage;
    }

    public List<String> getMoshiattribShiboUnivname() {
        return moshiattribShiboUnivname;
    }

    public void setMoshiattribShiboUnivname(List<String> moshiattribShiboUnivname) {
        this.moshiattribShiboUnivname = moshiattribShiboUnivname;
    }

    public List<String> getMoshiattribShiboGakumonkeito() {
        return moshiattribShiboGakumonkeito;
    }

    public void setMoshiattribShiboGakumonkeito(List<String> moshiattribShiboGakumonkeito) {
        this.moshiattribShiboGakumonkeito = moshiattribShiboGakumonkeito;
    }

    public List<String> getMoshiattribHantei() {
        return moshiattribHantei;
    }

    public void setMoshiattribHantei(List<String> moshiattribHantei) {
        this.moshiattribHantei = moshiattribHantei;
    }

    public String getMoshiattribSex() {
        return moshiattribSex;
    }

    public void setMoshiattribSex(String moshiattribSex) {
        this.moshiattribSex = moshiattribSex;
    }

    public String getMoshiattribGrade() {
        return moshiattribGrade;
    }

    public void setMoshiattribGrade(String moshiattribGrade) {
        this.moshiattribGrade = moshiattribGrade;
    }

    public String getMoshiattribSchoolarea() {
        return moshiattribSchoolarea;
    }

    public void setMoshiattribSchoolarea(String moshiattribSchoolarea) {
        this.moshiattribSchoolarea = moshiattribSchoolarea;
    }

    public String getMoshiattribHensachi() {
        return moshiattribHensachi;
    }

    public void setMoshiattribHensachi(String moshiattribHensachi) {
        this.moshiattribHensachi = moshiattribHensachi;
    }
}
