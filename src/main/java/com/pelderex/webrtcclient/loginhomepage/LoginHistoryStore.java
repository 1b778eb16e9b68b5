/*
 * Keeps the saved logins as one JSON array string, plus a next-id counter, in a private preference
 * file. Nothing is cached: every call reads the file again. save and remove load the whole list
 * through getAll, change it in memory, and rewrite both keys through write.
 */
package com.pelderex.webrtcclient.loginhomepage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The saved logins, oldest first, kept as a JSON list in their own preference file. The context
 * is only used when the list is read or written, so a store may be made before its activity is
 * created.
 */
public class LoginHistoryStore {
    private static final String PREFS = "login_history";
    private static final String KEY_ITEMS = "items";
    /**
     * The next id to hand out. It only grows, so a removed item's id is never given out again.
     */
    private static final String KEY_NEXT_ID = "nextId";

    private final Context context;

    public LoginHistoryStore(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public ArrayList<LoginHistoryItem> getAll() {
        ArrayList<LoginHistoryItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs().getString(KEY_ITEMS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                LoginHistoryItem item = new LoginHistoryItem(o.getString("userName"), o.getString("password"));
                item.setId(o.getLong("id"));
                item.setAccountType(LoginHistoryItem.AccountType.valueOf(o.getString("accountType")));
                items.add(item);
            }
        } catch (JSONException e) {
            // A malformed entry or a missing field stops the loop here. The items read before it
            // are returned and the rest are left out; a missing list reads as "[]" and gives an
            // empty list.
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Appends the item under a new id.
     */
    public void save(LoginHistoryItem item) {
        // Ids come from the counter, not from the list: save A gets 1, save B gets 2, remove 1,
        // and the next save gets 3. The caller's item object receives the id too. Saving the same
        // account twice keeps two entries.
        long id = prefs().getLong(KEY_NEXT_ID, 1);
        item.setId(id);
        ArrayList<LoginHistoryItem> items = getAll();
        items.add(item);
        write(items, id + 1);
    }

    public void remove(long id) {
        ArrayList<LoginHistoryItem> items = getAll();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) {
                items.remove(i);
                // Only the first match is removed. An unknown id rewrites the list unchanged.
                break;
            }
        }
        write(items, prefs().getLong(KEY_NEXT_ID, 1));
    }

    private void write(ArrayList<LoginHistoryItem> items, long nextId) {
        JSONArray array = new JSONArray();
        try {
            for (LoginHistoryItem item : items) {
                JSONObject o = new JSONObject();
                o.put("id", item.getId());
                o.put("userName", item.getUserName());
                o.put("password", item.getPassword());
                o.put("accountType", item.getAccountType().name());
                array.put(o);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both keys go into one edit, so the list and the counter are stored together.
        prefs().edit().putString(KEY_ITEMS, array.toString()).putLong(KEY_NEXT_ID, nextId).commit();
    }
}
