/*
 * Stores each user's call history as one JSON string in the call_records preferences, under a key
 * built from the user id. Every change is a read-modify-write: loadRecords parses the whole list,
 * the change is applied to it, and store writes the whole list back with apply, which saves in the
 * background. Records are matched by start time, so for deletion two calls with the same time
 * count as one.
 */
package com.pelderex.webrtcclient.p2pcall;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The call history, kept per user in a preference file as a JSON array, newest first. A record
 * is known by its start time.
 */
public class CallRecordManager {

    private static final String PREFS = "call_records";

    private final SharedPreferences prefs;

    public CallRecordManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public ArrayList<CallParams> loadRecords(String userId) {
        ArrayList<CallParams> records = new ArrayList<>();
        try {
            // A missing key reads as an empty array, so a user with no history gets an empty list.
            JSONArray array = new JSONArray(prefs.getString(key(userId), "[]"));
            for (int i = 0; i < array.length(); i++) {
                records.add(fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Adds the record at the top of the user's history.
     */
    public void saveRecord(String userId, CallParams record) {
        ArrayList<CallParams> records = loadRecords(userId);
        // Inserting at index 0 keeps the most recent save at the top.
        records.add(0, record);
        store(userId, records);
    }

    public void deleteRecord(String userId, CallParams record) {
        ArrayList<CallParams> records = loadRecords(userId);
        for (int i = 0; i < records.size(); i++) {
            // Only the first record with the same start time is removed. If none matches, the list
            // is written back unchanged.
            if (records.get(i).getStartTime() == record.getStartTime()) {
                records.remove(i);
                break;
            }
        }
        store(userId, records);
    }

    public void clearAll(String userId) {
        // Removes the key rather than storing an empty array; loadRecords treats both the same, as
        // an empty list.
        prefs.edit().remove(key(userId)).apply();
    }

    private static String key(String userId) {
        // Example: user id 42 stores its history under records_42.
        return "records_" + userId;
    }

    private void store(String userId, ArrayList<CallParams> records) {
        JSONArray array = new JSONArray();
        try {
            for (CallParams record : records) {
                JSONObject item = new JSONObject();
                item.put("name", record.getName());
                item.put("account", record.getAccount());
                item.put("accountAddress", record.getAccountAddress());
                item.put("callType", record.getCallType());
                item.put("direction", record.getDirection());
                item.put("startTime", record.getStartTime());
                item.put("duration", record.getDuration());
                // Status is stored by its enum name and read back with valueOf.
                item.put("status", record.getStatus().name());
                array.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put failed, only the records converted before it are written.
        prefs.edit().putString(key(userId), array.toString()).apply();
    }

    private CallParams fromJson(JSONObject item) {
        CallParams record = new CallParams();
        record.setName(item.optString("name"));
        record.setAccount(item.optString("account"));
        record.setAccountAddress(item.optString("accountAddress"));
        // Missing fields fall back to the CallParams defaults, and a missing time or duration
        // reads as 0.
        record.setCallType(item.optString("callType", "video"));
        record.setDirection(item.optString("direction", "OUTCOMING"));
        record.setStartTime(item.optLong("startTime"));
        record.setDuration(item.optInt("duration"));
        record.setStatus(CallStatus.valueOf(item.optString("status", CallStatus.Answered.name())));
        return record;
    }
}
