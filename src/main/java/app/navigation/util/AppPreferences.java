/*
 * Static helper that holds an application Context and an optional active-user key; every read and
 * write goes through preferences(), which opens the same private file each time. Global values use
 * fixed keys, while user() prefixes the health keys with the active-user key so each user keeps
 * separate values. Favorites live in one JSON string: addFavorite appends a {type, data} entry
 * built with Gson, removeFavorite writes back the array without matching entries, and getFavorites
 * rebuilds objects from the stored class names.
 */
package app.navigation.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

/** Static helper over the app's SharedPreferences. {@link #init(Context)} must run first. */
public final class AppPreferences {

    /**
     * Every key lives in this one file, so credentials, favorites and per-user flags share it.
     */
    private static final String FILE = "app_preferences";
    private static final String LOGIN = "login";
    private static final String PASSWORD = "password";
    private static final String FAVORITES = "favorites";
    /**
     * One Gson instance does every favorite conversion, so stored trees and comparison trees
     * follow the same rules.
     */
    private static final Gson GSON = new Gson();

    private static Context context;
    /**
     * Null means no user is active, and per-user keys are then used without a prefix.
     */
    private static String activeUserKey;

    private AppPreferences() {
    }

    public static void init(Context ctx) {
        // The application context is preferred so the static field does not keep an Activity
        // alive; ctx itself is used when it has none.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** Rebinds the helper to ctx and sets the key of the user whose values are read (null: none). */
    public static void resetContext(Context ctx, String userKey) {
        init(ctx);
        // This changes only which per-user keys are read from now on; nothing stored is moved or
        // cleared.
        activeUserKey = userKey;
    }

    public static void setActiveUserKey(Context ctx, String userKey) {
        resetContext(ctx, userKey);
    }

    public static SharedPreferences preferences() {
        // Throws NullPointerException if init has not run, because context is still null.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Key of a value kept per user. */
    private static String user(String key) {
        // For example, "healthEnabled" with the active key "u42" becomes "u42.healthEnabled"; with
        // no active key it stays "healthEnabled".
        return activeUserKey == null ? key : activeUserKey + "." + key;
    }

    private static void put(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after a put sees the new value.
        preferences().edit().putString(key, value).apply();
    }

    // Credentials

    public static void saveLogin(String login) {
        put(LOGIN, login);
    }

    public static void savePassword(String password) {
        put(PASSWORD, password);
    }

    /** The value saved with the given login, or null when another login (or none) was saved. */
    public static String getStoredValue(String login) {
        // For example, with "a" saved as the login, getStoredValue("a") returns the saved
        // password, while "b" or null returns null; the comparison is exact and case-sensitive.
        return login != null && login.equals(preferences().getString(LOGIN, null)) ? preferences().getString(PASSWORD, null) : null;
    }

    // Login menu flags

    public static boolean isHennerPassEnabled() {
        // Each of these flags defaults to false when its key was never written.
        return preferences().getBoolean("hennerPassEnabled", false);
    }

    public static String getHennerPassCode() {
        return preferences().getString("hennerPassCode", null);
    }

    public static boolean isNetworkCareEnabled() {
        return preferences().getBoolean("networkCareEnabled", false);
    }

    public static boolean isTpCardEnabled() {
        return preferences().getBoolean("tpCardEnabled", false);
    }

    public static boolean isTpCardAvailable() {
        return preferences().getBoolean("tpCardAvailable", false);
    }

    // Navigation

    public static void setSelectedPersonId(String personId) {
        put("selectedPersonId", personId);
    }

    public static String getSelectedPersonId() {
        // Null until setSelectedPersonId has stored an id.
        return preferences().getString("selectedPersonId", null);
    }

    public static boolean isNetworkCareFirstLaunch() {
        // Defaults to true, so every check reports a first launch until false has been stored.
        return preferences().getBoolean("networkCareFirstLaunch", true);
    }

    public static void setNetworkCareFirstLaunch(boolean firstLaunch) {
        preferences().edit().putBoolean("networkCareFirstLaunch", firstLaunch).apply();
    }

    // Health, per user

    public static boolean isHealthEnabled() {
        // Read through user(), so changing the active-user key changes which value is read; a user
        // never written reads false.
        return preferences().getBoolean(user("healthEnabled"), false);
    }

    public static boolean isHealthCguAccepted() {
        return preferences().getBoolean(user("healthCguAccepted"), false);
    }

    public static boolean isHealthProfileRequired() {
        return preferences().getBoolean(user("healthProfileRequired"), false);
    }

    public static List<String> getHealthProfiles() {
        // A new list is returned because the set from getStringSet must not be modified; its order
        // follows the set's iteration, not the order the values were saved.
        return new ArrayList<>(preferences().getStringSet(user("healthProfiles"), new HashSet<>()));
    }

    public static List<String> getBeneficiaryIds() {
        return new ArrayList<>(preferences().getStringSet(user("beneficiaryIds"), new HashSet<>()));
    }

    public static boolean isQuizzCguAccepted() {
        return preferences().getBoolean(user("quizzCguAccepted"), false);
    }

    public static boolean isHealthHubFirstAccess() {
        // Defaults to true, unlike the other per-user flags.
        return preferences().getBoolean(user("healthHubFirstAccess"), true);
    }

    // Favorites: a JSON array of {type, data}

    private static JsonArray favoriteArray() {
        // Stored under FAVORITES without user(), so the list is the same whichever user key is
        // active.
        String json = preferences().getString(FAVORITES, null);
        // A missing value gives an empty array; a stored value must parse as a JSON array.
        return json == null ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray();
    }

    private static JsonElement idOf(JsonElement data) {
        // For example, data {"id":7,"name":"x"} yields 7, while a string or an object with no id
        // field is compared as a whole.
        return data.isJsonObject() && data.getAsJsonObject().has("id") ? data.getAsJsonObject().get("id") : data;
    }

    public static void addFavorite(Object favorite) {
        JsonArray array = favoriteArray();
        JsonObject entry = new JsonObject();
        // The class name is stored so that getFavorites can rebuild the object through
        // Class.forName.
        entry.addProperty("type", favorite.getClass().getName());
        entry.add("data", GSON.toJsonTree(favorite));
        // No check for an existing entry is made, so adding the same item twice stores two
        // entries.
        array.add(entry);
        put(FAVORITES, array.toString());
    }

    /** Removes the favorites of the same type with the same id. */
    public static void removeFavorite(Object item) {
        // The id comes from a new Gson tree of item, built the same way addFavorite serialised the
        // stored data, so equal ids compare equal as JSON elements.
        JsonElement id = idOf(GSON.toJsonTree(item));
        JsonArray kept = new JsonArray();
        for (JsonElement element : favoriteArray()) {
            JsonObject entry = element.getAsJsonObject();
            // An entry is dropped only when both the type and the id match; removing an item with
            // id 7 drops every entry of that class with id 7, duplicates included, and keeps other
            // classes' entries with id 7.
            if (!(item.getClass().getName().equals(entry.get("type").getAsString()) && Objects.equals(id, idOf(entry.get("data"))))) {
                kept.add(entry);
            }
        }
        // The whole filtered array is written back even when nothing was removed.
        put(FAVORITES, kept.toString());
    }

    public static List<Object> getFavorites() {
        List<Object> favorites = new ArrayList<>();
        for (JsonElement element : favoriteArray()) {
            JsonObject entry = element.getAsJsonObject();
            try {
                // Each entry is rebuilt as its stored class, and the list keeps the array's
                // insertion order.
                favorites.add(GSON.fromJson(entry.get("data"), Class.forName(entry.get("type").getAsString())));
            } catch (ClassNotFoundException e) {
                // a type no longer in the app: skipped
            }
        }
        return favorites;
    }
}
