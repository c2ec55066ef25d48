/*
 * One addon of a meal item; selected is "1" or "0" and changes as the user ticks it.
 */
package net.brivaria.enin9diet;

/**
 * selected is the only field with a setter, so it is the only value that changes after
 * construction through methods; the other eight stay as given.
 */
public class MealItemAddons {
    String id;
    String titleAr;
    String titleEn;
    String code;
    String photo;
    String active;
    /**
     * pivot_item_id, pivot_addon_id, code and active have no getters and are read as fields within
     * the package.
     */
    String pivot_item_id;
    String pivot_addon_id;
    String selected;

    public MealItemAddons(String id, String titleAr, String titleEn, String code, String photo,
                          String active, String pivot_item_id, String pivot_addon_id,
                          String selected) {
        this.id = id;
        this.titleAr = titleAr;
        this.titleEn = titleEn;
        this.code = code;
        this.photo = photo;
        this.active = active;
        this.pivot_item_id = pivot_item_id;
        this.pivot_addon_id = pivot_addon_id;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTitleAr() {
        return titleAr;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getSelected() {
        return selected;
    }

    /**
     * Stores the string as given, with no check that it is "1" or "0".
     */
    public void setSelected(String selected) {
        this.selected = selected;
    }
}
