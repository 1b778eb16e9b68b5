/*
 * Persists call history as one JSON string in a private SharedPreferences file. Every change loads
 * the whole list, edits it in memory and writes the whole list back. Records stay in insertion
 * order, so the newest is last, and deletion goes by id.
 */
package com.pelderex.webrtcclient.conference.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelderex.webrtcclient.loginhomepage.model.HistoryRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The addresses called before, oldest first, kept as a JSON list in the app's preferences. The
 * context is only read when a method runs, so a screen may create its store in a field.
 */
public class HistoryStore {
    private static final String PREFS = "history_store";
    private static final String KEY_RECORDS = "records";

    private final Context context;

    public HistoryStore(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public ArrayList<HistoryRecord> loadRecords() {
        ArrayList<HistoryRecord> records = new ArrayList<>();
        try {
            // A missing key reads as "[]", so a store never written loads an empty list.
            JSONArray array = new JSONArray(prefs().getString(KEY_RECORDS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // getString throws when an item lacks id or address, and the catch then ends the
                // loop. Records before the bad one are returned and later ones are dropped: with
                // three items where the second lacks its address, only the first comes back.
                records.add(new HistoryRecord(item.getString("id"), item.getString("address")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    private void store(ArrayList<HistoryRecord> records) {
        JSONArray array = new JSONArray();
        try {
            for (HistoryRecord record : records) {
                array.put(new JSONObject().put("id", record.getId()).put("address", record.getAddress()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apply updates the preferences in memory at once and writes them to disk in the
        // background.
        prefs().edit().putString(KEY_RECORDS, array.toString()).apply();
    }

    /**
     * Appends the record, so it becomes the newest.
     */
    public void addRecord(HistoryRecord record) {
        ArrayList<HistoryRecord> records = loadRecords();
        // Duplicates are not checked, so the same address added twice appears twice.
        records.add(record);
        store(records);
    }

    public void deleteRecord(String id) {
        ArrayList<HistoryRecord> records = loadRecords();
        // Only the first record with a matching id is removed; when none matches, the list is
        // written back unchanged.
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getId().equals(id)) {
                records.remove(i);
                break;
            }
        }
        store(records);
    }
}
