/*
 * The stub server's endpoints for the app's login area: signing in and out, the signed-in user's profile,
 * password, notice flags, personal meeting room PINs, head image and feedback, and the web pages (help,
 * user agreement) the app shows.
 * Part of the stand-in backend (see StubServer).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

class LoginEndpoints {
    /** The profile fields each change type of /api/user/update stores (3 email, 4 phone, 5 notice flags). */
    private static final String[][] CHANGE_FIELDS = {null, null, null, {"email"}, {"phone"},
            {"emailNotice", "wechatNotice", "smsNotice"}};
    /** The fields a change without a type may store. */
    private static final String[] EDITABLE = {"name", "displayName", "email", "phone", "emailNotice",
            "wechatNotice", "smsNotice"};

    static void register(final StubServer server) {
        final Data data = server.data;

        // The account and password are checked, then the account's service end (code 507 once it
        // has passed); the reply is the user with the new session id.
        server.on("POST /api/login", request -> {
            JSONObject user = data.find("users", "userName", request.param("userName"));
            if (user == null || !user.optString("password").equals(request.param("password"))) {
                throw new StubServer.Failure("Wrong account or password.");
            }
            if (user.optLong("serviceEndTime", Long.MAX_VALUE) < System.currentTimeMillis()) {
                throw new StubServer.Failure(200, 507, "The service of this account has ended.");
            }
            return profile(user).put("JSESSIONID", data.signIn(user.getString("id")));
        });

        server.on("GET /api/logout", request -> {
            data.user(request.token);
            data.signOut(request.token);
            return null;
        });

        // The profile page reads the user's fields at the top level of the reply.
        server.on("GET /api/user/current", request -> new StubServer.Raw(profile(data.user(request.token))));

        server.on("POST /api/user/update", request -> {
            JSONObject user = data.user(request.token);
            JSONObject body = request.json();
            String type = request.param("type", null);
            String[] fields = EDITABLE;
            if (type != null) {
                int index = Integer.parseInt(type);
                if (index < 0 || index >= CHANGE_FIELDS.length || CHANGE_FIELDS[index] == null) {
                    throw new StubServer.Failure("Unknown change type " + type + ".");
                }
                fields = CHANGE_FIELDS[index];
            }
            for (String field : fields) {
                if (body.has(field)) {
                    user.put(field, body.get(field));
                }
            }
            return profile(user);
        });

        // The user's personal meeting room: its host and guest PINs, four characters each (empty: none).
        server.on("POST /api/user/vmr", request -> {
            JSONObject user = data.user(request.token);
            JSONObject vmr = user.optJSONObject("vmr");
            if (vmr == null) {
                throw new StubServer.Failure("You have no personal meeting room.");
            }
            JSONObject body = request.json();
            if (body.has("id") && !body.optString("id").isEmpty() && !body.optString("id").equals(vmr.optString("id"))) {
                throw new StubServer.Failure("This is not your personal meeting room.");
            }
            for (String field : new String[]{"pin", "guestPin"}) {
                if (body.has(field)) {
                    String pin = body.optString(field).trim();
                    if (!pin.isEmpty() && pin.length() != 4) {
                        throw new StubServer.Failure("A PIN has four characters.");
                    }
                    vmr.put(field, pin);
                }
            }
            return vmr;
        });

        server.on("POST /api/user/password", request -> {
            JSONObject user = data.user(request.token);
            if (!user.optString("password").equals(request.param("oldPassword"))) {
                throw new StubServer.Failure("The current password is wrong.");
            }
            String newPassword = request.param("newPassword");
            if (newPassword.isEmpty()) {
                throw new StubServer.Failure("Enter a new password.");
            }
            user.put("password", newPassword);
            return null;
        });

        // No mail or SMS leaves this server; the reply names where the link to a new password would go.
        server.on("POST /api/user/password/forget", request -> {
            JSONObject user = data.find("users", "userName", request.param("userName"));
            if (user == null) {
                throw new StubServer.Failure("No such account.");
            }
            String to = user.optString("email").isEmpty() ? user.optString("phone") : user.optString("email");
            if (to.isEmpty()) {
                throw new StubServer.Failure("The account has no email or phone. Call the customer hotline.");
            }
            return withMessage("A link to set a new password was sent to " + to + ".", null);
        });

        server.on("POST /api/feedback", request -> {
            JSONObject user = data.user(request.token);
            String content = request.param("content").trim();
            if (content.isEmpty()) {
                throw new StubServer.Failure("Write your feedback first.");
            }
            JSONObject feedback = new JSONObject().put("id", data.newId()).put("userId", user.getString("id"))
                    .put("content", content).put("time", System.currentTimeMillis());
            data.table("feedback").put(feedback);
            return feedback;
        });

        // The image is stored under a new name, which becomes the user's headImageUrl and the reply's data.
        server.on("POST /api/user/head", request -> {
            JSONObject user = data.user(request.token);
            String image = request.param("image");
            String name = request.param("name", "jpeg");
            String id = "head-" + user.getString("id") + "-" + data.newId() + "."
                    + name.substring(name.lastIndexOf('.') + 1);
            data.table("heads").put(new JSONObject().put("id", id).put("userId", user.getString("id"))
                    .put("type", request.param("type", "image/jpeg")).put("image", image));
            user.put("headImageUrl", id);
            return withMessage("Head image changed.", id);
        });

        server.on("GET /api/user/head/*", request -> {
            JSONObject head = data.find("heads", "id", request.path[3]);
            if (head == null) {
                throw new StubServer.Failure(404, "no such head image");
            }
            return new StubServer.Raw(head.getString("type"), Base64.getDecoder().decode(head.getString("image")));
        });

        server.on("GET /h5/*", request -> page(data, request));
        server.on("GET /h5/help/*", request -> page(data, request));
    }

    /** The user's record as the app reads it: every field but the password. */
    private static JSONObject profile(JSONObject user) throws JSONException {
        JSONObject profile = new JSONObject(user.toString());
        profile.remove("password");
        return profile;
    }

    /** A successful reply whose message the app shows. */
    private static StubServer.Raw withMessage(String msg, Object result) throws JSONException {
        return new StubServer.Raw(new JSONObject().put("success", true).put("code", 0).put("msg", msg)
                .put("data", result == null ? JSONObject.NULL : result));
    }

    /** A web page of the pages table; a page with fields lists those of the query (the user's details). */
    private static StubServer.Raw page(Data data, StubServer.Request request) throws Exception {
        JSONObject page = data.find("pages", "path", String.join("/", request.path));
        if (page == null) {
            throw new StubServer.Failure(404, "no such page");
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(escape(page.getString("title"))).append("</title></head><body><h1>")
                .append(escape(page.getString("title"))).append("</h1>");
        JSONArray text = page.getJSONArray("text");
        for (int i = 0; i < text.length(); i++) {
            html.append("<p>").append(escape(text.getString(i))).append("</p>");
        }
        JSONArray fields = page.optJSONArray("fields");
        if (fields != null) {
            html.append("<dl>");
            for (int i = 0; i < fields.length(); i++) {
                JSONObject field = fields.getJSONObject(i);
                html.append("<dt>").append(escape(field.getString("label"))).append("</dt><dd>")
                        .append(escape(request.param(field.getString("name"), ""))).append("</dd>");
            }
            html.append("</dl>");
        }
        html.append("</body></html>");
        return new StubServer.Raw("text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
