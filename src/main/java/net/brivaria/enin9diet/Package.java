/*
 * A package suggested by the help-me-choose questions. It shadows java.lang.Package inside this
 * package, so it must stay here.
 */
package net.brivaria.enin9diet;

/**
 * Holds one package exactly as passed. It has eleven string fields, each with a getter and none
 * with a setter.
 */
public class Package {
    String id;
    String titleAr;
    String titleEn;
    String detailsAr;
    String detailsEn;
    /**
     * Both prices stay strings as given, so a reader must parse them, and an empty or non-numeric
     * value makes Float.parseFloat throw.
     */
    String price;
    String price_after_discount;
    String active;
    String show_mobile;
    String photo;
    /**
     * background_color is a raw string; nothing here checks its format.
     */
    String background_color;

    /**
     * All eleven arguments are strings in field order, so two swapped arguments still compile.
     */
    public Package(String id, String titleAr, String titleEn, String detailsAr, String detailsEn,
                   String price, String price_after_discount, String active, String show_mobile,
                   String photo, String background_color) {
        this.id = id;
        this.titleAr = titleAr;
        this.titleEn = titleEn;
        this.detailsAr = detailsAr;
        this.detailsEn = detailsEn;
        this.price = price;
        this.price_after_discount = price_after_discount;
        this.active = active;
        this.show_mobile = show_mobile;
        this.photo = photo;
        this.background_color = background_color;
    }

    public String getId() {
        return id;
    }

    public String getTitleAr() {
        return titleAr;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getDetailsAr() {
        return detailsAr;
    }

    public String getDetailsEn() {
        return detailsEn;
    }

    public String getPrice() {
        return price;
    }

    public String getPrice_after_discount() {
        return price_after_discount;
    }

    public String getActive() {
        return active;
    }

    public String getShow_mobile() {
        return show_mobile;
    }

    public String getPhoto() {
        return photo;
    }

    public String getBackground_color() {
        return background_color;
    }
}
