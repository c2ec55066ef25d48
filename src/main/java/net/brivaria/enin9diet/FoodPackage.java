/*
 * A food package with its meals and durations, as the package endpoint returns it. QuickView
 * builds one; the package list shows them through FoodPackagesAdapter.
 */
package net.brivaria.enin9diet;

import java.util.ArrayList;

public class FoodPackage {
    /**
     * Every value is kept as the text the server sent, prices and flags included; nothing in this
     * class parses them.
     */
    String id;
    String titleAr;
    String titleEn;
    String detailsAr;
    String detailsEn;
    String price;
    /**
     * Kept beside price; callers decide which of the two to show.
     */
    String price_after_discount;
    /**
     * active, show_mobile and photo are stored but have no getters here.
     */
    String active;
    String show_mobile;
    String photo;
    String background_color;
    /**
     * Both lists are stored as passed in, so later changes by the caller show through the getters.
     */
    ArrayList<FoodPackageMeal> meals;
    ArrayList<FoodPackageDuration> package_durations;

    /** Positional, in the order of the JSON keys. */
    public FoodPackage(String id, String titleAr, String titleEn, String detailsAr,
                       String detailsEn, String price, String price_after_discount, String active,
                       String show_mobile, String photo, String background_color,
                       ArrayList<FoodPackageMeal> meals,
                       ArrayList<FoodPackageDuration> package_durations) {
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
        this.meals = meals;
        this.package_durations = package_durations;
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

    public String getBackground_color() {
        return background_color;
    }

    /**
     * Returns the stored list itself rather than a copy.
     */
    public ArrayList<FoodPackageMeal> getMeals() {
        return meals;
    }

    public ArrayList<FoodPackageDuration> getPackage_durations() {
        return package_durations;
    }
}
