/*
 * Sends the app's contact and favorites calls to the portal server through the application's
 * shared Volley request queue, and reports each outcome to an ApiCallbacks.ApiCallback. Each
 * static method reads the session token from the contact manager, fills a portal URL template with
 * it (and often an id), and calls RequestSetup.prepare(). It then builds a GET, POST or DELETE
 * request with its own listeners, gives it a 30-second timeout with one retry, enqueues it and
 * tags it. Most inline listeners treat a JSON body whose success flag is true as success and pass
 * on data, msg or the whole object; otherwise they pass msg, or the decoded error body, to
 * onFailure. The value handed to onSuccess differs from call to call (JSONArray, JSONObject or
 * String), so each caller must expect the matching type. cancelAllRequests matches the tag strings
 * set here, so the two must be changed together.
 */
package com.pelderex.webrtcclient.contact;

import android.util.Log;

import com.logging.core.Logger;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.RequestSetup;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.contact.model.Contact;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields and every method is static, so shared state is reached only through
 * MyApplication.getInstance(): the request queue, the portal URL templates and the contact
 * manager's token.
 */
public class ContactApi {

    /**
     * Cancels every queued or running request whose tag equals one of the strings below; Volley
     * then delivers no response to a cancelled request's listeners. A request tagged with a string
     * that is missing here keeps running after this call, so renaming a tag in any method below
     * needs the same change in this list.
     */
    public static void cancelAllRequests() {
        MyApplication app = MyApplication.getInstance();
        String tag = "getCurrUserInfoRequest";
        app.getRequestQueue().cancelAll(tag);
        tag = "getMyContactRequest";
        app.getRequestQueue().cancelAll(tag);
        tag = "addMyContactRequest";
        app.getRequestQueue().cancelAll(tag);
        tag = "editMyContactPutRequest";
        app.getRequestQueue().cancelAll(tag);
        tag = "deleteContactRequest";
        app.getRequestQueue().cancelAll(tag);
        tag = "searchMyContactRequest";
        app.getRequestQueue().cancelAll(tag);
        tag = "apiSearchPersonContact";
        app.getRequestQueue().cancelAll(tag);
        tag = "getContactCompanyRequest";
        app.getRequestQueue().cancelAll(tag);
        tag = "addMyFavoritesRequest";
        app.getRequestQueue().cancelAll(tag);
        tag = "delMyFavoritesRequest";
        app.getRequestQueue().cancelAll(tag);
        tag = "getCompanyCommonRequest";
        app.getRequestQueue().cancelAll(tag);
        tag = "apiGetLastContacts";
        app.getRequestQueue().cancelAll(tag);
        tag = "getMyFavoritesRequest";
        app.getRequestQueue().cancelAll(tag);
        tag = "apiGetCompanyContactsByIndex";
        app.getRequestQueue().cancelAll(tag);
        tag = "getContactInfoByIdRequest";
        app.getRequestQueue().cancelAll(tag);
    }

    /**
     * Fetches the list behind the api_companycommon template and, when success is true, hands the
     * data array to onSuccess as a JSONArray.
     */
    public static void getCompanyCommonContacts(final ApiCallbacks.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        String token = app.getContactManager().getToken();
        // The template gets the token as its only argument; if the template held a second
        // placeholder, String.format would throw MissingFormatArgumentException before any request
        // was made.
        String url = String.format(app.getPortalServer(R.string.api_companycommon), token);
        // Runs before the request is built and queued, the same order each method in this class
        // follows.
        RequestSetup.prepare();
        Log.d("apiGetCompanyCommonContact url ", url);

        // Runs only for a body that Volley could parse as a JSON object; a body that is not JSON
        // is turned into a parse error and goes to the error listener instead.
        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("apiGetCompanyCommonContact response ", response.toString());
                try {
                    // getBoolean throws JSONException when success is missing or can't be read as
                    // a boolean; the catch below only prints it, so the caller then hears neither
                    // onSuccess nor onFailure.
                    if (response.getBoolean("success")) {
                        // data must be a JSON array; a null or object value throws into the same
                        // catch, and again no callback runs.
                        JSONArray contacts = response.getJSONArray("data");
                        if (callback != null) {
                            callback.onSuccess(contacts);
                        }
                    } else {
                        if (callback != null) {
                            String msg = response.getString("msg");
                            callback.onFailure(msg);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Receives any Volley error for this request, including timeouts after the retry, HTTP
        // error statuses and bodies that failed to parse as JSON.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Starts empty, so a failure with no HTTP response at all, such as a timeout or no
                // connection, still reaches onFailure, carrying an empty string.
                String e = "";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        // The server's error body is decoded as UTF-8 and passed on unchanged; for
                        // a body {"msg":"x"} the callback gets that whole JSON text, not just x.
                        e = new String(networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException exception) {
                        exception.printStackTrace();
                    }
                }
                Log.d("apiGetCompanyCommon Error.Response", e + "122");
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        };
        // A null body makes this a plain GET; getHeaders replaces Volley's default empty header
        // map with the three charset headers, so the token reaches the server only inside the URL.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // Add the api header
                Map<String, String> headers = new HashMap<>();
                headers.put("Charset", "utf-8");
                headers.put("Accept-Charset", "utf-8");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };

        // Volley's DefaultRetryPolicy with a 30000 ms initial timeout, one retry and backoff
        // multiplier 1: the retry's timeout grows to 30000 + 30000 × 1 = 60000 ms, so the error
        // listener can be reached after about 90 seconds in the worst case.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1));

        // add returns the same request it was given, so the tag lands on the queued request; this
        // string is the one cancelAllRequests looks for.
        app.getRequestQueue().add(request).setTag("getCompanyCommonRequest");
    }

    /**
     * Posts the contact's fields as a JSON body to the add endpoint and, on success, hands the
     * whole response object to onSuccess rather than only its data.
     */
    public static void addPersonalContact(final Contact contact, final ApiCallbacks.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        String token = app.getContactManager().getToken();
        String url = String.format(app.getPortalServer(R.string.api_addmycontact), token);
        RequestSetup.prepare();
        Log.d("apiAddPersonalContact url ", url);

        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("apiAddPersonalContact response ", response.toString());
                try {
                    // Re-parses the response text, so the callback receives a new JSONObject with
                    // the same content as the one Volley delivered.
                    JSONObject json = new JSONObject(response.toString());
                    if (json.getBoolean("success")) {
                        if (callback != null) {

                            callback.onSuccess(json);
                        }
                    } else {
                        if (callback != null) {
                            String msg = json.getString("msg");
                            Log.d("apiAddPersonalContact Error.Response22", msg);
                            callback.onFailure(msg);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String e = "";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        e = new String(networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException exception) {
                        exception.printStackTrace();
                    }
                }
                Log.d("apiAddPersonalContact Error.Response", e);
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        };
        // The body must be complete before the request is constructed, because JsonObjectRequest
        // turns it into text in its constructor and later puts would not be sent. Android's
        // JSONObject.put removes the key when the value is null, so a contact with a null phone is
        // sent without a phone field rather than with phone set to null.
        JSONObject contactJSONObj = new JSONObject();
        try {
            contactJSONObj.put("name", contact.getName());
            contactJSONObj.put("email", contact.getEmail());
            contactJSONObj.put("phone", contact.getPhone());
            contactJSONObj.put("number", contact.getNumber());
            contactJSONObj.put("deptName", contact.getDeptName());
            contactJSONObj.put("positionName", contact.getPositionName());
            contactJSONObj.put("address", contact.getAddress());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // POST with the contact body; the response and error listeners defined above receive the
        // outcome.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, contactJSONObj, response, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // Add the api header
                Map<String, String> headers = new HashMap<>();
                headers.put("Charset", "utf-8");
                headers.put("Accept-Charset", "utf-8");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1));
        app.getRequestQueue().add(request).setTag("addMyContactRequest");
    }

    /**
     * Requests one page of 50 rows from the index endpoint and passes the raw response text to the
     * shared ApiCallbacks listeners, so no success or data parsing happens in this class.
     */
    public static void getCompanyContactsByIndex(String id, final int pageIndex,
                                                 String order, final ApiCallbacks.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        // Declared final because the anonymous request reads it again inside getHeaders.
        final String token = app.getContactManager().getToken();
        // For pageIndex 2, order "asc" and id "B" this yields page=2&rows=50&order=asc&index=B;
        // order and id are concatenated as given, without URL encoding, and a null id becomes the
        // text null.
        String params = "page=" + pageIndex + "&rows=50&order=" + order + "&index=" + id;
        // The template takes the query string first and the token second, so its placeholders must
        // follow that order.
        String url = String.format(app.getPortalServer(R.string.api_get_company_contact_by_index),
                params, token);
        Logger.tag("apiGetCompanyContactsByIndex").log(url);
        RequestSetup.prepare();

        // StringRequest delivers the body as text to ApiCallbacks.stringListener, and errors to
        // ApiCallbacks.errorListener, both built from the same callback.
        StringRequest request = new StringRequest(Request.Method.GET, url,
                ApiCallbacks.stringListener(callback),
                ApiCallbacks.errorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                // Add the api header
                Map<String, String> headers = new HashMap<>();
                // Unlike the JSON requests in this class, this one sends the token as a header as
                // well as in the URL, and sends no charset headers.
                headers.put("token", token);
                return headers;
            }
        };
        // Skips Volley's response cache for this request, so asking again for the same page goes
        // to the network instead of returning a stored body.
        request.setShouldCache(false);

        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1));

        app.getRequestQueue().add(request).setTag("apiGetCompanyContactsByIndex");
    }

    /**
     * Follows the same flow as getCompanyCommonContacts, but the template is filled with the id
     * and then the token, and success hands the data array to onSuccess.
     */
    public static void getPersonalContacts(String id, final ApiCallbacks.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        String token = app.getContactManager().getToken();
        // Argument order matters: id fills the first placeholder, the token the second.
        String url = String.format(app.getPortalServer(R.string.api_curuser_getpersonalcontacts), id, token);
        RequestSetup.prepare();
        Log.d("apiGetPersonalContact url ", url);

        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("apiGetPersonalContact response ", response.toString());
                try {
                    // A success flag without a data array throws into the catch, so the caller
                    // gets no callback in that case.
                    if (response.getBoolean("success")) {
                        JSONArray contacts = response.getJSONArray("data");
                        if (callback != null) {
                            callback.onSuccess(contacts);
                        }
                    } else {
                        if (callback != null) {
                            String msg = response.getString("msg");
                            callback.onFailure(msg);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String e = "";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        e = new String(networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException exception) {
                        exception.printStackTrace();
                    }
                }
                Log.d("apiGetPersonalContact Error.Response", e);
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        };
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // Add the api header
                Map<String, String> headers = new HashMap<>();
                headers.put("Charset", "utf-8");
                headers.put("Accept-Charset", "utf-8");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1));
        app.getRequestQueue().add(request).setTag("getMyContactRequest");
    }

    /**
     * Posts the given ids as {"userIds": ids} and reports the server's msg text in both outcomes,
     * so onSuccess here receives a String, not JSON.
     */
    public static void deleteMyFavorites(JSONArray ids, final ApiCallbacks.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        String token = app.getContactManager().getToken();
        String url = String.format(app.getPortalServer(R.string.api_delmyfavorites), token);
        RequestSetup.prepare();
        Log.d("apiDeleteMyFavorites url ", url);

        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("apiDeleteMyFavorites response ", response.toString());
                try {
                    boolean result = response.getBoolean("success");
                    if (result) {
                        // msg is read on success too; if the server leaves it out, getString
                        // throws, the catch swallows the success and no callback runs.
                        String msg = response.getString("msg");
                        if (callback != null) {
                            callback.onSuccess(msg);
                        }
                    } else {
                        if (callback != null) {
                            String msg = response.getString("msg");
                            callback.onFailure(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String e = "";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        e = new String(networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException exception) {
                        exception.printStackTrace();
                    }
                }
                Log.d("apiDeleteMyFavorites Error.Response", e + "122");
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        };
        // For ids ["7","9"] the body is {"userIds":["7","9"]}; a null ids removes the key, leaving
        // an empty object {}.
        JSONObject body = new JSONObject();
        try {
            body.put("userIds", ids);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // POST carrying the ids body built above; the charset headers are the same as in the other
        // JSON calls.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, response, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // Add the api header
                Map<String, String> headers = new HashMap<>();
                headers.put("Charset", "utf-8");
                headers.put("Accept-Charset", "utf-8");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1));

        app.getRequestQueue().add(request).setTag("delMyFavoritesRequest");

    }

    /**
     * Hands both parsing and error reporting to ApiCallbacks.jsonListener and
     * ApiCallbacks.errorListener, and overrides no headers, so the token travels only in the URL.
     */
    public static void getLastContacts(final ApiCallbacks.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        String token = app.getContactManager().getToken();
        String url = String.format(app.getPortalServer(R.string.api_last_contact), token);
        Log.d("apiGetLastContacts url", url);
        RequestSetup.prepare();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                null,
                ApiCallbacks.jsonListener(callback),
                ApiCallbacks.errorListener(callback));

        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1));

        app.getRequestQueue().add(request).setTag("apiGetLastContacts");
    }

    /**
     * Sends the edited fields to a URL built from the contact's id and the token; the body carries
     * the same seven keys as addPersonalContact, and the whole response goes to onSuccess.
     */
    public static void editPersonalContact(final Contact newContact, final ApiCallbacks.ApiCallback callback) {

        MyApplication app = MyApplication.getInstance();
        String token = app.getContactManager().getToken();
        // newContact.getId() fills the first placeholder and the token the second; a null id is
        // formatted as the text null.
        String url = String.format(app.getPortalServer(R.string.api_editmycontact), newContact.getId(), token);
        RequestSetup.prepare();
        Log.d("apiEditPersonalContact url ", url);

        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("apiEditPersonalContact response ", response.toString());
                try {
                    // Same re-parse as in addPersonalContact: the callback gets a new object built
                    // from the response text.
                    JSONObject json = new JSONObject(response.toString());
                    if (json.getBoolean("success")) {
                        if (callback != null) {
                            callback.onSuccess(json);
                        }
                    } else {
                        if (callback != null) {
                            String msg = json.getString("msg");
                            Log.d("apiEditPersonalContact Error.Response22", msg);
                            callback.onFailure(msg);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };


        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String e = "";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        e = new String(networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException exception) {
                        exception.printStackTrace();
                    }
                }
                Log.d("apiEditPersonalContact Error.Response", e);
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        };
        // Built before the request for the same reason as in addPersonalContact, and null field
        // values are left out of the body in the same way.
        JSONObject contactJSONObj = new JSONObject();
        try {
            contactJSONObj.put("name", newContact.getName());
            contactJSONObj.put("phone", newContact.getPhone());
            contactJSONObj.put("email", newContact.getEmail());
            contactJSONObj.put("number", newContact.getNumber());
            contactJSONObj.put("deptName", newContact.getDeptName());
            contactJSONObj.put("positionName", newContact.getPositionName());
            contactJSONObj.put("address", newContact.getAddress());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Sent as POST; the contact is identified only by the id in the URL, since the body holds
        // no id key.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, contactJSONObj, response, errorListener) {

            @Override
            public Map<String, String> getHeaders() {
                // Add the api header
                Map<String, String> headers = new HashMap<>();
                headers.put("Charset", "utf-8");
                headers.put("Accept-Charset", "utf-8");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1));

        app.getRequestQueue().add(request).setTag("editMyContactPutRequest");
    }

    /**
     * Fetches tree data for id and, on success, passes data to onSuccess as a JSONObject rather
     * than an array, so the callback must expect that type.
     */
    public static void getCompanyContacts(String id, final ApiCallbacks.ApiCallback callback) {
        final MyApplication app = MyApplication.getInstance();
        String token = app.getContactManager().getToken();

        // The older tree URL is still built, but the request below uses the new tree API
        String oldUrl;
        Object[] oldArgs;
        // CommonUtils.isEmpty chooses between a template that takes only the token and one that
        // takes id then token, and the argument array is sized to match each.
        if (CommonUtils.isEmpty(id)) {
            oldUrl = app.getPortalServer(R.string.api_get_company_contact_tree_first);
            oldArgs = new Object[]{token};
        } else {
            oldUrl = app.getPortalServer(R.string.api_get_company_contact_tree);
            oldArgs = new Object[]{id, token};
        }
        String.format(oldUrl, oldArgs);
        // The URL actually requested passes id and then token whichever branch ran above, so an
        // empty id is formatted into it unchanged.
        String url = String.format(app.getPortalServer(R.string.api_get_company_contact_new_tree), id, token);
        RequestSetup.prepare();
        Log.d("apiGetCompanyContact url ", url);

        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("apiGetCompanyContact response ", response.toString());
                try {
                    if (response.getBoolean("success")) {
                        // data must be a JSON object here; an array makes getJSONObject throw into
                        // the catch, and no callback runs.
                        JSONObject contacts = response.getJSONObject("data");
                        if (callback != null) {
                            callback.onSuccess(contacts);
                        }
                    } else {
                        if (callback != null) {
                            String msg = response.getString("msg");
                            callback.onFailure(msg);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String e = "";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        e = new String(networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException exception) {
                        exception.printStackTrace();
                    }
                }
                Log.d("apiGetCompanyContact Error.Response", e);
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        };
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                null,
                response,
                errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // Add the api header
                Map<String, String> headers = new HashMap<>();
                headers.put("Charset", "utf-8");
                headers.put("Accept-Charset", "utf-8");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };


        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1));

        app.getRequestQueue().add(request).setTag("getCompanyContactRequest");
    }

    /**
     * Mirrors deleteMyFavorites: it posts {"userIds": ids}, returns msg as a String on both
     * outcomes and uses the same retry settings, but builds its error text differently.
     */
    public static void addMyFavorites(JSONArray ids, final ApiCallbacks.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        String token = app.getContactManager().getToken();
        String url = String.format(app.getPortalServer(R.string.api_addmyfavorites), token);
        RequestSetup.prepare();
        Log.d("apiAddMyFavorites url ", url);

        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("apiAddMyFavorites response ", response.toString());
                try {
                    boolean result = response.getBoolean("success");
                    if (result) {
                        String msg = response.getString("msg");
                        if (callback != null) {
                            callback.onSuccess(msg);
                        }
                    } else {
                        if (callback != null) {
                            String msg = response.getString("msg");
                            callback.onFailure(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    // The failure text comes from ApiCallbacks.errorMessage instead of the inline
                    // UTF-8 decoding the other methods use, and nothing is logged here.
                    callback.onFailure(ApiCallbacks.errorMessage(error));
                }
            }
        };
        JSONObject body = new JSONObject();
        try {
            body.put("userIds", ids);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, response, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // Add the api header
                Map<String, String> headers = new HashMap<>();
                headers.put("Charset", "utf-8");
                headers.put("Accept-Charset", "utf-8");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1));


        app.getRequestQueue().add(request).setTag("addMyFavoritesRequest");
    }

    /**
     * Deletes the contact identified by id and passes the whole response object to onSuccess when
     * success is true.
     */
    public static void deletePersonalContact(String id, final ApiCallbacks.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        String token = app.getContactManager().getToken();
        String url = String.format(app.getPortalServer(R.string.api_deletecontact), id, token);
        RequestSetup.prepare();
        Log.d("apiDeletePersonalContact url ", url);

        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("apiDeletePersonalContact response ", response.toString());
                try {
                    // Re-parses the response text as the add and edit calls do, so the callback
                    // gets a new object.
                    JSONObject json = new JSONObject(response.toString());
                    if (json.getBoolean("success")) {
                        if (callback != null) {
                            callback.onSuccess(json);
                        }
                    } else {
                        if (callback != null) {
                            String msg = json.getString("msg");
                            Log.d("apiDeletePersonalContact Response false", msg);
                            callback.onFailure(msg);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    // Like addMyFavorites, it leaves building the error text to
                    // ApiCallbacks.errorMessage.
                    callback.onFailure(ApiCallbacks.errorMessage(error));
                }
            }
        };

        // DELETE with a null body: the id reaches the server only through the URL, and the charset
        // headers are still sent.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.DELETE, url, null, response, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // Add the api header
                Map<String, String> headers = new HashMap<>();
                headers.put("Charset", "utf-8");
                headers.put("Accept-Charset", "utf-8");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1));

        app.getRequestQueue().add(request).setTag("deleteContactRequest");
    }

    /**
     * Fetches a single record for id and passes its data object to onSuccess.
     */
    public static void getContactInfoById(String id, final ApiCallbacks.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        String token = app.getContactManager().getToken();
        String url = String.format(app.getPortalServer(R.string.api_contactinfobyid), id, token);
        RequestSetup.prepare();
        Log.d("apiGetContactInfoById url ", url);

        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("apiGetContactInfoById response ", response.toString());
                try {
                    if (response.getBoolean("success")) {
                        // data is a single JSONObject here, unlike the list calls that return
                        // arrays; an array or missing value throws into the catch and no callback
                        // runs.
                        JSONObject contact = response.getJSONObject("data");
                        if (callback != null) {
                            callback.onSuccess(contact);
                        }
                    } else {
                        if (callback != null) {
                            String msg = response.getString("msg");
                            callback.onFailure(msg);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String e = "";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        e = new String(networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException exception) {
                        exception.printStackTrace();
                    }
                }
                // Logs the decoded error body before onFailure receives the same text.
                Log.d("apiGetContactInfoById Error.Response", e + "122");

                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        };

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // Add the api header
                Map<String, String> headers = new HashMap<>();
                headers.put("Charset", "utf-8");
                headers.put("Accept-Charset", "utf-8");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1));

        app.getRequestQueue().add(request).setTag("getContactInfoByIdRequest");
    }

    /**
     * Fetches the favorites list for id, filling the template with id then token, and hands the
     * data array to onSuccess.
     */
    public static void getMyFavoritesContacts(String id, final ApiCallbacks.ApiCallback callback) {

        MyApplication app = MyApplication.getInstance();
        String token = app.getContactManager().getToken();
        String url = String.format(app.getPortalServer(R.string.api_myfavorites), id, token);
        RequestSetup.prepare();
        Log.d("apiGetMyFavoritesContact url ", url);

        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("apiGetMyFavoritesContact response ", response.toString());
                try {
                    if (response.getBoolean("success")) {
                        // A missing or non-array data throws into the catch, and the caller then
                        // gets no callback.
                        JSONArray contacts = response.getJSONArray("data");
                        if (callback != null) {
                            callback.onSuccess(contacts);
                        }
                    } else {
                        if (callback != null) {
                            String msg = response.getString("msg");
                            callback.onFailure(msg);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String e = "";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        e = new String(networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException exception) {
                        exception.printStackTrace();
                    }
                }
                Log.d("apiGetMyFavorites Error.Response", e + "122");
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        };

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // Add the api header
                Map<String, String> headers = new HashMap<>();
                headers.put("Charset", "utf-8");
                headers.put("Accept-Charset", "utf-8");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };


        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1));

        app.getRequestQueue().add(request).setTag("getMyFavoritesRequest");

    }


    /**
     * Requests a URL the caller has already built, unchanged: no token is added and no headers are
     * set, so anything the query needs must already be in url.
     */
    public static void searchPersonContacts(String url, final ApiCallbacks.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        Log.d("apiSearchPersonContact url", url);
        RequestSetup.prepare();

        // The listeners are passed inline; the response listener gets the raw body text rather
        // than parsed JSON.
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.tag("apiSearchPersonContact response ").log(response);
                try {
                    // Parsing is done by hand because this is a StringRequest; a body that is not
                    // a JSON object throws into the catch, and no callback runs.
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success")) {
                        // Defaults to an empty array, so a success whose data text
                        // CommonUtils.isEmpty judges empty still reaches onSuccess, with zero
                        // contacts, instead of failing in getJSONArray.
                        JSONArray contacts = new JSONArray();
                        // getString renders any data value as text; a non-empty array passes the
                        // check and is then read as an array by getJSONArray.
                        if (!CommonUtils.isEmpty(json.getString("data"))) {
                            contacts = json.getJSONArray("data");
                        }
                        if (callback != null) {
                            callback.onSuccess(contacts);
                        }
                    } else {
                        if (callback != null) {

                            String msg = json.getString("msg");
                            Log.d("apiSearchPersonContact Error.Response22", msg);
                            callback.onFailure(msg);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Same decoding as the other inline error listeners: an empty string when no
                // response body came back, otherwise the body as UTF-8 text.
                String e = "";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        e = new String(networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException exception) {
                        exception.printStackTrace();
                    }
                }
                Log.d("apiSearchPersonContact Error.Response", e);
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1));

        // Tagged so cancelAllRequests can stop an ongoing search, for example before another one
        // is sent.
        app.getRequestQueue().add(request).setTag("apiSearchPersonContact");
    }

    /**
     * Fetches the list for id, with the template filled with id then token, and passes the data
     * array to onSuccess.
     */
    public static void getContactCompany(String id, final ApiCallbacks.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        String token = app.getContactManager().getToken();
        String url = String.format(app.getPortalServer(R.string.api_contactcompany), id, token);
        RequestSetup.prepare();
        Log.d("apiGetContactCompany url ", url);

        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("apiGetContactCompany response ", response.toString());
                try {
                    if (response.getBoolean("success")) {
                        // data must be an array; any other shape throws into the catch and leaves
                        // the caller without a callback.
                        JSONArray contacts = response.getJSONArray("data");
                        if (callback != null) {
                            callback.onSuccess(contacts);
                        }
                    } else {
                        if (callback != null) {
                            String msg = response.getString("msg");
                            callback.onFailure(msg);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String e = "";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        e = new String(networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException exception) {
                        exception.printStackTrace();
                    }
                }
                Log.d("apiGetContactCompany Error.Response", e + "122");
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        };

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // Add the api header
                Map<String, String> headers = new HashMap<>();
                headers.put("Charset", "utf-8");
                headers.put("Accept-Charset", "utf-8");
                // getHeaders runs when Volley performs the request, so the token is read again at
                // send time and can differ from the one formatted into the URL if it changed in
                // between. This is the only JsonObjectRequest in this class that also sends the
                // token as a header.
                headers.put("token", app.getContactManager().getToken());
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1));

        // The tag is set after add, as everywhere else in this class, and matches the entry in
        // cancelAllRequests.
        app.getRequestQueue().add(request).setTag("getContactCompanyRequest");
    }
}
