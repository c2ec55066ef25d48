/*
 * Holds one week's progress record as received from the server. All fields are text except
 * total_average, and ChooseWeek and its adapter read and patch them through getters and setters.
 * average must hold a numeric string, because both ChooseWeek and the adapter parse it with
 * Float.parseFloat.
 */
package net.brivaria.enin9diet;

class ChooseWeekDataModel {

    String id ;
    String user_id ;
    String titleEn ;
    String titleAr ;
    String water ;
    String commitment ;
    String exercise ;
    String average ;
    String created_at ;
    /**
     * Built with the sum of this record's average and all earlier ones in the response, then set
     * to the mean of all weeks once the load ends. After an edit, ChooseWeek overwrites it with the
     * recalculated total returned by the detail screen.
     */
    float total_average ;

    public float getTotal_average() {
        return total_average;
    }

    public void setTotal_average(float total_average) {
        this.total_average = total_average;
    }

    /**
     * Arguments follow the order of the JSON fields read in ChooseWeek, with the running total
     * last.
     */
    public ChooseWeekDataModel(String id, String user_id, String titleEn, String titleAr, String water,
                               String commitment, String exercise, String average, String created_at , float total_average) {
        this.id = id;
        this.user_id = user_id;
        this.titleEn = titleEn;
        this.titleAr = titleAr;
        this.water = water;
        this.commitment = commitment;
        this.exercise = exercise;
        this.average = average;
        this.created_at = created_at;
        this.total_average = total_average;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public String getTitleAr() {
        return titleAr;
    }

    public void setTitleAr(String titleAr) {
        this.titleAr = titleAr;
    }

    public String getWater() {
        return water;
    }

    public void setWater(String water) {
        this.water = water;
    }

    public String getCommitment() {
        return commitment;
    }

    public void setCommitment(String commitment) {
        this.commitment = commitment;
    }

    public String getExercise() {
        return exercise;
    }

    public void setExercise(String exercise) {
        this.exercise = exercise;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
