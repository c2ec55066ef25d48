/*
 * One meal of a food package; package_id and meal_id come from the meal's pivot object.
 */
package net.brivaria.enin9diet;

public class FoodPackageMeal {
    String id;
    String titleAr;
    String titleEn;
    String ordering;
    String active;
    String package_id;
    String meal_id;

    public FoodPackageMeal(String id, String titleAr, String titleEn, String ordering,
                           String active, String package_id, String meal_id) {
        this.id = id;
        this.titleAr = titleAr;
        this.titleEn = titleEn;
        this.ordering = ordering;
        this.active = active;
        this.package_id = package_id;
        this.meal_id = meal_id;
    }
}
