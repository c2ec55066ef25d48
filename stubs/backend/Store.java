// Stand-in for the app's backend server, written for this project: the in-memory data (loaded from
// /backend/seed.json, dates relative to today) and the rules of every endpoint. Each endpoint method
// returns the whole reply {status, message, data}; a refusal is thrown as Fail and answered by the
// caller with its status and message.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Store {

    /** The 61 keys of the user object, in the order the app reads them. */
    static final String[] USER_KEYS = ("id username fullname_work fullname email website mobile_number phone"
            + " phone_work bmi weight height salt sex country_id country_work_id province_id province_work_id"
            + " area_id area_work_id address address_work avenue block street street_work house_number"
            + " avenue_work block_work house_number_work floor floor_work latitud longitud clinic_id isAdmin"
            + " role_id deviceType deviceToken api_token membership_start membership_end package_id"
            + " package_duration_id doctor_id remember_token active days_left autoapprove_menus standard_menu_id"
            + " note delivery created_at updated_at days week profile_image is_sent_notification"
            + " is_verify_mobile is_weekend_address_same is_subscription").split(" ");

    private static final int LOCKED_DAYS = 2;   // today .. today+2 are locked for the kitchen
    private static final int PAGE_SIZE = 5;     // the active seed user's foods fill two pages
    private static final int MAX_WEEKS = 5;     // the app has titles for five weeks
    private static final String[] LEVELS = {"20", "40", "60", "80", "100"};
    private static final String[] WEEKS_AR = {"الأسبوع الأول", "الأسبوع الثاني", "الأسبوع الثالث",
            "الأسبوع الرابع", "الأسبوع الخامس"};
    private static final Pattern DATE = Pattern.compile("^\\s*(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String TOKEN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom TOKENS = new SecureRandom();

    /** A refusal: answered with this status and message. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static class User {
        final Map<String, String> p = new LinkedHashMap<>();   // the 61 profile keys
        String password;
        double wallet;
        double cashBack;
        String packageId = "";
        String durationId = "";
        boolean frozen;
        List<Day> days = new ArrayList<>();         // the plan, ascending
        final List<Day> archive = new ArrayList<>(); // ordered days of earlier plans
        final List<Week> weeks = new ArrayList<>();
        final List<Note> notes = new ArrayList<>();
        int photos;

        String id() {
            return p.get("id");
        }
    }

    static class Day {
        String id;
        LocalDate date;
        boolean freeze;
        List<Pick> order;   // the saved choice, one per package meal in meal order; null if none
    }

    static class Pick {
        String mealId, categoryId, itemId;
        final List<String> addons = new ArrayList<>();
    }

    static class Week {
        String id, water, commitment, exercise, created;
        int number;
    }

    static class Note {
        String id, titleEn, titleAr, contentEn, contentAr;
        LocalDateTime at;
    }

    final Map<String, JSONObject> areas = new LinkedHashMap<>();
    final Map<String, JSONObject> meals = new LinkedHashMap<>();
    final Map<String, JSONObject> categories = new LinkedHashMap<>();
    final Map<String, JSONObject> items = new LinkedHashMap<>();
    final Map<String, JSONObject> addons = new LinkedHashMap<>();
    final Map<String, JSONObject> packages = new LinkedHashMap<>();
    final Map<String, JSONObject> coupons = new LinkedHashMap<>();   // by upper-case code
    final JSONObject questionnaire;
    final List<User> users = new ArrayList<>();
    final Map<String, Map<String, Double>> ratings = new HashMap<>(); // item id -> user id -> rating
    final List<Renewal> renewals = new ArrayList<>();
    final Map<String, byte[]> media = new HashMap<>();                // uploaded files by path
    private final Random random = new Random();
    private int nextUser = 1, nextDay = 1, nextWeek = 1, nextNote = 1, nextRenewal = 1;

    static Store load() {
        try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("/backend/seed.json is not on the class path");
            }
            return new Store(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)), today());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot load the seed: " + e.getMessage(), e);
        }
    }

    Store(JSONObject seed, LocalDate today) throws JSONException {
        rows(seed, "areas", areas);
        rows(seed, "meals", meals);
        rows(seed, "categories", categories);
        rows(seed, "items", items);
        rows(seed, "addons", addons);
        rows(seed, "packages", packages);
        int n = 0;
        for (JSONObject m : meals.values()) {
            m.put("ordering", String.valueOf(++n));
        }
        for (JSONObject m : meals.values()) {
            n = 0;
            for (JSONObject c : categories.values()) {
                if (c.getString("meal_id").equals(m.getString("id"))) {
                    c.put("ordering", String.valueOf(++n));
                }
            }
        }
        JSONArray cs = seed.getJSONArray("coupons");
        for (int i = 0; i < cs.length(); i++) {
            JSONObject c = cs.getJSONObject(i);
            if (c.has("valid_until_offset_days")) {
                c.put("valid_until", today.plusDays(c.getInt("valid_until_offset_days")).toString());
            }
            coupons.put(c.getString("code").toUpperCase(Locale.ROOT), c);
        }
        questionnaire = seed.getJSONObject("questionnaire");

        JSONArray us = seed.getJSONArray("users");
        for (int i = 0; i < us.length(); i++) {
            JSONObject s = us.getJSONObject(i);
            User u = new User();
            JSONObject profile = s.getJSONObject("profile");
            for (String k : USER_KEYS) {
                u.p.put(k, profile.has(k) ? profile.getString(k) : "");
            }
            u.password = s.getString("password");
            u.wallet = Double.parseDouble(s.getString("wallet"));
            u.cashBack = Double.parseDouble(s.getString("cash_back"));
            JSONObject plan = s.optJSONObject("plan");
            if (plan != null) {
                u.packageId = plan.getString("package_id");
                u.durationId = plan.getString("package_duration_id");
                u.days = planDays(today.plusDays(plan.getInt("start_offset_days")), plan.getInt("count_day"));
                if (plan.has("frozen_from_offset_days")) {
                    LocalDate from = today.plusDays(plan.getInt("frozen_from_offset_days"));
                    for (Day d : u.days) {
                        d.freeze = !d.date.isBefore(from);
                    }
                    u.frozen = true;
                }
            }
            JSONArray orders = s.getJSONArray("orders");
            for (int j = 0; j < orders.length(); j++) {
                JSONObject o = orders.getJSONObject(j);
                Day d = dayOn(u.days, today.plusDays(o.getInt("day_offset")));
                if (d == null) {
                    throw new IllegalStateException("seed order outside the plan of user " + u.id());
                }
                d.order = picks(u, o.getJSONArray("males"));
            }
            JSONArray progress = s.getJSONArray("progress");
            for (int j = 0; j < progress.length(); j++) {
                JSONObject o = progress.getJSONObject(j);
                Week w = newWeek(u, o.getInt("week"));
                w.water = o.getString("water");
                w.commitment = o.getString("commitment");
                w.exercise = o.getString("exercise");
            }
            JSONArray notes = s.getJSONArray("notifications");
            for (int j = 0; j < notes.length(); j++) {
                JSONObject o = notes.getJSONObject(j);
                Note note = new Note();
                note.id = String.valueOf(nextNote++);
                note.titleEn = o.getString("titleEn");
                note.titleAr = o.getString("titleAr");
                note.contentEn = o.getString("contentEn");
                note.contentAr = o.getString("contentAr");
                note.at = today.plusDays(o.getInt("offset_days")).atTime(LocalTime.parse(o.getString("time")));
                u.notes.add(note);
            }
            users.add(u);
            nextUser = Math.max(nextUser, Integer.parseInt(u.id()) + 1);
        }
        JSONArray rs = seed.getJSONArray("ratings");
        for (int i = 0; i < rs.length(); i++) {
            JSONObject r = rs.getJSONObject(i);
            ratings.computeIfAbsent(r.getString("item_id"), k -> new LinkedHashMap<>())
                    .put(r.getString("user_id"), Double.parseDouble(r.getString("rating")));
        }
    }

    private static void rows(JSONObject seed, String key, Map<String, JSONObject> into) throws JSONException {
        JSONArray a = seed.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) {
            into.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i));
        }
    }

    // ---- accounts ----

    JSONObject login(JSONObject in) throws JSONException {
        User u = byMobile(t(in, "mobile_number"));
        if (u == null || !u.password.equals(t(in, "password"))) {
            throw new Fail(401, "Wrong mobile number or password");
        }
        u.p.put("api_token", newToken());
        if (in.has("fcm_token")) {
            u.p.put("deviceToken", t(in, "fcm_token"));
        }
        applyPaid(u);
        return reply(200, "Signed in successfully", account(u));
    }

    JSONObject register(JSONObject in) throws JSONException {
        String mobile = t(in, "mobile_number");
        String password = t(in, "password");
        if (mobile.isEmpty()) {
            throw new Fail(409, "Please enter a mobile number");
        }
        if (byMobile(mobile) != null) {
            throw new Fail(409, "This mobile number is already registered");
        }
        if (password.isEmpty()) {
            throw new Fail(422, "Please enter a password");
        }
        User u = new User();
        for (String k : USER_KEYS) {
            u.p.put(k, "");
        }
        String now = LocalDateTime.now().format(STAMP);
        u.p.put("id", String.valueOf(nextUser++));
        u.p.put("mobile_number", mobile);
        u.p.put("deviceType", t(in, "deviceType").isEmpty() ? "android" : t(in, "deviceType"));
        u.p.put("deviceToken", t(in, "fcm_token"));
        u.p.put("api_token", newToken());
        u.p.put("active", "1");
        u.p.put("is_weekend_address_same", "0");
        u.p.put("created_at", now);
        u.p.put("updated_at", now);
        u.password = password;
        users.add(u);
        return reply(200, "Your account has been created", account(u));
    }

    JSONObject verify() {
        return reply(200, "Mobile number verified", new JSONObject());
    }

    JSONObject checkMobile(JSONObject in) {
        if (byMobile(t(in, "mobile_number")) == null) {
            throw new Fail(404, "No account is registered with this mobile number");
        }
        return reply(200, "Mobile number found", new JSONObject());
    }

    JSONObject changePassword(JSONObject in) {
        User u = auth(in);
        if (!u.password.equals(t(in, "current_password"))) {
            throw new Fail(400, "The current password is wrong");
        }
        u.password = newPassword(t(in, "password"));
        return reply(200, "Your password has been changed", new JSONObject());
    }

    JSONObject resetPassword(JSONObject in) {
        User u = byMobile(t(in, "mobile_number"));
        if (u == null) {
            throw new Fail(404, "No account is registered with this mobile number");
        }
        u.password = newPassword(t(in, "password"));
        return reply(200, "Your password has been reset, please sign in", new JSONObject());
    }

    private static String newPassword(String password) {
        if (password.isEmpty()) {
            throw new Fail(422, "Please enter the new password");
        }
        return password;
    }

    // ---- profile ----

    JSONObject areas() throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject r : areas.values()) {
            a.put(o("id", r.getString("id"), "titleAr", r.getString("titleAr"),
                    "titleEn", r.getString("titleEn"), "active", r.getString("active")));
        }
        return reply(200, "", a);
    }

    JSONObject updatePhoto(String token, byte[] file) throws JSONException {
        User u = byToken(token);
        if (file == null || file.length == 0) {
            throw new Fail(400, "No photo was sent");
        }
        String ext = imageType(file);
        if (ext == null) {
            throw new Fail(422, "The file is not a PNG, JPEG, GIF or WebP image");
        }
        String path = "media/users/" + u.id() + "-" + (++u.photos) + "." + ext;
        media.put(path, file);
        u.p.put("profile_image", path);
        touch(u);
        return reply(200, "Your photo has been updated", o("user", userJson(u)));
    }

    JSONObject updatePersonalInfo(JSONObject in) throws JSONException {
        User u = auth(in);
        if (in.has("sex")) {
            String sex = t(in, "sex");
            if (sex.equalsIgnoreCase("male")) {
                sex = "Male";
            } else if (sex.equalsIgnoreCase("female")) {
                sex = "Female";
            } else if (!sex.isEmpty()) {
                throw new Fail(422, "Gender must be Male or Female");
            }
            u.p.put("sex", sex);
        }
        for (String k : new String[]{"username", "website", "email", "weight", "height"}) {
            if (in.has(k)) {
                u.p.put(k, t(in, k));
            }
        }
        touch(u);
        return reply(200, "Your personal information has been saved", o("user", userJson(u)));
    }

    JSONObject updateMeta(JSONObject in) throws JSONException {
        User u = auth(in);
        String[] keys = {"fullname", "phone", "block", "street", "avenue", "house_number", "floor",
                "fullname_work", "phone_work", "block_work", "street_work", "avenue_work",
                "house_number_work", "floor_work"};
        String same = null;
        if (in.has("is_weekend_address_same")) {
            same = t(in, "is_weekend_address_same");
            if (same.equals("true")) {
                same = "1";
            } else if (same.equals("false")) {
                same = "0";
            }
            if (!same.equals("0") && !same.equals("1")) {
                throw new Fail(422, "is_weekend_address_same must be 0 or 1");
            }
        }
        String area = in.has("area") ? area(t(in, "area")) : null;
        String areaWork = in.has("area_work") ? area(t(in, "area_work")) : null;
        for (String k : keys) {
            if (in.has(k)) {
                u.p.put(k, t(in, k));
            }
        }
        if (area != null) {
            u.p.put("area_id", area);
        }
        if (areaWork != null) {
            u.p.put("area_work_id", areaWork);
        }
        if (same != null) {
            u.p.put("is_weekend_address_same", same);
        }
        touch(u);
        return reply(200, "Your addresses have been saved", o("user", userJson(u)));
    }

    private String area(String id) {
        if (!id.isEmpty() && !areas.containsKey(id)) {
            throw new Fail(422, "Unknown area " + id);
        }
        return id;
    }

    // ---- home, packages and subscription ----

    JSONObject userDetail(JSONObject in) throws JSONException {
        return reply(200, "", account(auth(in)));
    }

    JSONObject packageById(JSONObject in) throws JSONException {
        JSONObject pk = packages.get(t(in, "id"));
        if (pk == null) {
            throw new Fail(404, "Package not found");
        }
        return reply(200, "", packageJson(pk, true));
    }

    JSONObject packages() throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject pk : packages.values()) {
            a.put(packageJson(pk, true));
        }
        return reply(200, "", a);
    }

    JSONObject helpMeChoose(JSONObject in) throws JSONException {
        auth(in);
        JSONObject out = new JSONObject();
        for (String purpose : new String[]{"Gradual_Weight_Loss", "Fast_Weight_Loss"}) {
            JSONArray qs = questionnaire.getJSONArray(purpose);
            JSONObject chain = new JSONObject();
            for (int i = 0; i < qs.length(); i++) {
                JSONObject q = qs.getJSONObject(i);
                JSONArray yes = q.getJSONArray("yes");
                JSONArray no = q.getJSONArray("no");
                chain.put(q.getString("key"), o("yes", packageList(yes), "no", packageList(no),
                        "question", o("id", q.getString("id"), "titleEn", q.getString("titleEn"),
                                "titleAr", q.getString("titleAr"), "yes_pack", join(yes), "no_pack", join(no))));
            }
            out.put(purpose, chain);
        }
        return reply(200, "", o("questionsAndPackage", out));
    }

    private JSONArray packageList(JSONArray ids) throws JSONException {
        JSONArray a = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            a.put(packageJson(packages.get(ids.getString(i)), false));
        }
        return a;
    }

    JSONObject applyCoupon(JSONObject in) throws JSONException {
        String code = t(in, "coupon_code");
        if (code.isEmpty()) {
            throw new Fail(422, "Please enter a coupon code");
        }
        double total = amount(t(in, "total_amount"));
        JSONObject c = coupon(code);
        double discount = discount(c, total);
        double value = Double.parseDouble(c.getString("value"));
        String text = c.getString("type").equals("percent") ? num(value) + "%" : num(value) + " KD";
        JSONObject row = o("coupon_code", c.getString("code"), "coupon_type", c.getString("type"),
                "coupon_discount", flt(discount, 3), "coupon_discount_text", text,
                "amount_after_coupon", flt(total - discount, 3));
        return reply(200, "Coupon applied: " + text + " off", new JSONArray().put(row));
    }

    private static double amount(String s) {
        try {
            double v = Double.parseDouble(s);
            if (v >= 0 && !Double.isInfinite(v)) {
                return v;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new Fail(422, "Invalid amount");
    }

    private JSONObject coupon(String code) throws JSONException {
        JSONObject c = coupons.get(code.trim().toUpperCase(Locale.ROOT));
        if (c == null || (c.has("valid_until") && LocalDate.parse(c.getString("valid_until")).isBefore(today()))) {
            throw new Fail(404, "This coupon code is not valid");
        }
        return c;
    }

    private static double discount(JSONObject c, double total) throws JSONException {
        double value = Double.parseDouble(c.getString("value"));
        return c.getString("type").equals("percent") ? total * value / 100 : Math.min(value, total);
    }

    /** Records a renewal waiting for payment; nothing of the user changes until it is paid. */
    JSONObject renew(JSONObject in, String base) throws JSONException {
        User u = auth(in);
        JSONObject pk = packages.get(t(in, "package_id"));
        if (pk == null) {
            throw new Fail(404, "Package not found");
        }
        JSONObject pd = duration(pk, t(in, "package_duration_id"));
        if (pd == null) {
            throw new Fail(404, "This duration is not offered with the package");
        }
        LocalDate start = today().plusDays(LOCKED_DAYS + 1);
        if (!t(in, "starting_date").isEmpty()) {
            start = date(t(in, "starting_date"));
            if (start == null) {
                throw new Fail(422, "Invalid starting date");
            }
            if (start.isBefore(today())) {
                throw new Fail(422, "The starting date is in the past");
            }
        }
        double price = Double.parseDouble(pd.getString("price_after_discount"));
        if (price <= 0) {
            price = Double.parseDouble(pd.getString("price"));
        }
        String code = t(in, "coupon_code");
        double discount = code.isEmpty() ? 0 : discount(coupon(code), price);
        double wallet = t(in, "wallet").equals("1") ? Math.min(u.wallet, price - discount) : 0;
        Renewal r = new Renewal(String.valueOf(nextRenewal++), u.id(), pk.getString("id"), pd.getString("id"),
                start.toString(), Integer.parseInt(pd.getString("count_day")), code, price, discount, wallet);
        renewals.add(r);
        return reply(200, "Your subscription will start once the payment is made",
                o("walletPayment", r.amountDue < 0.0005 ? "1" : "0", "webViewUrl", base + "/payment/" + r.id));
    }

    private static JSONObject duration(JSONObject pk, String id) throws JSONException {
        JSONArray ds = pk.getJSONArray("durations");
        for (int i = 0; i < ds.length(); i++) {
            if (ds.getJSONObject(i).getString("id").equals(id)) {
                return ds.getJSONObject(i);
            }
        }
        return null;
    }

    /** The billing stand-in's page: says whether the renewal is paid; it never pays. */
    String paymentPage(String id) {
        Renewal r = null;
        for (Renewal x : renewals) {
            if (x.id.equals(id)) {
                r = x;
            }
        }
        String body = r == null ? "<h1>Unknown payment</h1><p>There is no payment " + esc(id) + ".</p>"
                : r.paid ? "<h1>Payment received</h1><p>Renewal " + r.id + " is paid.</p>"
                : "<h1>Payment not made</h1><p>Renewal " + r.id + ": " + num(r.amountDue)
                + " KD is unpaid. This is the billing stand-in of the project: it takes no payment,"
                + " so the subscription is not activated.</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Payment</title></head><body>"
                + body + "</body></html>";
    }

    JSONObject freeze(JSONObject in) {
        User u = auth(in);
        if (u.packageId.isEmpty() || remind(u) == 0) {
            throw new Fail(422, "You have no active subscription to freeze");
        }
        if (u.frozen) {
            throw new Fail(422, "Your subscription is already frozen");
        }
        LocalDate from = date(t(in, "start_day"));
        if (from == null) {
            throw new Fail(422, "Invalid start date");
        }
        if (from.isBefore(firstOpenDay())) {
            throw new Fail(422, "The freeze can start on " + firstOpenDay() + " at the earliest");
        }
        int n = 0;
        for (Day d : u.days) {
            if (!d.date.isBefore(from)) {
                d.freeze = true;
                n++;
            }
        }
        if (n == 0) {
            throw new Fail(422, "Your plan has no days from " + from);
        }
        u.frozen = true;
        return reply(200, "Your subscription is frozen from " + from, new JSONObject());
    }

    JSONObject cancelFreeze(JSONObject in) {
        User u = auth(in);
        if (!u.frozen) {
            throw new Fail(422, "Your subscription is not frozen");
        }
        LocalDate from = date(t(in, "resume_date"));
        if (from == null) {
            throw new Fail(422, "Invalid resume date");
        }
        if (from.isBefore(firstOpenDay())) {
            throw new Fail(422, "The subscription can resume on " + firstOpenDay() + " at the earliest");
        }
        Set<LocalDate> taken = new TreeSet<>();
        for (Day d : u.days) {
            if (!d.freeze) {
                taken.add(d.date);
            }
        }
        LocalDate next = from;
        for (Day d : u.days) {
            if (d.freeze) {
                while (taken.contains(next)) {
                    next = next.plusDays(1);
                }
                d.date = next;
                d.freeze = false;
                taken.add(next);
            }
        }
        u.days.sort(Comparator.comparing(d -> d.date));
        u.frozen = false;
        return reply(200, "Your subscription resumes on " + from, new JSONObject());
    }

    // ---- calendar ----

    JSONObject userDays(JSONObject in) throws JSONException {
        return reply(200, "", o("user_days", daysJson(auth(in))));
    }

    JSONObject setDays(JSONObject in) throws JSONException {
        User u = auth(in);
        JSONArray posted = in.optJSONArray("days");
        if (posted == null) {
            throw new Fail(400, "days is missing");
        }
        if (u.frozen) {
            throw new Fail(422, "Your subscription is frozen");
        }
        TreeSet<LocalDate> dates = new TreeSet<>();
        for (int i = 0; i < posted.length(); i++) {
            LocalDate d = date(posted.optString(i));
            if (d == null) {
                throw new Fail(422, "Invalid date " + posted.optString(i));
            }
            dates.add(d);
        }
        if (dates.size() != u.days.size()) {
            throw new Fail(422, "Your plan has " + u.days.size() + " days; please keep the same number");
        }
        LocalDate lock = firstOpenDay();
        Set<LocalDate> old = new TreeSet<>();
        for (Day d : u.days) {
            old.add(d.date);
            if (d.date.isBefore(lock) && !dates.contains(d.date)) {
                throw new Fail(422, "Days before " + lock + " can't be changed");
            }
        }
        for (LocalDate d : dates) {
            if (d.isBefore(lock) && !old.contains(d)) {
                throw new Fail(422, "Days before " + lock + " can't be changed");
            }
        }
        List<Day> days = new ArrayList<>();
        for (LocalDate date : dates) {
            Day d = dayOn(u.days, date);
            if (d == null) {
                d = newDay(date);
            }
            days.add(d);
        }
        u.days = days;
        return reply(200, "Your days have been saved", o("user_days", daysJson(u)));
    }

    JSONObject chooseRandomFood(JSONObject in) throws JSONException {
        User u = auth(in);
        JSONObject pk = packages.get(u.packageId);
        if (pk == null) {
            throw new Fail(422, "You have no subscription");
        }
        for (Day d : u.days) {
            if (!d.freeze && d.order == null && !d.date.isBefore(firstOpenDay())) {
                d.order = randomPicks(pk);
            }
        }
        return reply(200, "Meals have been chosen for your coming days", o("user_days", daysJson(u)));
    }

    private List<Pick> randomPicks(JSONObject pk) throws JSONException {
        List<Pick> out = new ArrayList<>();
        for (JSONObject m : mealsOf(pk)) {
            List<JSONObject> cats = new ArrayList<>();
            for (JSONObject c : categories.values()) {
                if (c.getString("meal_id").equals(m.getString("id")) && !itemsOf(c.getString("id")).isEmpty()) {
                    cats.add(c);
                }
            }
            JSONObject c = cats.get(random.nextInt(cats.size()));
            List<JSONObject> its = itemsOf(c.getString("id"));
            Pick p = new Pick();
            p.mealId = m.getString("id");
            p.categoryId = c.getString("id");
            p.itemId = its.get(random.nextInt(its.size())).getString("id");
            out.add(p);
        }
        return out;
    }

    // ---- meals ----

    JSONObject meals(JSONObject in, String base) throws JSONException {
        User u = auth(in);
        String id = t(in, "package_id").isEmpty() ? u.packageId : t(in, "package_id");
        JSONObject pk = packages.get(id);
        if (pk == null) {
            throw new Fail(404, id.isEmpty() ? "You have no subscription; please choose a package" : "Package not found");
        }
        if (!t(in, "day").isEmpty() && date(t(in, "day")) == null) {
            throw new Fail(422, "Invalid day");
        }
        JSONArray menu = new JSONArray();
        for (JSONObject m : mealsOf(pk)) {
            JSONArray cats = new JSONArray();
            for (JSONObject c : categories.values()) {
                List<JSONObject> its = itemsOf(c.getString("id"));
                if (!c.getString("meal_id").equals(m.getString("id")) || its.isEmpty()) {
                    continue;
                }
                JSONArray a = new JSONArray();
                for (JSONObject it : its) {
                    a.put(itemJson(it, strings(it.getJSONArray("addons"))));
                }
                cats.put(categoryJson(c, a));
            }
            menu.put(mealJson(m, pk).put("categories", cats));
        }
        return reply(200, "", o("prefix_photo_addons", base + "/media/addons/",
                "prefix_photo_item", base + "/media/items/", "meals", menu));
    }

    JSONObject orderOfDay(JSONObject in) throws JSONException {
        User u = auth(in);
        LocalDate date = date(t(in, "day"));
        if (date == null) {
            throw new Fail(422, "Invalid day");
        }
        Day d = dayOn(u.days, date);
        if (d == null || d.order == null) {
            d = dayOn(u.archive, date);
        }
        if (d == null || d.order == null) {
            throw new Fail(404, "No meals have been chosen for this day");
        }
        JSONArray out = new JSONArray();
        for (Pick p : d.order) {
            JSONObject item = itemJson(items.get(p.itemId), p.addons);
            JSONObject cat = categoryJson(categories.get(p.categoryId), new JSONArray().put(item));
            out.put(mealJson(meals.get(p.mealId), null).put("categories", new JSONArray().put(cat)));
        }
        return reply(200, "", o("meals", out));
    }

    JSONObject saveItem(JSONObject in) {
        User u = auth(in);
        String id = t(in, "day_id");
        if (id.isEmpty()) {
            throw new Fail(400, "day_id is missing");
        }
        Day d = null;
        for (Day x : u.days) {
            if (x.id.equals(id)) {
                d = x;
            }
        }
        if (d == null) {
            throw new Fail(404, "This day is not in your plan");
        }
        if (d.freeze) {
            throw new Fail(422, "This day is frozen");
        }
        if (d.date.isBefore(firstOpenDay())) {
            throw new Fail(422, "Meals can be chosen from " + firstOpenDay() + " on");
        }
        JSONArray males = in.optJSONArray("males");
        if (males == null) {
            throw new Fail(400, "males is missing");
        }
        try {
            d.order = picks(u, males);
        } catch (JSONException e) {
            throw new Fail(400, "Invalid meal choice");
        }
        return reply(200, "Your meals have been saved", new JSONObject());
    }

    /** Checks a day's choice against the package menu; returns it in the package's meal order. */
    private List<Pick> picks(User u, JSONArray males) throws JSONException {
        JSONObject pk = packages.get(u.packageId);
        if (pk == null) {
            throw new Fail(422, "You have no subscription");
        }
        Map<String, Pick> byMeal = new HashMap<>();
        for (int i = 0; i < males.length(); i++) {
            JSONObject e = males.optJSONObject(i);
            if (e == null) {
                throw new Fail(400, "Invalid meal choice");
            }
            Pick p = new Pick();
            p.mealId = t(e, "male_id");
            p.categoryId = t(e, "category_id");
            p.itemId = t(e, "item_id");
            if (!strings(pk.getJSONArray("meals")).contains(p.mealId)) {
                throw new Fail(422, "Meal " + p.mealId + " is not in your package");
            }
            if (byMeal.put(p.mealId, p) != null) {
                throw new Fail(422, "Meal " + p.mealId + " was chosen twice");
            }
            JSONObject c = categories.get(p.categoryId);
            if (c == null || !c.getString("meal_id").equals(p.mealId)) {
                throw new Fail(422, "Category " + p.categoryId + " is not on the menu of this meal");
            }
            JSONObject it = items.get(p.itemId);
            if (it == null || !it.getString("category_id").equals(p.categoryId)) {
                throw new Fail(422, "Item " + p.itemId + " is not in this category");
            }
            List<String> offered = strings(it.getJSONArray("addons"));
            JSONArray a = e.optJSONArray("addons");
            for (int j = 0; a != null && j < a.length(); j++) {
                String id = a.isNull(j) ? "" : a.get(j).toString().trim();
                if (id.isEmpty() || p.addons.contains(id)) {
                    continue;
                }
                if (!offered.contains(id)) {
                    throw new Fail(422, "Add-on " + id + " is not offered with item " + p.itemId);
                }
                p.addons.add(id);
            }
        }
        List<Pick> out = new ArrayList<>();
        for (JSONObject m : mealsOf(pk)) {
            Pick p = byMeal.get(m.getString("id"));
            if (p == null) {
                throw new Fail(422, "Please choose an item for " + m.getString("titleEn"));
            }
            out.add(p);
        }
        return out;
    }

    // ---- rating and QR ----

    JSONObject ratingList(JSONObject in, String base) throws JSONException {
        User u = auth(in);
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(t(in, "page")));
        } catch (NumberFormatException ignored) {
        }
        List<Day> eaten = new ArrayList<>();
        for (List<Day> list : List.of(u.days, u.archive)) {
            for (Day d : list) {
                if (d.order != null && !d.date.isAfter(today())) {
                    eaten.add(d);
                }
            }
        }
        eaten.sort(Comparator.comparing((Day d) -> d.date).reversed());
        Set<String> ids = new LinkedHashSet<>();
        for (Day d : eaten) {
            for (Pick p : d.order) {
                ids.add(p.itemId);
            }
        }
        List<String> all = new ArrayList<>(ids);
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            rows.put(itemJson(items.get(all.get(i)), null));
        }
        String next = page * PAGE_SIZE < all.size()
                ? base + "/api/v1/user/getListValidFoodForRating?page=" + (page + 1) : "";
        return reply(200, "", o("prefix_photo_item", base + "/media/items/",
                "items", o("data", rows, "next_page_url", next)));
    }

    JSONObject setRating(JSONObject in) throws JSONException {
        User u = auth(in);
        JSONObject it = items.get(t(in, "item_id"));
        if (it == null) {
            throw new Fail(404, "Item not found");
        }
        double v;
        try {
            v = Double.parseDouble(t(in, "rating"));
        } catch (NumberFormatException e) {
            throw new Fail(422, "The rating must be a number");
        }
        if (Double.isNaN(v)) {
            throw new Fail(422, "The rating must be a number");
        }
        ratings.computeIfAbsent(it.getString("id"), k -> new LinkedHashMap<>())
                .put(u.id(), Math.max(1, Math.min(5, v)));
        return reply(200, "Thank you for your rating", itemJson(it, null));
    }

    JSONObject itemByCode(String code) throws JSONException {
        for (JSONObject it : items.values()) {
            if (it.getString("qr_code").equalsIgnoreCase(code.trim()) || it.getString("id").equals(code.trim())) {
                return reply(200, "", itemJson(it, null));
            }
        }
        throw new Fail(404, "No food has this code");
    }

    // ---- progress and notifications ----

    JSONObject progressList(JSONObject in) throws JSONException {
        User u = auth(in);
        JSONArray a = new JSONArray();
        for (int n = 1; n <= Math.min(MAX_WEEKS, (u.days.size() + 6) / 7); n++) {
            Week w = null;
            for (Week x : u.weeks) {
                if (x.number == n) {
                    w = x;
                }
            }
            a.put(weekJson(u, w != null ? w : newWeek(u, n)));
        }
        return reply(200, "", o("userProgress", a));
    }

    JSONObject setProgress(JSONObject in) throws JSONException {
        User u = auth(in);
        Week w = null;
        for (Week x : u.weeks) {
            if (x.id.equals(t(in, "week_progress_id"))) {
                w = x;
            }
        }
        if (w == null) {
            throw new Fail(404, "This week is not in your progress");
        }
        String water = level(in, "water", w.water);
        String commitment = level(in, "commitment", w.commitment);
        String exercise = level(in, "exercise", w.exercise);
        w.water = water;
        w.commitment = commitment;
        w.exercise = exercise;
        return reply(200, "Your progress has been saved", o("userProgress", new JSONArray().put(weekJson(u, w))));
    }

    private static String level(JSONObject in, String key, String old) {
        if (!in.has(key)) {
            return old;
        }
        String v = t(in, key);
        for (String l : LEVELS) {
            if (l.equals(v)) {
                return v;
            }
        }
        throw new Fail(422, key + " must be one of 20, 40, 60, 80, 100");
    }

    private Week newWeek(User u, int n) {
        Week w = new Week();
        w.id = String.valueOf(nextWeek++);
        w.number = n;
        w.water = w.commitment = w.exercise = LEVELS[0];
        LocalDate start = u.days.isEmpty() ? today() : u.days.get(0).date.plusDays(7L * (n - 1));
        w.created = start.atTime(8, 0).format(STAMP);
        u.weeks.add(w);
        return w;
    }

    private JSONObject weekJson(User u, Week w) {
        double avg = (Double.parseDouble(w.water) + Double.parseDouble(w.commitment)
                + Double.parseDouble(w.exercise)) / 3;
        return o("id", w.id, "user_id", u.id(), "titleEn", "Week " + w.number,
                "titleAr", w.number <= WEEKS_AR.length ? WEEKS_AR[w.number - 1] : "الأسبوع " + w.number,
                "water", w.water, "commitment", w.commitment, "exercise", w.exercise,
                "average", flt(avg, 2), "created_at", w.created);
    }

    JSONObject notifications(JSONObject in) throws JSONException {
        User u = auth(in);
        List<Note> notes = new ArrayList<>(u.notes);
        notes.sort(Comparator.comparing((Note n) -> n.at).reversed());
        JSONArray a = new JSONArray();
        for (Note n : notes) {
            a.put(o("id", n.id, "titleAr", n.titleAr, "titleEn", n.titleEn, "contentEn", n.contentEn,
                    "contentAr", n.contentAr, "created_at", n.at.format(STAMP)));
        }
        return reply(200, "", o("notifications", a));
    }

    // ---- users, plan and JSON shapes ----

    User auth(JSONObject in) {
        return byToken(t(in, "api_token"));
    }

    User byToken(String token) {
        if (token != null && !token.isEmpty()) {
            for (User u : users) {
                if (token.equals(u.p.get("api_token"))) {
                    applyPaid(u);
                    return u;
                }
            }
        }
        throw new Fail(401, "Please sign in again");
    }

    private User byMobile(String mobile) {
        for (User u : users) {
            if (!mobile.isEmpty() && u.p.get("mobile_number").trim().equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    /** Applies the user's renewals that the billing side has marked paid. */
    private void applyPaid(User u) {
        for (Renewal r : renewals) {
            if (r.userId.equals(u.id()) && r.paid && !r.applied) {
                for (Day d : u.days) {
                    if (d.order != null) {
                        u.archive.add(d);
                    }
                }
                u.days = planDays(LocalDate.parse(r.startingDate), r.countDay);
                u.packageId = r.packageId;
                u.durationId = r.durationId;
                u.frozen = false;
                u.wallet = Math.max(0, u.wallet - r.walletUsed);
                r.applied = true;
                touch(u);
            }
        }
    }

    private List<Day> planDays(LocalDate start, int count) {
        List<Day> days = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            days.add(newDay(start.plusDays(i)));
        }
        return days;
    }

    private Day newDay(LocalDate date) {
        Day d = new Day();
        d.id = String.valueOf(nextDay++);
        d.date = date;
        return d;
    }

    private static Day dayOn(List<Day> days, LocalDate date) {
        for (Day d : days) {
            if (d.date.equals(date)) {
                return d;
            }
        }
        return null;
    }

    /** Plan days left from today; frozen days count while the plan is frozen. */
    int remind(User u) {
        if (u.packageId.isEmpty()) {
            return 0;
        }
        int n = 0;
        for (Day d : u.days) {
            if (!d.date.isBefore(today()) || (u.frozen && d.freeze)) {
                n++;
            }
        }
        return n;
    }

    String state(User u) {
        return u.packageId.isEmpty() ? "none" : remind(u) == 0 ? "expired" : u.frozen ? "frozen" : "active";
    }

    private JSONObject account(User u) {
        return o("remind_day", String.valueOf(remind(u)), "sum_point", num(u.wallet),
                "count_day", String.valueOf(u.days.size()), "sum_cash_back", num(u.cashBack), "user", userJson(u));
    }

    private JSONObject userJson(User u) {
        int remind = remind(u);
        u.p.put("package_id", u.packageId);
        u.p.put("package_duration_id", u.durationId);
        u.p.put("membership_start", u.days.isEmpty() ? "" : u.days.get(0).date.toString());
        u.p.put("membership_end", u.days.isEmpty() ? "" : u.days.get(u.days.size() - 1).date.toString());
        u.p.put("days_left", String.valueOf(remind));
        u.p.put("is_subscription", remind == 0 ? "0" : u.frozen ? "3" : "1");   // "3": frozen
        JSONObject o = new JSONObject();
        for (String k : USER_KEYS) {
            put(o, k, u.p.get(k));
        }
        return o;
    }

    private static void touch(User u) {
        u.p.put("updated_at", LocalDateTime.now().format(STAMP));
    }

    private JSONArray daysJson(User u) {
        JSONArray a = new JSONArray();
        for (Day d : u.days) {
            a.put(o("id", d.id, "date", d.date.toString(), "freeze", d.freeze ? "1" : "0",
                    "isMealSelected", d.order != null ? "1" : "0"));
        }
        return a;
    }

    private JSONObject packageJson(JSONObject pk, boolean full) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "titleAr", "titleEn", "detailsAr", "detailsEn", "price",
                "price_after_discount"}) {
            o.put(k, pk.getString(k));
        }
        o.put("active", "1");
        for (String k : new String[]{"show_mobile", "photo", "background_color"}) {
            o.put(k, pk.getString(k));
        }
        if (full) {
            JSONArray ms = new JSONArray();
            for (JSONObject m : mealsOf(pk)) {
                ms.put(mealJson(m, pk));
            }
            JSONArray ds = new JSONArray();
            JSONArray src = pk.getJSONArray("durations");
            for (int i = 0; i < src.length(); i++) {
                JSONObject d = src.getJSONObject(i);
                ds.put(o("id", d.getString("id"), "package_id", pk.getString("id"), "count_day", d.getString("count_day"),
                        "titleEn", d.getString("titleEn"), "titleAr", d.getString("titleAr"), "price", d.getString("price"),
                        "price_after_discount", d.getString("price_after_discount"), "active", "1"));
            }
            o.put("meals", ms);
            o.put("package_durations", ds);
        }
        return o;
    }

    /** The package's meals in meal order. */
    private List<JSONObject> mealsOf(JSONObject pk) throws JSONException {
        List<String> ids = strings(pk.getJSONArray("meals"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : meals.values()) {
            if (ids.contains(m.getString("id"))) {
                out.add(m);
            }
        }
        return out;
    }

    private List<JSONObject> itemsOf(String categoryId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject it : items.values()) {
            if (it.getString("category_id").equals(categoryId)) {
                out.add(it);
            }
        }
        return out;
    }

    /** A meal row; with a package, the pivot is added. */
    private JSONObject mealJson(JSONObject m, JSONObject pk) throws JSONException {
        JSONObject o = o("id", m.getString("id"), "titleAr", m.getString("titleAr"), "titleEn", m.getString("titleEn"),
                "ordering", m.getString("ordering"), "active", "1");
        if (pk != null) {
            o.put("pivot", o("package_id", pk.getString("id"), "meal_id", m.getString("id")));
        }
        return o;
    }

    private static JSONObject categoryJson(JSONObject c, JSONArray its) throws JSONException {
        return o("id", c.getString("id"), "titleAr", c.getString("titleAr"), "titleEn", c.getString("titleEn"),
                "ordering", c.getString("ordering"), "active", "1", "meal_id", c.getString("meal_id"), "items", its);
    }

    /** An item; with add-on ids, the add-ons are listed as well. */
    private JSONObject itemJson(JSONObject it, List<String> addonIds) throws JSONException {
        Map<String, Double> rs = ratings.get(it.getString("id"));
        double sum = 0;
        if (rs != null) {
            for (double r : rs.values()) {
                sum += r;
            }
        }
        int count = rs == null ? 0 : rs.size();
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "titleAr", "titleEn"}) {
            o.put(k, it.getString(k));
        }
        o.put("active", "1");
        for (String k : new String[]{"protien", "fat", "carb", "calories", "photo", "detailsAr", "detailsEn",
                "category_id"}) {
            o.put(k, it.getString(k));
        }
        o.put("rating", flt(count == 0 ? 0 : sum / count, 1));
        o.put("rate_count", String.valueOf(count));
        if (addonIds != null) {
            JSONArray a = new JSONArray();
            for (String id : addonIds) {
                JSONObject ad = addons.get(id);
                a.put(o("id", id, "titleAr", ad.getString("titleAr"), "titleEn", ad.getString("titleEn"),
                        "code", ad.getString("code"), "photo", ad.getString("photo"), "active", "1",
                        "pivot", o("item_id", it.getString("id"), "addon_id", id)));
            }
            o.put("addons", a);
        }
        return o;
    }

    /** Summary lines of the accounts: mobile, password, state. */
    List<String> accounts() {
        List<String> out = new ArrayList<>();
        for (User u : users) {
            out.add(String.format("%-10s %-12s %s", u.p.get("mobile_number"), u.password, state(u)));
        }
        return out;
    }

    // ---- helpers ----

    static LocalDate today() {
        return LocalDate.now();
    }

    private static LocalDate firstOpenDay() {
        return today().plusDays(LOCKED_DAYS + 1);
    }

    /** Parses y-M-d leniently (any separator, padded or not); null if it is no date. */
    static LocalDate date(String s) {
        Matcher m = DATE.matcher(s == null ? "" : s);
        if (!m.find()) {
            return null;
        }
        try {
            return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        } catch (DateTimeException e) {
            return null;
        }
    }

    /** A value as trimmed text; "" when absent or JSON null. */
    static String t(JSONObject in, String key) {
        Object v = in.opt(key);
        return v == null || v == JSONObject.NULL ? "" : v.toString().trim();
    }

    static JSONObject reply(int status, String message, Object data) {
        return o("status", status, "message", message, "data", data);
    }

    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getString(i));
        }
        return out;
    }

    private static String join(JSONArray a) throws JSONException {
        return String.join(",", strings(a));
    }

    /** Plain number text: "5", "12.5". */
    static String num(double v) {
        BigDecimal b = BigDecimal.valueOf(v).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros();
        return (b.scale() < 0 ? b.setScale(0) : b).toPlainString();
    }

    /** Float text with a decimal point: "4.0", "66.67". */
    static String flt(double v, int places) {
        BigDecimal b = BigDecimal.valueOf(v).setScale(places, RoundingMode.HALF_UP).stripTrailingZeros();
        return (b.scale() < 1 ? b.setScale(1) : b).toPlainString();
    }

    private static String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            sb.append(TOKEN_CHARS.charAt(TOKENS.nextInt(TOKEN_CHARS.length())));
        }
        return sb.toString();
    }

    /** File extension by magic bytes, or null. */
    static String imageType(byte[] b) {
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "png";
        }
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) {
            return "jpg";
        }
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8') {
            return "gif";
        }
        if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F'
                && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') {
            return "webp";
        }
        return null;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
