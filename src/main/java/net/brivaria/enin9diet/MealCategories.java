/*
 * One category of a meal with its items. meal_count is the meal's index in the day,
 * category_count the index within the meal, selected is "1" or "0".
 */
package net.brivaria.enin9diet;

import java.util.ArrayList;

public class MealCategories {
    String id;
    String titleAr;
    String titleEn;
    String ordering;
    String meal_id;
    String active;
    ArrayList<MealCategoryItems> items;
    int meal_count;
    int category_count;
    String selected;

    /** Positional; note the order ordering, meal_id, active. */
    public MealCategories(String id, String titleAr, String titleEn, String ordering,
                          String meal_id, String active, ArrayList<MealCategoryItems> items,
                          int meal_count, int category_count, String selected) {
        this.id = id;
        this.titleAr = titleAr;
        this.titleEn = titleEn;
        this.ordering = ordering;
        this.meal_id = meal_id;
        this.active = active;
        this.items = items;
        this.meal_count = meal_count;
        this.category_count = category_count;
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

    public ArrayList<MealCategoryItems> getItems() {
        return items;
    }

    public int getMeal_count() {
        return meal_count;
    }

    public int getCategory_count() {
        return category_count;
    }

    public String getSelected() {
        return selected;
    }
}
