/*
 * One item on the rating list. item_count is its index within the page it came in.
 */
package net.brivaria.enin9diet;

/**
 * Holds a rated item as passed; unlike MealCategoryItems it has no addons, meal_id or selected,
 * but adds prefix_photo_item.
 */
public class RatingDataModel {
    String id;
    String titleAr;
    String titleEn;
    String protien;
    String fat;
    String carb;
    String calories;
    /**
     * prefix_photo_item and photo are kept separately, and nothing here joins them into a single
     * path.
     */
    String prefix_photo_item;
    String photo;
    String detailsAr;
    String detailsEn;
    String category_id;
    String active;
    /**
     * rating can change through setRating, while rate_count keeps its constructed value.
     */
    String rating;
    String rate_count;
    int item_count;

    /**
     * Takes sixteen positional arguments, fifteen strings followed by the int; active comes after
     * category_id here but is fourth in MealCategoryItems, so the two calls are not
     * interchangeable.
     */
    public RatingDataModel(String id, String titleAr, String titleEn, String protien, String fat,
                           String carb, String calories, String prefix_photo_item, String photo,
                           String detailsAr, String detailsEn, String category_id, String active,
                           String rating, String rate_count, int item_count) {
        this.id = id;
        this.titleAr = titleAr;
        this.titleEn = titleEn;
        this.protien = protien;
        this.fat = fat;
        this.carb = carb;
        this.calories = calories;
        this.prefix_photo_item = prefix_photo_item;
        this.photo = photo;
        this.detailsAr = detailsAr;
        this.detailsEn = detailsEn;
        this.category_id = category_id;
        this.active = active;
        this.rating = rating;
        this.rate_count = rate_count;
        this.item_count = item_count;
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

    public String getPrefix_photo_item() {
        return prefix_photo_item;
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
     * Stores the string as given, with no check on its range or format.
     */
    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getRate_count() {
        return rate_count;
    }
}
