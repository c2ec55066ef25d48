/*
 * One help-me-choose question with the keys of its yes and no package lists.
 */
package net.brivaria.enin9diet;

public class Question {
    String id;
    String titleEn;
    String titleAr;
    String yes_pack;
    String no_pack;

    /** Positional; note titleEn comes before titleAr. */
    public Question(String id, String titleEn, String titleAr, String yes_pack, String no_pack) {
        this.id = id;
        this.titleEn = titleEn;
        this.titleAr = titleAr;
        this.yes_pack = yes_pack;
        this.no_pack = no_pack;
    }

    public String getTitleAr() {
        return titleAr;
    }

    public String getTitleEn() {
        return titleEn;
    }
}
