/*
 * Plain mutable pair that links a package id to a meal id, both kept as strings. Nothing checks
 * them, so either one may be null.
 */
package net.brivaria.enin9diet;

class MealPivot {
    String package_id, meal_id;

    public MealPivot(String package_id, String meal_id) {
        this.package_id = package_id;
        this.meal_id = meal_id;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getMeal_id() {
        return meal_id;
    }

    public void setMeal_id(String meal_id) {
        this.meal_id = meal_id;
    }
}
