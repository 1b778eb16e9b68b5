/*
 * The stub server's endpoints for the app's contact area. Part of the stand-in backend (see StubServer).
 *
 * Tables (seed-contact.json): departments {id, name, parentId}; companyContacts {id, deptId, userId?,
 * positionName, number, and name/email/phone for people without an account}: a member with a userId takes
 * name, email, phone, head image and accounts from that users record; personalContacts {id, ownerId, name,
 * email, phone, number, deptName, positionName, address}; favorites {ownerId, contactId}; commonContacts
 * {ownerId, contactId}; recentContacts {id, ownerId, contactId or name/email/phone, address, time}, to which
 * the calls in p2pCalls (kept by the conference area's /api/p2pcall) add; groups {id, ownerId, name,
 * members: [{userId, source} or {memberId, name, email, phone, deptName}]}; rooms {id, name}.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

class ContactEndpoints {

    /** The fields a company member takes from its users record when that record has them. */
    private static final String[] USER_FIELDS = {"name", "email", "phone", "positionName", "headImageUrl"};

    /** The fields of a personal contact the app sends when adding or editing one. */
    private static final String[] PERSONAL_FIELDS = {"name", "email", "phone", "number", "deptName",
            "positionName", "address"};

    private static final int ROOM_PAGE = 10;

    static void register(StubServer server) {
        final Data data = server.data;

        // company directory
        server.on("GET /api/contact/company/tree", r -> tree(data, r));
        server.on("GET /api/contact/company", r -> {
            data.user(r.token);
            String deptId = r.param("deptId", "");
            if (!deptId.isEmpty()) {
                department(data, deptId);
            }
            JSONArray result = new JSONArray();
            for (JSONObject member : records(data, "companyContacts")) {
                if (deptId.isEmpty() || inDepartment(data, member.optString("deptId"), deptId)) {
                    result.put(company(data, member));
                }
            }
            return sorted(result);
        });
        server.on("GET /api/contact/company/index", r -> byIndex(data, r));
        server.on("GET /api/contact/company/search", r -> {
            searcher(data, r);
            return search(companyViews(data), r.param("key", ""));
        });
        server.on("GET /api/contact/*", r -> {
            JSONObject me = data.user(r.token);
            String id = r.path[2];
            JSONObject member = data.find("companyContacts", "id", id);
            if (member != null) {
                return company(data, member);
            }
            JSONObject personal = personal(data, me, id);
            if (personal == null) {
                throw new StubServer.Failure("no such contact");
            }
            return personal(personal);
        });

        // commonly used and recent contacts
        server.on("GET /api/contact/common", r -> common(data, data.user(r.token)));
        server.on("GET /api/contact/common/search", r -> search(common(data, searcher(data, r)), r.param("key", "")));
        server.on("GET /api/contact/recent", r -> recent(data, data.user(r.token)));

        // all of a user's contacts: the company's and the user's own
        server.on("GET /api/contact/search", r -> {
            JSONObject user = searcher(data, r);
            JSONArray all = companyViews(data);
            for (JSONObject contact : owned(data, "personalContacts", user)) {
                all.put(personal(contact));
            }
            return search(all, r.param("key", ""));
        });

        // personal (outside) contacts
        server.on("GET /api/contact/personal", r -> {
            JSONArray result = new JSONArray();
            for (JSONObject contact : owned(data, "personalContacts", data.user(r.token))) {
                result.put(personal(contact));
            }
            return search(result, r.param("key", ""));
        });
        server.on("POST /api/contact/personal/add", r -> {
            JSONObject me = data.user(r.token);
            JSONObject contact = new JSONObject().put("id", data.newId()).put("ownerId", me.optString("id"));
            setPersonalFields(contact, r.json());
            if (text(contact, "name").trim().isEmpty()) {
                throw new StubServer.Failure("a contact needs a name");
            }
            data.table("personalContacts").put(contact);
            return personal(contact);
        });
        server.on("POST /api/contact/personal/*/edit", r -> {
            JSONObject contact = personal(data, data.user(r.token), r.path[3]);
            if (contact == null) {
                throw new StubServer.Failure("no such contact");
            }
            JSONObject body = r.json();
            if (body.has("name") && text(body, "name").trim().isEmpty()) {
                throw new StubServer.Failure("a contact needs a name");
            }
            setPersonalFields(contact, body);
            return personal(contact);
        });
        server.on("DELETE /api/contact/personal/*", r -> {
            JSONObject contact = personal(data, data.user(r.token), r.path[3]);
            if (contact == null) {
                throw new StubServer.Failure("no such contact");
            }
            removeRecord(data.table("personalContacts"), contact);
            return null;
        });

        // favourites: company contacts, by id
        server.on("GET /api/contact/favorite", r -> {
            JSONArray result = new JSONArray();
            for (JSONObject favorite : owned(data, "favorites", data.user(r.token))) {
                JSONObject member = data.find("companyContacts", "id", favorite.optString("contactId"));
                if (member != null) {
                    result.put(company(data, member));
                }
            }
            return search(result, r.param("key", ""));
        });
        server.on("POST /api/contact/favorite/add", r -> {
            JSONObject me = data.user(r.token);
            JSONArray ids = ids(r);
            for (int i = 0; i < ids.length(); i++) {
                if (data.find("companyContacts", "id", ids.optString(i)) == null) {
                    throw new StubServer.Failure("not a company contact: " + ids.optString(i));
                }
            }
            for (int i = 0; i < ids.length(); i++) {
                if (favorite(data, me, ids.optString(i)) == null) {
                    data.table("favorites").put(new JSONObject().put("ownerId", me.optString("id"))
                            .put("contactId", ids.optString(i)));
                }
            }
            return null;
        });
        server.on("POST /api/contact/favorite/delete", r -> {
            JSONObject me = data.user(r.token);
            JSONArray ids = ids(r);
            for (int i = 0; i < ids.length(); i++) {
                if (favorite(data, me, ids.optString(i)) == null) {
                    throw new StubServer.Failure("not a favourite: " + ids.optString(i));
                }
            }
            for (int i = 0; i < ids.length(); i++) {
                removeRecord(data.table("favorites"), favorite(data, me, ids.optString(i)));
            }
            return null;
        });

        // groups
        server.on("GET /api/group/search", r -> {
            JSONObject user = searcher(data, r);
            String key = r.param("key", "").toLowerCase();
            JSONArray result = new JSONArray();
            for (JSONObject group : owned(data, "groups", user)) {
                if (group.optString("name").toLowerCase().contains(key)) {
                    result.put(group(data, group));
                }
            }
            return result;
        });
        server.on("GET /api/group/*/search", r -> {
            JSONObject group = group(data, searcher(data, r), r.path[2]);
            return search(group(data, group).getJSONArray("userGroupDetails"), r.param("key", ""));
        });
        server.on("GET /api/group/*", r -> group(data, group(data, data.user(r.token), r.path[2])));
        server.on("POST /api/group/create", r -> {
            JSONObject me = data.user(r.token);
            JSONObject body = r.json();
            JSONObject group = new JSONObject().put("id", data.newId()).put("ownerId", me.optString("id"))
                    .put("name", groupName(body)).put("members", new JSONArray());
            group.put("members", members(data, me, group, body.optJSONArray("userGroupDetails")));
            data.table("groups").put(group);
            return group(data, group);
        });
        server.on("POST /api/group/rename", r -> {
            JSONObject group = group(data, data.user(r.token), r.param("id"));
            group.put("name", groupName(r.json()));
            return null;
        });
        server.on("POST /api/group/members", r -> {
            JSONObject me = data.user(r.token);
            JSONObject body = r.json();
            JSONObject group = group(data, me, r.param("id"));
            JSONArray members = members(data, me, group, body.optJSONArray("userGroupDetails"));
            if (!text(body, "name").trim().isEmpty()) {
                group.put("name", text(body, "name").trim());
            }
            group.put("members", members);
            return group(data, group);
        });
        server.on("DELETE /api/group/*/delete", r -> {
            removeRecord(data.table("groups"), group(data, data.user(r.token), r.path[2]));
            return null;
        });
        server.on("DELETE /api/group/*/member/*", r -> {
            JSONObject group = group(data, data.user(r.token), r.path[2]);
            JSONArray members = group.getJSONArray("members");
            JSONObject member = findMember(members, r.path[4]);
            if (member == null) {
                throw new StubServer.Failure("no such member");
            }
            removeRecord(members, member);
            return null;
        });

        // conference rooms
        server.on("GET /api/room/list", r -> {
            data.user(r.token);
            String key = r.param("key", "").toLowerCase();
            int page = Math.max(1, number(r.param("page", "1"), 1));
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject room : records(data, "rooms")) {
                if (room.optString("name").toLowerCase().contains(key)) {
                    found.add(room);
                }
            }
            JSONArray rows = new JSONArray();
            for (int i = (page - 1) * ROOM_PAGE; i < Math.min(found.size(), page * ROOM_PAGE); i++) {
                rows.put(new JSONObject(found.get(i).toString()));
            }
            return new JSONObject().put("total", found.size()).put("rows", rows);
        });
    }

    // ---- company directory

    /** One level of the directory: the departments under deptId ("" for the top) and its own members. */
    private static JSONObject tree(Data data, StubServer.Request r) throws Exception {
        data.user(r.token);
        String deptId = r.param("deptId", "");
        if (!deptId.isEmpty()) {
            department(data, deptId);
        }
        JSONArray depts = new JSONArray();
        for (JSONObject dept : records(data, "departments")) {
            if (dept.optString("parentId").equals(deptId)) {
                int num = 0;
                for (JSONObject member : records(data, "companyContacts")) {
                    num += inDepartment(data, member.optString("deptId"), dept.optString("id")) ? 1 : 0;
                }
                depts.put(new JSONObject().put("id", dept.optString("id")).put("name", dept.optString("name"))
                        .put("num", num));
            }
        }
        JSONArray users = new JSONArray();
        for (JSONObject member : records(data, "companyContacts")) {
            if (member.optString("deptId").equals(deptId)) {
                users.put(company(data, member));
            }
        }
        return new JSONObject().put("depts", depts).put("users", sorted(users));
    }

    /**
     * A page of the directory by index letter: "asc" pages run from the letter on, "desc" pages back from
     * it (nearest first); letters sort a to z, then "#".
     */
    private static JSONArray byIndex(Data data, StubServer.Request r) throws Exception {
        data.user(r.token);
        int page = Math.max(1, number(r.param("page", "1"), 1));
        int rows = Math.max(1, number(r.param("rows", "50"), 50));
        boolean desc = "desc".equalsIgnoreCase(r.param("order", "asc"));
        String index = r.param("index", "").toLowerCase();
        List<JSONObject> all = list(sorted(companyViews(data)));
        Collections.sort(all, (a, b) -> letterKey(a.optString("firstLetter")) - letterKey(b.optString("firstLetter")));
        List<JSONObject> side = new ArrayList<>();
        for (JSONObject contact : all) {
            boolean after = index.isEmpty() || letterKey(contact.optString("firstLetter")) >= letterKey(index);
            if (after != desc) {
                side.add(contact);
            }
        }
        if (desc) {
            Collections.reverse(side);
        }
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * rows; i < Math.min(side.size(), page * rows); i++) {
            result.put(side.get(i));
        }
        return result;
    }

    private static int letterKey(String letter) {
        char c = letter.isEmpty() ? '#' : Character.toLowerCase(letter.charAt(0));
        return c >= 'a' && c <= 'z' ? c : 'z' + 1;
    }

    private static JSONObject department(Data data, String id) throws StubServer.Failure {
        JSONObject dept = data.find("departments", "id", id);
        if (dept == null) {
            throw new StubServer.Failure("no such department");
        }
        return dept;
    }

    /** Whether the department is the given one or lies under it. */
    private static boolean inDepartment(Data data, String deptId, String under) {
        for (int depth = 0; !deptId.isEmpty() && depth < 50; depth++) {
            if (deptId.equals(under)) {
                return true;
            }
            JSONObject dept = data.find("departments", "id", deptId);
            deptId = dept == null ? "" : dept.optString("parentId");
        }
        return false;
    }

    private static JSONArray companyViews(Data data) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject member : records(data, "companyContacts")) {
            result.put(company(data, member));
        }
        return result;
    }

    /** A company member as the app reads it; one with an account takes its user's name, email, phone and accounts. */
    private static JSONObject company(Data data, JSONObject member) throws JSONException {
        JSONObject view = new JSONObject();
        view.put("id", member.optString("id"));
        String userId = text(member, "userId");
        view.put("userId", userId);
        for (String field : new String[]{"name", "email", "phone", "positionName", "number", "headImageUrl"}) {
            view.put(field, text(member, field));
        }
        JSONObject user = userId.isEmpty() ? null : data.find("users", "id", userId);
        if (user != null) {
            for (String field : USER_FIELDS) {
                if (!text(user, field).isEmpty()) {
                    view.put(field, text(user, field));
                }
            }
            view.put("accounts", new JSONArray().put(new JSONObject().put("address", accountAddress(user))));
        }
        JSONObject dept = data.find("departments", "id", member.optString("deptId"));
        view.put("deptId", member.optString("deptId"));
        view.put("deptName", dept == null ? "" : dept.optString("name"));
        view.put("firstLetter", firstLetter(view.optString("name")));
        view.put("source", "0");
        return view;
    }

    /** A user's call account: the first of its accounts, else its id as the app encodes it (CommonUtils.encodeId). */
    private static String accountAddress(JSONObject user) {
        JSONArray accounts = user.optJSONArray("accounts");
        JSONObject first = accounts == null ? null : accounts.optJSONObject(0);
        if (first != null && !text(first, "address").isEmpty()) {
            return text(first, "address");
        }
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString(user.optString("id").getBytes(StandardCharsets.UTF_8));
    }

    // ---- personal, common and recent contacts

    private static JSONObject personal(Data data, JSONObject owner, String id) {
        for (JSONObject contact : owned(data, "personalContacts", owner)) {
            if (contact.optString("id").equals(id)) {
                return contact;
            }
        }
        return null;
    }

    private static JSONObject personal(JSONObject contact) throws JSONException {
        JSONObject view = new JSONObject().put("id", contact.optString("id"));
        for (String field : PERSONAL_FIELDS) {
            view.put(field, text(contact, field));
        }
        return view.put("userId", "").put("headImageUrl", "").put("firstLetter", firstLetter(view.optString("name")))
                .put("source", "1");
    }

    private static void setPersonalFields(JSONObject contact, JSONObject body) throws JSONException {
        for (String field : PERSONAL_FIELDS) {
            if (body.has(field)) {
                contact.put(field, text(body, field).trim());
            } else if (!contact.has(field)) {
                contact.put(field, "");
            }
        }
    }

    private static JSONArray common(Data data, JSONObject user) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject common : owned(data, "commonContacts", user)) {
            JSONObject member = data.find("companyContacts", "id", common.optString("contactId"));
            if (member != null) {
                result.put(company(data, member));
            }
        }
        return sorted(result);
    }

    /**
     * The user's recent contacts, newest first, one entry a person: the stored ones and the other sides of
     * the calls the user reported (table p2pCalls, kept by /api/p2pcall).
     */
    private static JSONArray recent(Data data, JSONObject user) throws JSONException {
        List<JSONObject> entries = owned(data, "recentContacts", user);
        for (JSONObject call : records(data, "p2pCalls")) {
            String address = text(call, "address");
            if (call.optString("userId").equals(user.optString("id")) && !address.isEmpty()) {
                JSONObject entry = new JSONObject().put("id", call.optString("id")).put("address", address)
                        .put("contactId", contactOf(data, address)).put("time", call.optLong("startTime"));
                if (entry.optString("contactId").isEmpty()) {
                    entry.put("name", address).put(address.contains("@") ? "email" : "phone", address);
                }
                entries.add(entry);
            }
        }
        Collections.sort(entries, (a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        List<String> seen = new ArrayList<>();
        JSONArray result = new JSONArray();
        for (JSONObject entry : entries) {
            JSONObject member = data.find("companyContacts", "id", text(entry, "contactId"));
            JSONObject view = new JSONObject().put("id", entry.optString("id"))
                    .put("contactId", member == null ? "" : member.optString("id"));
            JSONObject source = member == null ? entry : company(data, member);
            for (String field : new String[]{"name", "email", "phone", "headImageUrl"}) {
                view.put(field, text(source, field));
            }
            String address = text(entry, "address");
            if (address.isEmpty()) {
                address = !view.optString("email").isEmpty() ? view.optString("email") : view.optString("phone");
            }
            String person = member != null ? "contact " + member.optString("id") : "address " + address;
            if (seen.contains(person)) {
                continue;
            }
            seen.add(person);
            view.put("wholePut", address).put("firstLetter", firstLetter(view.optString("name")))
                    .put("time", entry.optLong("time"));
            result.put(view);
        }
        return result;
    }

    /** The id of the company member whose call account is the address, or "". */
    private static String contactOf(Data data, String address) {
        for (JSONObject member : records(data, "companyContacts")) {
            JSONObject user = text(member, "userId").isEmpty() ? null : data.find("users", "id", member.optString("userId"));
            if (user != null && accountAddress(user).equalsIgnoreCase(address)) {
                return member.optString("id");
            }
        }
        return "";
    }

    // ---- groups

    private static JSONObject group(Data data, JSONObject owner, String id) throws StubServer.Failure {
        for (JSONObject group : owned(data, "groups", owner)) {
            if (group.optString("id").equals(id)) {
                return group;
            }
        }
        throw new StubServer.Failure("no such group");
    }

    /** A group as the app reads it: id, name and its members, each a contact with source and userId. */
    private static JSONObject group(Data data, JSONObject group) throws JSONException {
        JSONObject owner = data.find("users", "id", group.optString("ownerId"));
        JSONArray details = new JSONArray();
        JSONArray members = group.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            JSONObject member = member(data, owner, members.getJSONObject(i));
            if (member != null) {
                details.put(member);
            }
        }
        return new JSONObject().put("id", group.optString("id")).put("name", group.optString("name"))
                .put("userGroupDetails", sorted(details));
    }

    /** One member: a company or personal contact it refers to, or its own name and address; null if gone. */
    private static JSONObject member(Data data, JSONObject owner, JSONObject ref) throws JSONException {
        String key = memberKey(ref);
        JSONObject view;
        if (!text(ref, "userId").isEmpty()) {
            JSONObject company = data.find("companyContacts", "id", key);
            JSONObject personal = owner == null ? null : personal(data, owner, key);
            if ("0".equals(text(ref, "source")) && company != null) {
                view = company(data, company);
            } else if (personal != null) {
                view = personal(personal);
            } else {
                return null;
            }
        } else {
            view = new JSONObject().put("id", key).put("positionName", "").put("number", "").put("headImageUrl", "")
                    .put("source", "1");
            for (String field : new String[]{"name", "email", "phone", "deptName"}) {
                view.put(field, text(ref, field));
            }
            view.put("firstLetter", firstLetter(view.optString("name")));
        }
        // within a group, userId is the key the app removes the member by
        return view.put("userId", key);
    }

    private static String memberKey(JSONObject ref) {
        return text(ref, "userId").isEmpty() ? text(ref, "memberId") : text(ref, "userId");
    }

    private static JSONObject findMember(JSONArray members, String key) {
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.optJSONObject(i);
            if (member != null && memberKey(member).equals(key)) {
                return member;
            }
        }
        return null;
    }

    /**
     * The stored members for what the app sent: {userId, source} names a member the group has, or a
     * company or the owner's personal contact by id; {name, email, phone, deptName} is someone by address.
     */
    private static JSONArray members(Data data, JSONObject owner, JSONObject group, JSONArray sent) throws Exception {
        JSONArray result = new JSONArray();
        JSONArray existing = group.optJSONArray("members");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject item = sent.getJSONObject(i);
            String userId = text(item, "userId");
            JSONObject member;
            if (!userId.isEmpty()) {
                member = existing == null ? null : findMember(existing, userId);
                if (member == null && data.find("companyContacts", "id", userId) != null
                        && ("0".equals(text(item, "source")) || personal(data, owner, userId) == null)) {
                    member = new JSONObject().put("userId", userId).put("source", "0");
                } else if (member == null && personal(data, owner, userId) != null) {
                    member = new JSONObject().put("userId", userId).put("source", "1");
                } else if (member == null) {
                    throw new StubServer.Failure("no such contact: " + userId);
                }
            } else {
                if (text(item, "name").trim().isEmpty() && text(item, "email").trim().isEmpty()
                        && text(item, "phone").trim().isEmpty()) {
                    throw new StubServer.Failure("a member needs a name or an address");
                }
                member = new JSONObject().put("memberId", data.newId());
                for (String field : new String[]{"name", "email", "phone", "deptName"}) {
                    member.put(field, text(item, field).trim());
                }
            }
            if (findMember(result, memberKey(member)) == null) {
                result.put(member);
            }
        }
        return result;
    }

    private static String groupName(JSONObject body) throws StubServer.Failure {
        String name = text(body, "name").trim();
        if (name.isEmpty()) {
            throw new StubServer.Failure("a group needs a name");
        }
        return name;
    }

    // ---- helpers

    /** The user a search names by its userId parameter (these requests carry no token). */
    private static JSONObject searcher(Data data, StubServer.Request r) throws StubServer.Failure {
        JSONObject user = data.find("users", "id", r.param("userId"));
        if (user == null) {
            throw new StubServer.Failure("no such user");
        }
        return user;
    }

    private static JSONArray ids(StubServer.Request r) throws StubServer.Failure {
        JSONArray ids = r.json().optJSONArray("userIds");
        if (ids == null || ids.length() == 0) {
            throw new StubServer.Failure("no contacts given");
        }
        return ids;
    }

    private static JSONObject favorite(Data data, JSONObject owner, String contactId) {
        for (JSONObject favorite : owned(data, "favorites", owner)) {
            if (favorite.optString("contactId").equals(contactId)) {
                return favorite;
            }
        }
        return null;
    }

    /** The contacts whose name, email or phone contains the key (any case); all of them for "". */
    private static JSONArray search(JSONArray contacts, String key) throws JSONException {
        String lower = key.trim().toLowerCase();
        JSONArray result = new JSONArray();
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject contact = contacts.getJSONObject(i);
            if (contact.optString("name").toLowerCase().contains(lower)
                    || contact.optString("email").toLowerCase().contains(lower)
                    || contact.optString("phone").toLowerCase().contains(lower)) {
                result.put(contact);
            }
        }
        return sorted(result);
    }

    private static JSONArray sorted(JSONArray contacts) {
        List<JSONObject> list = list(contacts);
        Collections.sort(list, (a, b) -> a.optString("name").compareToIgnoreCase(b.optString("name")));
        return new JSONArray(list);
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                list.add(array.optJSONObject(i));
            }
        }
        return list;
    }

    private static List<JSONObject> records(Data data, String table) {
        return list(data.table(table));
    }

    private static List<JSONObject> owned(Data data, String table, JSONObject owner) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject record : records(data, table)) {
            if (record.optString("ownerId").equals(owner.optString("id"))) {
                result.add(record);
            }
        }
        return result;
    }

    private static void removeRecord(JSONArray table, JSONObject record) {
        for (int i = table.length() - 1; i >= 0; i--) {
            if (table.opt(i) == record) {
                table.remove(i);
            }
        }
    }

    /** A field as text: "" when missing or null. */
    private static String text(JSONObject object, String field) {
        return object.isNull(field) ? "" : object.optString(field);
    }

    /** The index letter of a name: its first letter in lower case, or "#". */
    private static String firstLetter(String name) {
        String trimmed = name.trim().toLowerCase();
        return !trimmed.isEmpty() && trimmed.charAt(0) >= 'a' && trimmed.charAt(0) <= 'z'
                ? trimmed.substring(0, 1) : "#";
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
