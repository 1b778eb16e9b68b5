/*
 * The stub server's endpoints for the app's document area. Part of the stand-in backend (see StubServer).
 *
 * Tables: "documents" (the files and meeting videos a user owns: id, ownerId, fileName, size, duration,
 * path, createTime, video, deleted, conferenceId, the id of a record in the conference area's "meetings") and
 * "shares" (a document one user shared with another: id, documentId, fromUserId, toUserId, read, createTime).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class DocumentEndpoints {
    static void register(final StubServer server) {
        // The user's documents, videos and shares whose file name holds the keyword, newest first, one page
        // of each category asked for: {"documents"|"videos"|"shares": {"total": n, "items": [...]}}.
        server.on("GET /api/document/search", request -> {
            String userId = server.data.user(request.token).getString("id");
            String keyword = request.param("keyword").trim().toLowerCase();
            int page = Integer.parseInt(request.param("page"));
            int size = Integer.parseInt(request.param("size"));
            List<JSONObject> documents = new ArrayList<>();
            List<JSONObject> videos = new ArrayList<>();
            List<JSONObject> shares = new ArrayList<>();
            JSONArray owned = server.data.table("documents");
            for (int i = 0; i < owned.length(); i++) {
                JSONObject document = owned.getJSONObject(i);
                if (userId.equals(document.optString("ownerId")) && !document.optBoolean("deleted")
                        && matches(document, keyword)) {
                    (document.optBoolean("video") ? videos : documents).add(item(server, document));
                }
            }
            JSONArray shared = server.data.table("shares");
            for (int i = 0; i < shared.length(); i++) {
                JSONObject share = shared.getJSONObject(i);
                JSONObject document = server.data.find("documents", "id", share.optString("documentId"));
                if (userId.equals(share.optString("toUserId")) && document != null && matches(document, keyword)) {
                    shares.add(shareItem(server, share, document));
                }
            }
            JSONObject result = new JSONObject();
            if (Boolean.parseBoolean(request.param("document"))) {
                result.put("documents", page(documents, page, size));
            }
            if (Boolean.parseBoolean(request.param("video"))) {
                result.put("videos", page(videos, page, size));
            }
            if (Boolean.parseBoolean(request.param("share"))) {
                result.put("shares", page(shares, page, size));
            }
            return result;
        });

        // How many shares to the user are not read yet.
        server.on("GET /api/document/unread", request -> {
            String userId = server.data.user(request.token).getString("id");
            JSONArray shares = server.data.table("shares");
            int unread = 0;
            for (int i = 0; i < shares.length(); i++) {
                JSONObject share = shares.getJSONObject(i);
                if (userId.equals(share.optString("toUserId")) && !share.optBoolean("read")) {
                    unread++;
                }
            }
            return unread;
        });

        // Marks a share to the user read.
        server.on("POST /api/document/read", request -> {
            String userId = server.data.user(request.token).getString("id");
            JSONObject share = server.data.find("shares", "id", request.param("id"));
            if (share == null || !userId.equals(share.optString("toUserId"))) {
                throw new StubServer.Failure("No such shared file");
            }
            share.put("read", true);
            return null;
        });

        // Shares the user's documents with company contacts that have an account, each share unread:
        // {"documentIds": [...], "userIds": [contact ids]}.
        server.on("POST /api/document/share", request -> {
            String userId = server.data.user(request.token).getString("id");
            JSONArray documentIds = request.json().optJSONArray("documentIds");
            JSONArray contactIds = request.json().optJSONArray("userIds");
            if (documentIds == null || documentIds.length() == 0 || contactIds == null || contactIds.length() == 0) {
                throw new StubServer.Failure("Pick documents and contacts to share with");
            }
            List<String> recipients = new ArrayList<>();
            for (int i = 0; i < contactIds.length(); i++) {
                JSONObject member = server.data.find("companyContacts", "id", contactIds.optString(i));
                if (member == null || member.optString("userId").isEmpty()) {
                    throw new StubServer.Failure("Not a user who can receive files: " + contactIds.optString(i));
                }
                recipients.add(member.getString("userId"));
            }
            for (int i = 0; i < documentIds.length(); i++) {
                JSONObject document = server.data.find("documents", "id", documentIds.optString(i));
                if (document == null || !userId.equals(document.optString("ownerId")) || document.optBoolean("deleted")) {
                    throw new StubServer.Failure("No such document: " + documentIds.optString(i));
                }
            }
            for (int i = 0; i < documentIds.length(); i++) {
                for (String recipient : recipients) {
                    server.data.table("shares").put(new JSONObject().put("id", server.data.newId())
                            .put("documentId", documentIds.getString(i)).put("fromUserId", userId)
                            .put("toUserId", recipient).put("read", false).put("createTime", System.currentTimeMillis()));
                }
            }
            return null;
        });
    }

    private static boolean matches(JSONObject document, String keyword) {
        return document.optString("fileName").toLowerCase().contains(keyword);
    }

    /** A document as the app's item: its fields, the file's address on this server and its meeting's title. */
    private static JSONObject item(StubServer server, JSONObject document) throws JSONException {
        JSONObject item = new JSONObject()
                .put("id", document.getString("id"))
                .put("fileName", document.optString("fileName"))
                .put("size", document.optLong("size"))
                .put("duration", document.optInt("duration"))
                .put("url", server.address() + document.optString("path"))
                .put("createTime", document.optLong("createTime"))
                .put("video", document.optBoolean("video"))
                .put("deleted", document.optBoolean("deleted"));
        if (document.has("conferenceId")) {
            JSONObject meeting = server.data.find("meetings", "id", document.getString("conferenceId"));
            item.put("conferenceId", document.getString("conferenceId"))
                    .put("conferenceTitle", meeting == null ? "" : meeting.optString("name"));
        }
        return item;
    }

    /** A share as the app's item: the shared document under the share's id, time and read flag, and who shared it. */
    private static JSONObject shareItem(StubServer server, JSONObject share, JSONObject document) throws JSONException {
        JSONObject sharer = server.data.find("users", "id", share.optString("fromUserId"));
        return item(server, document)
                .put("id", share.getString("id"))
                .put("createTime", share.optLong("createTime"))
                .put("sharer", sharer == null ? "" : sharer.optString("name"))
                .put("read", share.optBoolean("read"));
    }

    /** One page of the items, newest first, and how many there are in all. */
    private static JSONObject page(List<JSONObject> items, int page, int size) throws JSONException {
        Collections.sort(items, (a, b) -> Long.compare(b.optLong("createTime"), a.optLong("createTime")));
        JSONArray pageItems = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            pageItems.put(items.get(i));
        }
        return new JSONObject().put("total", items.size()).put("items", pageItems);
    }
}
