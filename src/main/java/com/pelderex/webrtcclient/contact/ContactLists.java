/*
 * Loads the contact lists other than the company directory and hands each one back sorted with
 * PinyinComparator. Recent, favourite and personal lists come from ContactApi asynchronously
 * through ListCallback. The phone list is read synchronously from the device and returned. Server
 * contacts keep the phone number in email and the mail address in mobile, matching what the detail
 * and edit screens read. firstLetter supplies the section letter stored in department.
 */
package com.pelderex.webrtcclient.contact;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.sortlistview.CharacterParser;
import com.pelderex.webrtcclient.common.sortlistview.PinyinComparator;
import com.pelderex.webrtcclient.common.util.CacheStore;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.util.ContactCache;
import com.pelderex.webrtcclient.contact.model.Contact;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The contact lists shown by the tabs and pickers other than the company directory: recent,
 * favourite, personal (outside) and phone contacts, each sorted by name.
 */
public class ContactLists {

    /**
     * Gets either a sorted list or an error text, never both for one load.
     */
    public interface ListCallback {
        void onLoaded(ArrayList<Contact> contacts);

        void onFailure(String error);
    }

    /**
     * The recent contacts, mapped as ChooseFromContactActivity maps them: a company contact is
     * keyed by its contactId (city) and sorts first.
     */
    public static void loadRecent(final ListCallback callback) {
        ContactApi.getLastContacts(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                JSONObject response = (JSONObject) result;
                ArrayList<Contact> contacts = new ArrayList<>();
                try {
                    // The recent endpoint returns the whole envelope, so a false "success" is
                    // reported here with its "msg".
                    if (!response.getBoolean("success")) {
                        callback.onFailure(response.optString("msg"));
                        return;
                    }
                    JSONArray array = response.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        Contact contact = new Contact();
                        // getString throws when a key is missing, so one incomplete item fails the
                        // whole list rather than being skipped.
                        contact.setId(item.getString("id"));
                        contact.setName(item.getString("name"));
                        // The swap is deliberate: phone goes into email and email into mobile,
                        // matching how the other screens read them.
                        contact.setEmail(item.getString("phone"));
                        contact.setMobile(item.getString("email"));
                        contact.setDepartment(firstLetter(item.optString("firstLetter")));
                        contact.setAvatarUrl(item.optString("headImageUrl"));
                        // An item counts as a company contact when contactId is non-empty; that id
                        // goes into city, where favouriting and matching look for it.
                        if (!CommonUtils.isEmpty(item.optString("contactId"))) {
                            contact.setSortKey("0");
                            contact.setCity(item.getString("contactId"));
                            contact.setType(Contact.ContactType.ptCompany);
                        } else {
                            contact.setSortKey("1");
                            contact.setType(Contact.ContactType.ptPerson);
                        }
                        contacts.add(contact);
                    }
                } catch (JSONException e) {
                    // A parse error reports only the exception message; contacts parsed before it
                    // are dropped.
                    callback.onFailure(e.getMessage());
                    return;
                }
                sortAndReturn(contacts, callback);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * The favourite contacts, each marked favourite.
     */
    public static void loadFavorites(final ListCallback callback) {
        ContactApi.getMyFavoritesContacts("", parser(new ListCallback() {
            @Override
            public void onLoaded(ArrayList<Contact> contacts) {
                // The favourite endpoint's items carry no flag of their own, so every loaded
                // contact is marked here before being forwarded.
                for (Contact contact : contacts) {
                    contact.setFavorite(true);
                }
                callback.onLoaded(contacts);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        }));
    }

    public static void loadPersonal(ListCallback callback) {
        // Personal contacts need no extra marking, so the shared parser is used directly.
        ContactApi.getPersonalContacts("", parser(callback));
    }

    /**
     * The phone's own contacts (empty without the contacts permission): the number is kept in
     * email, as PhoneContactAdapter and the phone search read it. The list is cached for the
     * phone search.
     */
    public static ArrayList<Contact> loadPhone(Context context) {
        ArrayList<Contact> contacts = new ArrayList<>();
        // Without the permission no query runs, and an empty list is still sorted, cached and
        // returned.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            // The query runs on the caller's thread and gives one row per phone number, so a
            // person with two numbers appears twice.
            Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Contact contact = new Contact();
                    contact.setName(cursor.getString(0) == null ? "" : cursor.getString(0));
                    // A null name or number becomes "", and spaces are removed from numbers, so
                    // "12 34" is stored as "1234".
                    contact.setEmail(cursor.getString(1) == null ? "" : cursor.getString(1).replace(" ", ""));
                    contact.setDepartment(firstLetter(contact.getName()));
                    contacts.add(contact);
                }
                cursor.close();
            }
        }
        Collections.sort(contacts, new PinyinComparator());
        // The cache is written on every call, so a call without permission clears the cached phone
        // contacts.
        CacheStore.getInstance(context).put(Constants.CACHED_CONTACTS, contacts);
        return contacts;
    }

    /**
     * Builds the callback shared by the favourite and personal loads, which parses a reply whose
     * result is already the data array.
     */
    private static ApiCallbacks.ApiCallback parser(final ListCallback callback) {
        return new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result is taken to be the JSONArray data of the envelope.
                JSONArray array = (JSONArray) result;
                ArrayList<Contact> contacts = new ArrayList<>();
                try {
                    for (int i = 0; i < array.length(); i++) {
                        Contact contact = new Contact();
                        ContactCache.parse(contact, array.getJSONObject(i));
                        // Applied after ContactCache.parse, so the item's "id", or "" when absent,
                        // replaces any id set there.
                        contact.setId(array.getJSONObject(i).optString("id"));
                        contacts.add(contact);
                    }
                } catch (JSONException e) {
                    callback.onFailure(e.getMessage());
                    return;
                }
                sortAndReturn(contacts, callback);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        };
    }

    private static void sortAndReturn(ArrayList<Contact> contacts, ListCallback callback) {
        // Every list goes through this one sort, so all tabs order contacts the same way.
        Collections.sort(contacts, new PinyinComparator());
        callback.onLoaded(contacts);
    }

    /**
     * The section letter of a name: the first letter of its pinyin, or "#".
     */
    static String firstLetter(String name) {
        // Worked examples: a pinyin of "li" gives "L", and one starting with a digit or an empty
        // one gives "#".
        String pinyin = CharacterParser.getInstance().toPinyin(name);
        if (pinyin.length() > 0 && pinyin.substring(0, 1).toUpperCase().matches("[A-Z]")) {
            return pinyin.substring(0, 1).toUpperCase();
        }
        return "#";
    }
}
