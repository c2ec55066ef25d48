/*
 * One duration (number of days and price) offered for a food package.
 */
package net.brivaria.enin9diet;

public class FoodPackageDuration {
    String id;
    String package_id;
    /**
     * The number of days as text; no getter here reads it.
     */
    String count_day;
    String titleEn;
    String titleAr;
    /**
     * FoodPackages shows price_after_discount when it parses above 0 and price otherwise.
     */
    String price;
    String price_after_discount;
    /**
     * package_id, count_day and active are stored without getters.
     */
    String active;

    /** Positional; note titleEn comes before titleAr. */
    public FoodPackageDuration(String id, String package_id, String count_day, String titleEn,
                               String titleAr, String price, String price_after_discount,
                               String active) {
        this.id = id;
        this.package_id = package_id;
        this.count_day = count_day;
        this.titleEn = titleEn;
        this.titleAr = titleAr;
        this.price = price;
        this.price_after_discount = price_after_discount;
        this.active = active;
    }

    public String getId() {
        return id;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getTitleAr() {
        return titleAr;
    }

    public String getPrice() {
        return price;
    }

    public String getPrice_after_discount() {
        return price_after_discount;
    }
}
