/*
 * One notification as the notifications list shows it.
 */
package net.brivaria.enin9diet;

/**
 * Holds a notification exactly as passed; id has no getter and there are no setters.
 */
public class NotificationRecord {
    String id;
    String titleAr;
    String titleEn;
    String contentEn;
    String contentAr;
    /**
     * created_at is kept as the raw string, and nothing here parses or formats it, so any date
     * display is handled where it is read.
     */
    String created_at;

    /** Positional; note contentEn comes before contentAr. */
    public NotificationRecord(String id, String titleAr, String titleEn, String contentEn,
                              String contentAr, String created_at) {
        this.id = id;
        this.titleAr = titleAr;
        this.titleEn = titleEn;
        this.contentEn = contentEn;
        this.contentAr = contentAr;
        this.created_at = created_at;
    }

    public String getTitleAr() {
        return titleAr;
    }

    public String getContentAr() {
        return contentAr;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getContentEn() {
        return contentEn;
    }

    public String getCreated_at() {
        return created_at;
    }
}
