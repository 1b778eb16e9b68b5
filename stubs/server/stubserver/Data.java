/*
 * The stub server's in-memory data: tables of JSON records, seeded from seed-*.json, and the tokens of
 * signed-in users. Part of the stand-in backend (see StubServer).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class Data {
    private final JSONObject tables;
    private final Map<String, String> tokens = new HashMap<>();
    private int nextId = 1000;

    private Data(JSONObject tables) {
        this.tables = tables;
    }

    /** The seed files, one an area of the app; a table in several of them gets all their records. */
    private static final String[] SEEDS = {"seed-login.json", "seed-contact.json", "seed-conference.json",
            "seed-incall.json", "seed-document.json"};

    static Data seeded() throws IOException {
        Data data = new Data(new JSONObject());
        for (String seed : SEEDS) {
            try (InputStream in = Data.class.getResourceAsStream(seed)) {
                JSONObject tables = new JSONObject(StubServer.read(in));
                for (java.util.Iterator<String> names = tables.keys(); names.hasNext(); ) {
                    String name = names.next();
                    JSONArray records = tables.getJSONArray(name);
                    for (int i = 0; i < records.length(); i++) {
                        data.table(name).put(records.get(i));
                    }
                }
            } catch (JSONException e) {
                throw new IOException(seed + ": " + e.getMessage(), e);
            }
        }
        return data;
    }

    /** The records of a table; a table the seed lacks starts empty. */
    JSONArray table(String name) {
        JSONArray table = tables.optJSONArray(name);
        if (table == null) {
            table = new JSONArray();
            try {
                tables.put(name, table);
            } catch (JSONException ignored) {
                // a plain name and an array
            }
        }
        return table;
    }

    /** The first record whose field equals the value (compared as text), or null. */
    JSONObject find(String table, String field, Object value) {
        JSONArray records = table(table);
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (record != null && String.valueOf(value).equals(record.optString(field, null))) {
                return record;
            }
        }
        return null;
    }

    /** Removes the records whose field equals the value; says whether any went. */
    boolean remove(String table, String field, Object value) {
        JSONArray records = table(table);
        boolean removed = false;
        for (int i = records.length() - 1; i >= 0; i--) {
            JSONObject record = records.optJSONObject(i);
            if (record != null && String.valueOf(value).equals(record.optString(field, null))) {
                records.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    /** Signs a user in: a new token for the user's id. */
    String signIn(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    void signOut(String token) {
        tokens.remove(token);
    }

    /** The signed-in user of a token, or a refusal. */
    JSONObject user(String token) throws StubServer.Failure {
        String userId = token == null ? null : tokens.get(token);
        JSONObject user = userId == null ? null : find("users", "id", userId);
        if (user == null) {
            throw new StubServer.Failure(401, "not signed in");
        }
        return user;
    }
}
