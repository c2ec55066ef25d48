/*
 * One item of a meal category with its addons. item_count is the index within the category,
 * selected is "1" or "0". The ids are kept as given, since DayMeals compares them with ==.
 */
package net.brivaria.enin9diet;

import java.util.ArrayList;

/**
 * Holds one item exactly as passed to its eighteen-argument positional constructor, where sixteen
 * arguments are strings, so two swapped strings still compile and only show up as wrong text or
 * values on screen.
 */
public class MealCategoryItems {
    String id;
    String titleAr;
    String titleEn;
    String active;
    /**
     * protien, fat, carb and calories stay strings as given, so any sum or comparison must parse
     * them first and deal with text that is not a number.
     */
    String protien;
    String fat;
    String carb;
    String calories;
    String photo;
    String detailsAr;
    String detailsEn;
    String category_id;
    String rating;
    String rate_count;
    /**
     * The addons list is stored as given, not copied; calling MealItemAddons.setSelected on its
     * elements changes what this item reports.
     */
    ArrayList<MealItemAddons> addons;
    String meal_id;
    int item_count;
    String selected;

    /**
     * Argument order: active is fourth, ahead of the nutrient values, and meal_id comes after
     * addons; this differs from RatingDataModel, so calls to the two constructors cannot be
     * swapped.
     */
    public MealCategoryItems(String id, String titleAr, String titleEn, String active,
                             String protien, String fat, String carb, String calories,
                             String photo, String detailsAr, String detailsEn, String category_id,
                             String rating, String rate_count, ArrayList<MealItemAddons> addons,
                             String meal_id, int item_count, String selected) {
        this.id = id;
        this.titleAr = titleAr;
        this.titleEn = titleEn;
        this.active = active;
        this.protien = protien;
        this.fat = fat;
        this.carb = carb;
        this.calories = calories;
        this.photo = photo;
        this.detailsAr = detailsAr;
        this.detailsEn = detailsEn;
        this.category_id = category_id;
        this.rating = rating;
        this.rate_count = rate_count;
        this.addons = addons;
        this.meal_id = meal_id;
        this.item_count = item_count;
        this.selected = selected;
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

    public String getProtien() {
        return protien;
    }

    public String getFat() {
        return fat;
    }

    public String getCarb() {
        return carb;
    }

    public String getCalories() {
        return calories;
    }

    public String getPhoto() {
        return photo;
    }

    public String getDetailsAr() {
        return detailsAr;
    }

    public String getDetailsEn() {
        return detailsEn;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getActive() {
        return active;
    }

    public String getRating() {
        return rating;
    }

    /**
     * Only rating has a setter; rate_count keeps its constructed value, so after a change the two
     * can disagree.
     */
    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getSelected() {
        return selected;
    }

    /**
     * item_count is the only int field; every other scalar here is a string.
     */
    public int getItem_count() {
        return item_count;
    }
}
