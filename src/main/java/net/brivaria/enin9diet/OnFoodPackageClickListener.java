/*
 * Callback contract with a single method that receives the FoodPackage an implementer is told
 * about.
 */
package net.brivaria.enin9diet;

public interface OnFoodPackageClickListener {

    public void OnFoodPackageClick(FoodPackage foodPackage);
}
