/*
 * One meal of a day with its categories. titleAr, titleEn and categories are read directly.
 */
package net.brivaria.enin9diet;

import java.util.ArrayList;

/**
 * Stores a meal exactly as built, with no checks; the constructor keeps the categories list it is
 * given rather than a copy, so changes made through getCategories reach every holder of that same
 * list.
 */
public class Meal {
    String id;
    String titleAr;
    String titleEn;
    /**
     * ordering, active and pivot have no getters, so code in this package reads them as fields;
     * ordering and active are strings, not numbers.
     */
    String ordering;
    String active;
    MealPivot pivot;
    ArrayList<MealCategories> categories;

    public Meal(String id, String titleAr, String titleEn, String ordering, String active,
                MealPivot pivot, ArrayList<MealCategories> categories) {
        this.id = id;
        this.titleAr = titleAr;
        this.titleEn = titleEn;
        this.ordering = ordering;
        this.active = active;
        this.pivot = pivot;
        this.categories = categories;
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

    public ArrayList<MealCategories> getCategories() {
        return categories;
    }
}
