/*
 * The signed-in user's profile as the server returns it: the 61 keys of the user object, in the
 * order the app reads them, then sum_point and count_day from the account data. All are text.
 */
package net.brivaria.enin9diet;

/**
 * Holds each value exactly as passed in; nothing here parses, trims or checks it. The fields have
 * no access modifier and are not final, so any class in this package can read or overwrite them
 * directly without the getters, and the getters then return whatever was written. The class has no
 * setters, so within it only the constructor fills the fields.
 */
public class User {
    /**
     * Sixty-three fields in all, and the constructor's parameters follow them one for one in the
     * same order. Adding a key means a new field, a parameter at the matching position, an
     * assignment and usually a getter, and every caller's argument list must change with it.
     */
    String id;
    String username;
    String fullname_work;
    String fullname;
    String email;
    String website;
    String mobile_number;
    String phone;
    String phone_work;
    /**
     * Held as text like every field, even where the value may look numeric; any arithmetic needs a
     * parse in the caller, which must cope with null and with text that is not a number.
     */
    String bmi;
    String weight;
    String height;
    String salt;
    String sex;
    /**
     * The *_id fields are text too, so comparing one with a number needs a conversion first. Each
     * _work field sits beside its plain twin with the same type, so passing one where the other
     * belongs is not caught.
     */
    String country_id;
    String country_work_id;
    String province_id;
    String province_work_id;
    String area_id;
    String area_work_id;
    String address;
    String address_work;
    String avenue;
    String block;
    String street;
    String street_work;
    String house_number;
    String avenue_work;
    String block_work;
    String house_number_work;
    String floor;
    String floor_work;
    String latitud;
    String longitud;
    String clinic_id;
    /**
     * Kept as the text that was passed in, so a check on it is a string comparison rather than a
     * boolean test; the same holds for active and every field starting with is_.
     */
    String isAdmin;
    String role_id;
    String deviceType;
    String deviceToken;
    String api_token;
    /**
     * Dates are text as well: nothing here parses membership_start, membership_end, created_at or
     * updated_at, so their format is whatever the caller passed.
     */
    String membership_start;
    String membership_end;
    String package_id;
    String package_duration_id;
    String doctor_id;
    String remember_token;
    String active;
    String days_left;
    String autoapprove_menus;
    String standard_menu_id;
    String note;
    String delivery;
    String created_at;
    String updated_at;
    String days;
    String week;
    String profile_image;
    String is_sent_notification;
    String is_verify_mobile;
    String is_weekend_address_same;
    String is_subscription;
    /**
     * These two fill the constructor's last two positions, after is_subscription, so a caller must
     * append them in this order even though they are read from a different part of the reply.
     */
    String sum_point;
    String count_day;

    /** Positional: callers pass the keys in the order of the fields above. */
    public User(String id, String username, String fullname_work, String fullname, String email,
                String website, String mobile_number, String phone, String phone_work, String bmi,
                String weight, String height, String salt, String sex, String country_id,
                String country_work_id, String province_id, String province_work_id,
                String area_id, String area_work_id, String address, String address_work,
                String avenue, String block, String street, String street_work,
                String house_number, String avenue_work, String block_work,
                String house_number_work, String floor, String floor_work, String latitud,
                String longitud, String clinic_id, String isAdmin, String role_id,
                String deviceType, String deviceToken, String api_token, String membership_start,
                String membership_end, String package_id, String package_duration_id,
                String doctor_id, String remember_token, String active, String days_left,
                String autoapprove_menus, String standard_menu_id, String note, String delivery,
                String created_at, String updated_at, String days, String week,
                String profile_image, String is_sent_notification, String is_verify_mobile,
                String is_weekend_address_same, String is_subscription, String sum_point,
                String count_day) {
        // Plain assignment in declaration order, with no null checks or defaults: a key passed as
        // null stays null and only shows up when a getter's result is used. Because every
        // parameter has the same type, two arguments given in swapped order compile and run,
        // silently storing each value in the other's field.
        this.id = id;
        this.username = username;
        this.fullname_work = fullname_work;
        this.fullname = fullname;
        this.email = email;
        this.website = website;
        this.mobile_number = mobile_number;
        this.phone = phone;
        this.phone_work = phone_work;
        this.bmi = bmi;
        this.weight = weight;
        this.height = height;
        this.salt = salt;
        this.sex = sex;
        this.country_id = country_id;
        this.country_work_id = country_work_id;
        this.province_id = province_id;
        this.province_work_id = province_work_id;
        this.area_id = area_id;
        this.area_work_id = area_work_id;
        this.address = address;
        this.address_work = address_work;
        this.avenue = avenue;
        this.block = block;
        this.street = street;
        this.street_work = street_work;
        this.house_number = house_number;
        this.avenue_work = avenue_work;
        this.block_work = block_work;
        this.house_number_work = house_number_work;
        this.floor = floor;
        this.floor_work = floor_work;
        this.latitud = latitud;
        this.longitud = longitud;
        this.clinic_id = clinic_id;
        this.isAdmin = isAdmin;
        this.role_id = role_id;
        this.deviceType = deviceType;
        this.deviceToken = deviceToken;
        this.api_token = api_token;
        this.membership_start = membership_start;
        this.membership_end = membership_end;
        this.package_id = package_id;
        this.package_duration_id = package_duration_id;
        this.doctor_id = doctor_id;
        this.remember_token = remember_token;
        this.active = active;
        this.days_left = days_left;
        this.autoapprove_menus = autoapprove_menus;
        this.standard_menu_id = standard_menu_id;
        this.note = note;
        this.delivery = delivery;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.days = days;
        this.week = week;
        this.profile_image = profile_image;
        this.is_sent_notification = is_sent_notification;
        this.is_verify_mobile = is_verify_mobile;
        this.is_weekend_address_same = is_weekend_address_same;
        this.is_subscription = is_subscription;
        this.sum_point = sum_point;
        this.count_day = count_day;
    }

    /**
     * Each getter returns the stored reference; String is immutable, so a caller cannot change
     * this object through the returned value.
     */
    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getFullname_work() {
        return fullname_work;
    }

    public String getFullname() {
        return fullname;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhone_work() {
        return phone_work;
    }

    public String getBmi() {
        return bmi;
    }

    public String getWeight() {
        return weight;
    }

    public String getHeight() {
        return height;
    }

    public String getSalt() {
        return salt;
    }

    public String getSex() {
        return sex;
    }

    public String getCountry_id() {
        return country_id;
    }

    public String getCountry_work_id() {
        return country_work_id;
    }

    public String getProvince_id() {
        return province_id;
    }

    public String getProvince_work_id() {
        return province_work_id;
    }

    public String getArea_id() {
        return area_id;
    }

    public String getArea_work_id() {
        return area_work_id;
    }

    public String getAddress() {
        return address;
    }

    public String getAddress_work() {
        return address_work;
    }

    public String getAvenue() {
        return avenue;
    }

    public String getBlock() {
        return block;
    }

    public String getStreet() {
        return street;
    }

    public String getStreet_work() {
        return street_work;
    }

    public String getHouse_number() {
        return house_number;
    }

    public String getAvenue_work() {
        return avenue_work;
    }

    public String getBlock_work() {
        return block_work;
    }

    public String getHouse_number_work() {
        return house_number_work;
    }

    public String getFloor() {
        return floor;
    }

    public String getFloor_work() {
        return floor_work;
    }

    public String getLatitud() {
        return latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public String getClinic_id() {
        return clinic_id;
    }

    /**
     * Returns text, so callers must compare it with equals; == would test identity, not content.
     */
    public String getIsAdmin() {
        return isAdmin;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getApi_token() {
        return api_token;
    }

    public String getMembership_start() {
        return membership_start;
    }

    public String getMembership_end() {
        return membership_end;
    }

    public String getPackage_id() {
        return package_id;
    }

    public String getPackage_duration_id() {
        return package_duration_id;
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    public String getRemember_token() {
        return remember_token;
    }

    public String getActive() {
        return active;
    }

    public String getDays_left() {
        return days_left;
    }

    public String getAutoapprove_menus() {
        return autoapprove_menus;
    }

    public String getStandard_menu_id() {
        return standard_menu_id;
    }

    public String getNote() {
        return note;
    }

    public String getDelivery() {
        return delivery;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getDays() {
        return days;
    }

    public String getWeek() {
        return week;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public String getIs_sent_notification() {
        return is_sent_notification;
    }

    public String getIs_verify_mobile() {
        return is_verify_mobile;
    }

    public String getIs_weekend_address_same() {
        return is_weekend_address_same;
    }

    public String getIs_subscription() {
        return is_subscription;
    }

    /**
     * Returned as received; a caller that adds or ranks points must parse it first, because string
     * order differs from numeric order, e.g. "9" sorts after "10".
     */
    public String getSum_point() {
        return sum_point;
    }

    /**
     * Null here means the caller passed null, since the class never fills in a default.
     */
    public String getCount_day() {
        return count_day;
    }
}
