/*
 * Turns server JSON into Contact objects and works on contact lists: the A–Z index letter,
 * matching, check state and single selection. It also keeps the process-wide list of contacts seen
 * so far in CacheStore. A contact's identity is the id kept in city. sameId compares that field,
 * and both cacheContact and updateContact rely on sameId.
 */
package com.pelderex.webrtcclient.common.util;

import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.sortlistview.CharacterParser;
import com.pelderex.webrtcclient.contact.model.Contact;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Contacts as the server sends them and as the lists keep them: filling a Contact from its JSON,
 * the index letter, matching and selecting, and the app-wide cache of contacts seen so far (kept
 * in CacheStore under Constants.CACHED_CONTACTS, where the local search reads them).
 *
 * A company contact is known by its id, which Contact keeps in city. As the app's list parsers do,
 * the server's "phone" goes into email and its "email" into mobile.
 */
public class ContactCache {

    /** Adds the contact to the cache, in place of a cached one with the same id. */
    public static void cacheContact(Contact contact) {
        CacheStore store = CacheStore.getInstance(MyApplication.getInstance());
        // Locks the store itself, the same lock its get and put use, so the read, replace or add
        // on the shared list happens as one step.
        synchronized (store) {
            ArrayList<Contact> cached = store.get(Constants.CACHED_CONTACTS);
            // The first call creates the list and stores it, and later calls change that same list
            // in place.
            if (cached == null) {
                cached = new ArrayList<>();
                store.put(Constants.CACHED_CONTACTS, cached);
            }
            for (int i = 0; i < cached.size(); i++) {
                if (sameId(cached.get(i), contact)) {
                    // Replaces the cached entry in place, so its position is kept and no duplicate
                    // is added.
                    cached.set(i, contact);
                    return;
                }
            }
            cached.add(contact);
        }
    }

    /**
     * Fills the contact from a user's JSON: id, name, position, phone, email, head picture,
     * account user id, first account address and status, and the index letter. Missing fields are
     * left empty. Returns the same contact.
     */
    public static Contact parse(Contact contact, JSONObject json) {
        // Fields the JSON lacks become "", because optString's default is empty.
        contact.setCity(json.optString("id"));
        contact.setName(json.optString("name"));
        contact.setCompany(json.optString("positionName"));
        contact.setEmail(json.optString("phone"));
        contact.setMobile(json.optString("email"));
        String head = json.optString("headImageUrl");
        if (!CommonUtils.isEmpty(head)) {
            // The file name is placed into the portal server's head-url format. With an empty or
            // "null" name, the avatar URL is left unset.
            contact.setAvatarUrl(String.format(MyApplication.getInstance().getPortalServer(R.string.head_url), head));
        }
        String userId = json.optString("userId");
        if (!CommonUtils.isEmpty(userId)) {
            // Set only when present, so an existing user id is not blanked by JSON without one.
            contact.setUserId(userId);
        }
        JSONArray accounts = json.optJSONArray("accounts");
        // Only the first account is read; later accounts in the array are ignored.
        if (accounts != null && accounts.length() > 0 && accounts.optJSONObject(0) != null) {
            JSONObject account = accounts.optJSONObject(0);
            // Contact's groups field carries the account address, and sortName carries the account
            // status.
            contact.setGroups(account.optString("address"));
            contact.setSortName(account.optString("status"));
        }
        String letterSource = json.optString("firstLetter");
        // The server's firstLetter wins when present. Without it, the index letter comes from the
        // name, so a name whose pinyin starts with "z" files under "Z".
        contact.setFirstLetter(indexLetter(CommonUtils.isEmpty(letterSource) ? contact.getName() : letterSource));
        return contact;
    }

    /**
     * Fills a group member's row: its fields as parse does, with the member's own user id as the
     * contact's id (a group member has no address-book id of its own).
     */
    public static void fillGroupMember(Contact contact, JSONObject json) {
        parse(contact, json);
        // Uses userId when the key is present and falls back to the JSON's id when it is absent,
        // replacing the id that parse may have left.
        contact.setId(json.optString("userId", json.optString("id")));
    }

    /** Sets the contact's index letter from its name. */
    public static void initSortKey(Contact contact) {
        contact.setFirstLetter(indexLetter(contact.getName()));
    }

    /** "A" to "Z" for text whose pinyin starts with a letter, else "#". */
    private static String indexLetter(String text) {
        String pinyin = CharacterParser.getInstance().toPinyin(text);
        // An empty pinyin, for example from an empty name, files the contact under "#".
        if (pinyin.isEmpty()) {
            return "#";
        }
        String letter = pinyin.substring(0, 1).toUpperCase();
        // A first character that is not a letter, such as the "1" in "123abc", also gives "#", so
        // such contacts gather in one section.
        return letter.matches("[A-Z]") ? letter : "#";
    }

    /**
     * Whether the contact is the one meant: the same id, or, when no id is given, the same
     * nickname and email.
     */
    public static boolean matchesContact(String accountId, String nickname, String email, Contact contact) {
        if (!CommonUtils.isEmpty(accountId)) {
            // When an id is given, only the id decides, and nickname and email are ignored.
            return accountId.equals(contact.getCity());
        }
        // Without an id, both nickname and email must be non-null and equal; a null in either one
        // means no match.
        return nickname != null && nickname.equals(contact.getNickname())
                && email != null && email.equals(contact.getEmail());
    }

    /** Copies the contact's checked state onto the list entry with the same id. */
    public static void updateContact(Contact contact, ArrayList<Contact> contacts) {
        for (Contact item : contacts) {
            // Every entry with that id is updated, not just the first one found.
            if (sameId(item, contact)) {
                item.setChecked(contact.isChecked());
            }
        }
    }

    /** Makes the contact the only one selected: the others are unchecked and dropped. */
    public static void selectSingle(Contact contact, ArrayList<Contact> selected) {
        for (Contact item : selected) {
            // Entries are unchecked before the list is cleared, so views still holding them do not
            // keep showing a check.
            item.setChecked(false);
        }
        selected.clear();
        contact.setChecked(true);
        selected.add(contact);
    }

    private static boolean sameId(Contact a, Contact b) {
        // A contact with a null or empty id never matches anything, so the cache always adds such
        // contacts and never replaces them.
        return a.getCity() != null && !a.getCity().isEmpty() && a.getCity().equals(b.getCity());
    }
}
