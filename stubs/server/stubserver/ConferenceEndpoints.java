/*
 * The stub server's endpoints for the app's conference area: scheduling, listing and running meetings
 * (MeetingApi, conference/api/*, P2PCallApi). Part of the stand-in backend (see StubServer).
 *
 * Tables (seed-conference.json):
 *
 * meetings: one record a meeting (the in-call endpoints use it too).
 *   id, number (its meeting room, a vmrs number), name, agenda, type ("common" or "immediate"),
 *   creatorId (users.id),
 *   startTime, endTime, createDatetime, modifyDatetime: epoch milliseconds; duration: minutes,
 *   status: 1 ready, 2 going, 3 ended, 4 expired (its end passed before it was held),
 *   pin = guestPin (the PIN guests join with), mcpin (the host's PIN),
 *   video, record (records itself), checkIn, needHost, autoCall, beforeNotice, guestEnabled: booleans,
 *   notices: reminder minutes as text, notifiedMode: ways of notice,
 *   vmrType, typeName: its meetingTypes row,
 *   rooms: names of added rooms joined by ","; confRooms: [{id, name}] terminals picked as rooms,
 *   participants: [{conferenceUserId, id (users.id, "" for an outsider), guest, type ("" or
 *     "recorder"), address, and for outsiders name, email, phone; feedback: {status (attending,
 *     unattending, tentative), detail, note, email, phone, wechatId, createDatetime,
 *     modifyDatetime} once the participant answered the notice}],
 *   readBy: users.id of those who opened it,
 *   recordFiles: [{id, fileName, downloadUrl, recordId, sid, size, duration, content, createDatetime,
 *     fileCreateTime, transfer, downloadable, watchable, transferStatus}],
 *   lock, mute (new joiners muted): booleans.
 *   thirdLive: {rtmpUrl, rtmpCode, createDatetime, modifyDatetime} once it is streamed to another
 *     live platform.
 *   live (it has a live stream on this service), liveStatus (0 not started, 1 living, 2 paused, 3 ended,
 *   4 deleted), readyStatus, confFiles, extractedCode, transactionNo, mobile: sent as stored, when present.
 *   In-call state read by the status reply (state(meeting), which other areas may call) when
 *   present: terminals [{name, address, status, terminalType, guest, participantId, ...}],
 *   screenMode, communicationMode, guestsMuted, recording, doubleStream, autoRecall, hostTerminal,
 *   message, version, conferenceSpeakings.
 * meetingTypes: {vmrType, conferenceType, typeName, description}.
 * vmrs: meeting rooms {number, domain, userId (the owner of a personal room, "" for a shared one)};
 *   the shared rooms are here, the users' personal rooms (users.vmr.id) in seed-login.json.
 * recordPermissions: {userId, permitted, spaceLeftMb}; a user without a row may not record.
 * p2pCalls: {id, userId, address, video, startTime, duration} reported point-to-point calls.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class ConferenceEndpoints {
    static final int READY = 1;
    static final int GOING = 2;
    static final int ENDED = 3;
    static final int EXPIRED = 4;

    static void register(StubServer server) {
        Data data = server.data;

        // Lists: the user's coming meetings, searched by key; the user's past meetings.
        server.on("POST /api/meeting/list", request -> {
            JSONObject user = data.user(request.token);
            String key = request.param("key", "").trim().toLowerCase(Locale.ROOT);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject meeting : mine(data, user)) {
                if (open(meeting) && (key.isEmpty() || matches(data, meeting, key))) {
                    found.add(meeting);
                }
            }
            Collections.sort(found, (a, b) -> Long.compare(a.optLong("startTime"), b.optLong("startTime")));
            return page(data, found, user, toInt(request.param("page", "1"), 1), 10);
        });
        server.on("POST /api/meeting/history", request -> {
            JSONObject user = data.user(request.token);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject meeting : mine(data, user)) {
                if (!open(meeting)) {
                    found.add(meeting);
                }
            }
            Collections.sort(found, (a, b) -> Long.compare(b.optLong("startTime"), a.optLong("startTime")));
            return page(data, found, user, toInt(request.param("page", "1"), 1), toInt(request.param("rows", "10"), 10));
        });

        // One meeting; opening it marks it read.
        server.on("GET /api/meeting/*", request -> {
            JSONObject user = data.user(request.token);
            return row(data, visible(data, user, request.path[2]), user);
        });
        server.on("GET /api/meeting/*/read", request -> {
            JSONObject user = data.user(request.token);
            JSONObject meeting = visible(data, user, request.path[2]);
            if (!contains(array(meeting, "readBy"), user.getString("id"))) {
                array(meeting, "readBy").put(user.getString("id"));
            }
            return row(data, meeting, user);
        });
        server.on("POST /api/meeting/*/status", request -> {
            JSONObject user = data.user(request.token);
            return state(visible(data, user, request.path[2]));
        });

        // Scheduling: create, edit, cancel (delete).
        server.on("POST /api/meeting/create", request -> {
            JSONObject user = data.user(request.token);
            return row(data, create(data, user, request.json()), user);
        });
        server.on("POST /api/meeting/edit", request -> {
            JSONObject user = data.user(request.token);
            JSONObject body = request.json();
            JSONObject meeting = managed(data, user, body.optString("id"));
            if (!open(meeting)) {
                throw new StubServer.Failure("the meeting is over");
            }
            apply(data, meeting, body, user);
            return row(data, meeting, user);
        });
        server.on("DELETE /api/meeting/*", request -> {
            JSONObject user = data.user(request.token);
            JSONObject meeting = managed(data, user, request.path[2]);
            data.remove("meetings", "id", meeting.getString("id"));
            return null;
        });

        // Running a meeting: start, end, lock, extend, mute new joiners.
        server.on("POST /api/meeting/*/start", request -> {
            JSONObject user = data.user(request.token);
            JSONObject meeting = managed(data, user, request.path[2]);
            if (!open(meeting)) {
                throw new StubServer.Failure("the meeting is over");
            }
            start(meeting);
            changed(meeting);
            return row(data, meeting, user);
        });
        server.on("POST /api/meeting/*/end", request -> {
            JSONObject user = data.user(request.token);
            JSONObject meeting = managed(data, user, request.path[2]);
            if (!open(meeting)) {
                throw new StubServer.Failure("the meeting is over");
            }
            end(data, meeting);
            return row(data, meeting, user);
        });
        server.on("POST /api/meeting/*/lock", request -> lock(data, request, true));
        server.on("POST /api/meeting/*/unlock", request -> lock(data, request, false));
        server.on("POST /api/meeting/*/extend", request -> {
            JSONObject user = data.user(request.token);
            JSONObject meeting = managed(data, user, request.path[2]);
            int minutes = toInt(request.param("time"), 0);
            if (minutes <= 0) {
                throw new StubServer.Failure("the extension must be a positive number of minutes");
            }
            if (!open(meeting)) {
                throw new StubServer.Failure("the meeting is over");
            }
            meeting.put("duration", meeting.getInt("duration") + minutes)
                    .put("endTime", meeting.getLong("endTime") + minutes * 60000L)
                    .put("modifyDatetime", System.currentTimeMillis());
            changed(meeting);
            return row(data, meeting, user);
        });
        server.on("POST /api/meeting/*/mute", request -> {
            JSONObject user = data.user(request.token);
            JSONObject meeting = managed(data, user, request.path[2]);
            if (!open(meeting)) {
                throw new StubServer.Failure("the meeting is over");
            }
            meeting.put("mute", Boolean.parseBoolean(request.param("mute")));
            return changed(meeting);
        });

        // Recordings of a meeting, a page from seq on (optionally of one recording or sid).
        server.on("POST /api/meeting/*/records", request -> {
            JSONObject user = data.user(request.token);
            JSONObject meeting = visible(data, user, request.path[2]);
            String recordId = request.param("recordId", "");
            String sid = request.param("sid", "");
            JSONArray files = array(meeting, "recordFiles");
            List<JSONObject> found = new ArrayList<>();
            for (int i = 0; i < files.length(); i++) {
                JSONObject file = files.getJSONObject(i);
                if ((recordId.isEmpty() || recordId.equals(file.optString("recordId")))
                        && (sid.isEmpty() || sid.equals(file.optString("sid")))) {
                    found.add(file);
                }
            }
            int from = Math.max(0, toInt(request.param("seq", "0"), 0));
            int size = Math.max(1, toInt(request.param("size", "20"), 20));
            JSONArray rows = new JSONArray();
            for (int i = from; i < found.size() && i < from + size; i++) {
                rows.put(found.get(i));
            }
            return new JSONObject().put("total", found.size()).put("rows", rows);
        });

        // Answers to the meeting notice.
        server.on("GET /api/meeting/*/feedback/*", request -> {
            JSONObject user = data.user(request.token);
            JSONObject meeting = visible(data, user, request.path[2]);
            JSONObject participant = participant(meeting, request.path[4]);
            if (participant == null) {
                throw new StubServer.Failure("no such participant");
            }
            return feedback(data, meeting, participant);
        });
        server.on("POST /api/meeting/*/feedback", request -> {
            JSONObject user = data.user(request.token);
            JSONObject meeting = visible(data, user, request.path[2]);
            JSONObject body = request.json();
            JSONObject participant = participant(meeting, body.optString("conferenceUserId"));
            if (participant == null || !user.getString("id").equals(participant.optString("id"))) {
                throw new StubServer.Failure("you are not invited to this meeting");
            }
            String status = body.optString("status");
            if (!"attending".equals(status) && !"unattending".equals(status) && !"tentative".equals(status)) {
                throw new StubServer.Failure("unknown answer: " + status);
            }
            long now = System.currentTimeMillis();
            JSONObject answer = participant.optJSONObject("feedback");
            if (answer == null) {
                answer = new JSONObject().put("createDatetime", now);
                participant.put("feedback", answer);
            }
            answer.put("status", status).put("detail", body.optString("detail")).put("note", body.optString("note"))
                    .put("email", body.optString("email")).put("phone", body.optString("phone"))
                    .put("wechatId", body.optString("wechatId")).put("modifyDatetime", now);
            return feedback(data, meeting, participant);
        });

        // How many invitees answered the notice each way, and how many have not.
        server.on("GET /api/meeting/*/feedbacks", request -> {
            JSONObject user = data.user(request.token);
            JSONObject meeting = visible(data, user, request.path[2]);
            int attending = 0, unattending = 0, tentative = 0, unfeedback = 0;
            JSONArray participants = meeting.getJSONArray("participants");
            for (int i = 0; i < participants.length(); i++) {
                JSONObject answer = participants.getJSONObject(i).optJSONObject("feedback");
                String status = answer == null ? "" : answer.optString("status");
                if ("attending".equals(status)) {
                    attending++;
                } else if ("unattending".equals(status)) {
                    unattending++;
                } else if ("tentative".equals(status)) {
                    tentative++;
                } else {
                    unfeedback++;
                }
            }
            return new JSONObject().put("attending", attending).put("unattending", unattending)
                    .put("tentative", tentative).put("unfeedback", unfeedback);
        });

        // The live stream on this service paused (2) or living again (1), by the meeting's creator or host.
        server.on("POST /api/meeting/*/livestatus", request -> {
            JSONObject meeting = managed(data, data.user(request.token), request.path[2]);
            int status = Integer.parseInt(request.param("status"));
            if (!meeting.optBoolean("live") || status != 1 && status != 2) {
                throw new StubServer.Failure("only a live stream on this service can be paused or resumed");
            }
            // Only the stored liveStatus changes in this stub, and no stream is paused or resumed,
            // whereas a real live service would also hold or restart the outgoing stream.
            meeting.put("liveStatus", status).put("modifyDatetime", System.currentTimeMillis());
            return null;
        });

        // The meeting's stream to another live platform: set once by its creator or host.
        server.on("POST /api/meeting/*/thirdlive", request -> {
            JSONObject user = data.user(request.token);
            JSONObject meeting = managed(data, user, request.path[2]);
            JSONObject body = request.json();
            String url = body.optString("rtmpUrl").trim();
            String code = body.optString("rtmpCode").trim();
            if (!url.startsWith("rtmp://") && !url.startsWith("rtmps://")) {
                throw new StubServer.Failure("the stream URL must start with rtmp:// or rtmps://");
            }
            if (code.isEmpty()) {
                throw new StubServer.Failure("the stream key is empty");
            }
            if (meeting.optJSONObject("thirdLive") != null) {
                throw new StubServer.Failure("this meeting is already streamed");
            }
            long now = System.currentTimeMillis();
            JSONObject live = new JSONObject().put("rtmpUrl", url).put("rtmpCode", code)
                    .put("createDatetime", now).put("modifyDatetime", now);
            // This stub only records the RTMP target and key, and nothing is pushed to the other
            // live platform, whereas a real server would start sending the meeting's stream to
            // that address.
            meeting.put("thirdLive", live);
            return thirdLive(meeting);
        });

        // What a new meeting can be: its types, notice ways of invitees, recording, the user's defaults.
        server.on("GET /api/meeting/types", request -> {
            data.user(request.token);
            return data.table("meetingTypes");
        });
        server.on("POST /api/meeting/member/notice", request -> {
            data.user(request.token);
            JSONArray asked = request.json().optJSONArray("users");
            JSONArray result = new JSONArray();
            for (int i = 0; asked != null && i < asked.length(); i++) {
                JSONObject member = data.find("users", "id", asked.getJSONObject(i).optString("id"));
                if (member != null) {
                    result.put(new JSONObject().put("id", member.getString("id"))
                            .put("emailNotice", member.optBoolean("emailNotice"))
                            .put("wechatNotice", member.optBoolean("wechatNotice"))
                            .put("smsNotice", member.optBoolean("smsNotice")));
                }
            }
            return result;
        });
        server.on("GET /api/meeting/record/permission", request -> {
            JSONObject user = data.user(request.token);
            JSONObject permission = data.find("recordPermissions", "userId", user.getString("id"));
            if (permission == null || !permission.optBoolean("permitted")) {
                throw new StubServer.Failure(200, 510, "you may not record meetings");
            }
            if (permission.optInt("spaceLeftMb") <= 0) {
                throw new StubServer.Failure(200, 509, "no recording space left");
            }
            return new JSONObject().put("spaceLeftMb", permission.getInt("spaceLeftMb"));
        });
        server.on("POST /api/user/attribute", request -> {
            JSONObject user = data.user(request.token);
            user.put("needHost", Boolean.parseBoolean(request.param("needHost")))
                    .put("autoCall", Boolean.parseBoolean(request.param("autoCall")));
            return new JSONObject().put("needHost", user.getBoolean("needHost")).put("autoCall", user.getBoolean("autoCall"));
        });

        // Joining: the domain of a meeting room, dialling a hardware terminal into a meeting.
        server.on("GET /api/vmr/*/domain", request -> {
            JSONObject vmr = data.find("vmrs", "number", request.path[2]);
            if (vmr == null) {
                throw new StubServer.Failure("no such meeting room: " + request.path[2]);
            }
            return new JSONObject().put("domain", vmr.getString("domain"));
        });
        // The signed-in user's own rooms; the personal room takes its PINs from the user's record.
        server.on("GET /api/vmr/list", request -> {
            JSONObject user = data.user(request.token);
            JSONObject own = user.optJSONObject("vmr");
            JSONArray rooms = new JSONArray();
            JSONArray vmrs = data.table("vmrs");
            for (int i = 0; i < vmrs.length(); i++) {
                JSONObject vmr = vmrs.getJSONObject(i);
                if (vmr.optString("userId").equals(user.getString("id"))) {
                    boolean personal = own != null && own.optString("number").equals(vmr.getString("number"));
                    rooms.put(new JSONObject().put("id", personal ? own.optString("id") : vmr.getString("number"))
                            .put("number", vmr.getString("number"))
                            .put("pin", personal ? own.optString("pin") : "")
                            .put("guestPin", personal ? own.optString("guestPin") : "")
                            .put("participantLimit", vmr.optInt("participantLimit")));
                }
            }
            return rooms;
        });
        // A terminal's account: a registered call account of a user, or a terminal a meeting has had;
        // its number is the address's part before "@".
        server.on("GET /api/terminal/account", request -> {
            data.user(request.token);
            String address = request.param("address").trim();
            boolean known = false;
            JSONArray users = data.table("users");
            for (int i = 0; i < users.length() && !known; i++) {
                JSONArray accounts = users.getJSONObject(i).optJSONArray("accounts");
                for (int j = 0; accounts != null && j < accounts.length() && !known; j++) {
                    known = address.equalsIgnoreCase(accounts.getJSONObject(j).optString("address"));
                }
            }
            JSONArray meetings = data.table("meetings");
            for (int i = 0; i < meetings.length() && !known; i++) {
                JSONArray terminals = meetings.getJSONObject(i).optJSONArray("terminals");
                for (int j = 0; terminals != null && j < terminals.length() && !known; j++) {
                    known = address.equalsIgnoreCase(terminals.getJSONObject(j).optString("address"));
                }
            }
            if (!known || address.indexOf('@') <= 0) {
                throw new StubServer.Failure("no such terminal: " + address);
            }
            return new JSONObject().put("address", address).put("number", address.substring(0, address.indexOf('@')));
        });
        server.on("POST /api/terminal/call", request -> {
            JSONObject body = request.json();
            String address = body.optString("terminalAddress").trim();
            if (!address.matches("[^@\\s]+@[^@\\s]+")) {
                throw new StubServer.Failure("not a terminal address: " + address);
            }
            JSONObject meeting = byNumber(data, body.optString("number"));
            boolean host = hostByPin(meeting, body.optString("pin"));
            // the terminal answers and joins (a new one not while the meeting is locked)
            JSONArray terminals = array(meeting, "terminals");
            JSONObject terminal = null;
            for (int i = 0; i < terminals.length() && terminal == null; i++) {
                if (address.equalsIgnoreCase(terminals.getJSONObject(i).optString("address"))) {
                    terminal = terminals.getJSONObject(i);
                }
            }
            if (terminal == null) {
                if (meeting.optBoolean("lock")) {
                    throw new StubServer.Failure("the meeting is locked");
                }
                terminal = new JSONObject().put("name", address).put("address", address).put("terminalType", "SIP")
                        .put("protocolType", "sip").put("participantId", data.newId()).put("participantType", "dial_out")
                        .put("videoRxMuted", false).put("mainFlag", false).put("speaking", false);
                terminals.put(terminal);
            }
            // No call goes out in this stub: the terminal is marked connected at once, as if it
            // had answered. A real dial-out would first have to reach the terminal and be answered
            // before it joins.
            terminal.put("guest", !host).put("status", "connected").put("qualityEvaluating", 5)
                    .put("audioRxMuted", !host && (meeting.optBoolean("mute") || meeting.optBoolean("guestsMuted")));
            start(meeting);
            changed(meeting);
            return terminal;
        });

        // Point-to-point calls the app reports.
        server.on("POST /api/p2pcall", request -> {
            JSONObject user = data.user(request.token);
            JSONObject body = request.json();
            if (body.optString("address").isEmpty()) {
                throw new StubServer.Failure("missing address");
            }
            JSONObject call = new JSONObject().put("id", data.newId()).put("userId", user.getString("id"))
                    .put("address", body.getString("address")).put("video", body.optBoolean("video"))
                    .put("startTime", body.optLong("startTime")).put("duration", body.optLong("duration"));
            data.table("p2pCalls").put(call);
            return call;
        });
    }

    private static Object lock(Data data, StubServer.Request request, boolean locked) throws Exception {
        JSONObject user = data.user(request.token);
        JSONObject meeting = managed(data, user, request.path[2]);
        if (meeting.getInt("status") != GOING) {
            throw new StubServer.Failure("the meeting is not going on");
        }
        if (meeting.optBoolean("lock") == locked) {
            throw new StubServer.Failure(locked ? "the meeting is already locked" : "the meeting is not locked");
        }
        meeting.put("lock", locked);
        return changed(meeting);
    }

    /** The meeting goes on; started early, it runs its full length from now. */
    static void start(JSONObject meeting) throws JSONException {
        if (meeting.getInt("status") == READY) {
            long now = System.currentTimeMillis();
            if (meeting.getLong("startTime") > now) {
                meeting.put("startTime", now).put("endTime", now + meeting.getInt("duration") * 60000L);
            }
            meeting.put("status", GOING).put("modifyDatetime", now);
        }
    }

    /** The meeting ends: its terminals leave, and a recording going on becomes one of its recordFiles. */
    private static void end(Data data, JSONObject meeting) throws JSONException {
        long now = System.currentTimeMillis();
        JSONArray terminals = array(meeting, "terminals");
        for (int i = 0; i < terminals.length(); i++) {
            leave(terminals.getJSONObject(i));
        }
        if (meeting.optBoolean("recording")) {
            stopRecording(data, meeting);
        }
        meeting.put("status", ENDED).put("endTime", Math.max(now, meeting.getLong("startTime"))).put("modifyDatetime", now);
        changed(meeting);
    }

    /** A terminal leaves the meeting: disconnected, no longer speaker or speaking. */
    static void leave(JSONObject terminal) throws JSONException {
        terminal.put("status", "disconnected").put("mainFlag", false).put("speaking", false).put("qualityEvaluating", 0);
    }

    /** Ends the recording; its file joins the meeting's recordFiles. */
    static void stopRecording(Data data, JSONObject meeting) throws JSONException {
        long now = System.currentTimeMillis();
        String id = data.newId();
        String fileName = "meeting-" + meeting.getString("id") + "-" + id + ".mp4";
        // This stub writes no media. The file it adds has size 0, empty content and a made-up
        // download link on the local machine, and only its duration comes from the recording's
        // real length. A real recording service would store the captured file and serve it from
        // that link.
        array(meeting, "recordFiles").put(new JSONObject().put("id", "rf-" + id).put("fileName", fileName)
                .put("downloadUrl", "http://127.0.0.1/records/" + fileName).put("recordId", "rec-" + id)
                .put("sid", "s-" + id).put("size", 0).put("duration", (now - meeting.optLong("recordingSince", now)) / 1000)
                .put("content", "").put("createDatetime", time(now)).put("fileCreateTime", now).put("transfer", false)
                .put("downloadable", true).put("watchable", true).put("transferStatus", "untransfer"));
        meeting.put("recording", false).remove("recordingSince");
    }

    /** Notes a change of the meeting's state (as the in-call endpoints do): a new version and the
     *  host terminal; returns the state. */
    static JSONObject changed(JSONObject meeting) throws JSONException {
        Object hostTerminal = JSONObject.NULL;
        JSONArray terminals = array(meeting, "terminals");
        for (int i = 0; i < terminals.length() && hostTerminal == JSONObject.NULL; i++) {
            JSONObject terminal = terminals.getJSONObject(i);
            if (!terminal.optBoolean("guest") && "connected".equals(terminal.optString("status"))) {
                hostTerminal = terminal.getString("address");
            }
        }
        meeting.put("hostTerminal", hostTerminal).put("version", meeting.optInt("version") + 1);
        return state(meeting);
    }

    /** Whether the meeting is still to come or going on; a ready one whose end has passed expires. */
    static boolean open(JSONObject meeting) throws JSONException {
        int status = meeting.getInt("status");
        if (status == READY && meeting.getLong("endTime") < System.currentTimeMillis()) {
            meeting.put("status", EXPIRED);
            return false;
        }
        return status == READY || status == GOING;
    }

    /** The meetings the user created or is invited to. */
    static List<JSONObject> mine(Data data, JSONObject user) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray meetings = data.table("meetings");
        for (int i = 0; i < meetings.length(); i++) {
            JSONObject meeting = meetings.getJSONObject(i);
            if (role(meeting, user) != null) {
                found.add(meeting);
            }
        }
        return found;
    }

    /** "creator", "host" (a participant who is no guest), "guest", or null for an outsider. */
    static String role(JSONObject meeting, JSONObject user) throws JSONException {
        String userId = user.getString("id");
        if (userId.equals(meeting.optString("creatorId"))) {
            return "creator";
        }
        JSONArray participants = meeting.getJSONArray("participants");
        for (int i = 0; i < participants.length(); i++) {
            JSONObject participant = participants.getJSONObject(i);
            if (userId.equals(participant.optString("id"))) {
                return participant.optBoolean("guest") ? "guest" : "host";
            }
        }
        return null;
    }

    /** The meeting of the id, if the user takes part in it. */
    static JSONObject visible(Data data, JSONObject user, String id) throws Exception {
        JSONObject meeting = data.find("meetings", "id", id);
        if (meeting == null) {
            throw new StubServer.Failure("no such meeting: " + id);
        }
        if (role(meeting, user) == null) {
            throw new StubServer.Failure("you do not take part in this meeting");
        }
        return meeting;
    }

    /** The meeting of the id, if the user created it or hosts it. */
    static JSONObject managed(Data data, JSONObject user, String id) throws Exception {
        JSONObject meeting = visible(data, user, id);
        if ("guest".equals(role(meeting, user))) {
            throw new StubServer.Failure("only the meeting's creator or host may do this");
        }
        return meeting;
    }

    /** Whether the PIN is the meeting's host PIN; any other must be its guests' PIN where it has one
     *  (refused with 63003, the code the media SDK's join reports). */
    static boolean hostByPin(JSONObject meeting, String pin) throws StubServer.Failure {
        boolean host = pin.equals(meeting.optString("mcpin"));
        if (!host && !meeting.optString("pin").isEmpty() && !pin.equals(meeting.optString("pin"))) {
            throw new StubServer.Failure(200, 63003, "wrong PIN");
        }
        return host;
    }

    /** A new meeting of the user's from the create form. */
    private static JSONObject create(Data data, JSONObject user, JSONObject body) throws Exception {
        long now = System.currentTimeMillis();
        JSONObject meeting = new JSONObject()
                .put("id", data.newId())
                .put("creatorId", user.getString("id"))
                .put("createDatetime", now)
                .put("status", READY)
                .put("readBy", new JSONArray().put(user.getString("id")))
                .put("recordFiles", new JSONArray())
                .put("lock", false)
                .put("mute", false)
                .put("participants", new JSONArray());
        apply(data, meeting, body, user);
        data.table("meetings").put(meeting);
        return meeting;
    }

    /** The open meeting held in a room (byNumber); a user's personal room that holds none opens one
     *  now, going, named by the room, with the room's PINs, by its owner. */
    static JSONObject held(Data data, String number) throws Exception {
        JSONObject vmr = data.find("vmrs", "number", number);
        JSONObject owner = vmr == null || vmr.optString("userId").isEmpty() ? null
                : data.find("users", "id", vmr.getString("userId"));
        if (owner == null || inUse(data, number, null)) {
            return byNumber(data, number);
        }
        return create(data, owner, new JSONObject().put("type", "immediate").put("number", number)
                .put("name", owner.getJSONObject("vmr").optString("name")).put("duration", 60));
    }

    /** The open meeting held in a room: the going one, else the next one. */
    static JSONObject byNumber(Data data, String number) throws Exception {
        JSONObject best = null;
        JSONArray meetings = data.table("meetings");
        for (int i = 0; i < meetings.length(); i++) {
            JSONObject meeting = meetings.getJSONObject(i);
            if (number.equals(meeting.optString("number")) && open(meeting)
                    && (best == null || meeting.getInt("status") == GOING
                    || best.getInt("status") == READY && meeting.getLong("startTime") < best.getLong("startTime"))) {
                best = meeting;
            }
        }
        if (best == null) {
            throw new StubServer.Failure("no meeting is held in room " + number);
        }
        return best;
    }

    private static boolean matches(Data data, JSONObject meeting, String key) {
        JSONObject creator = data.find("users", "id", meeting.optString("creatorId"));
        return meeting.optString("name").toLowerCase(Locale.ROOT).contains(key)
                || meeting.optString("number").contains(key)
                || creator != null && creator.optString("name").toLowerCase(Locale.ROOT).contains(key);
    }

    /** Fills a meeting from the create/edit form the app sends. */
    private static void apply(Data data, JSONObject meeting, JSONObject body, JSONObject user) throws Exception {
        String name = body.optString("name").trim();
        if (name.isEmpty()) {
            throw new StubServer.Failure("the meeting needs a name");
        }
        int duration = body.optInt("duration");
        if (duration <= 0) {
            throw new StubServer.Failure("the meeting needs a duration");
        }
        long now = System.currentTimeMillis();
        boolean immediate = "immediate".equals(body.optString("type"));
        String start = body.optString("startTime").trim();
        long startTime;
        if (immediate || start.isEmpty()) {
            startTime = meeting.getInt("status") == GOING ? meeting.getLong("startTime") : now;
        } else {
            try {
                startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(start).getTime();
            } catch (ParseException e) {
                throw new StubServer.Failure("bad start time: " + start);
            }
        }
        String number = room(data, meeting, body.optString("number").trim(), user);
        String mcpin = body.optString("mcpin");
        String guestPin = body.optString("guestPin");
        JSONObject own = user.optJSONObject("vmr");
        if (mcpin.isEmpty() && guestPin.isEmpty() && own != null && number.equals(own.optString("id"))) {
            // a meeting in the user's personal room takes the room's PINs
            mcpin = own.optString("pin");
            guestPin = own.optString("guestPin");
        }
        meeting.put("number", number)
                .put("name", name)
                .put("agenda", body.optString("agenda").replace("\r\n", "\n"))
                .put("type", immediate ? "immediate" : "common")
                .put("startTime", startTime)
                .put("duration", duration)
                .put("endTime", startTime + duration * 60000L)
                .put("modifyDatetime", now)
                .put("pin", guestPin)
                .put("mcpin", mcpin)
                .put("guestPin", guestPin)
                .put("video", body.optBoolean("video", true))
                .put("record", body.optBoolean("record"))
                .put("checkIn", body.optBoolean("checkIn"))
                .put("needHost", body.optBoolean("needHost"))
                .put("autoCall", body.optBoolean("autoCall"))
                .put("beforeNotice", body.optBoolean("beforeNotice"))
                .put("guestEnabled", body.optBoolean("guestEnabled", true))
                .put("notices", list(body.optJSONArray("notices")))
                .put("notifiedMode", list(body.optJSONArray("notifiedMode")))
                .put("rooms", body.optString("rooms"))
                .put("vmrType", body.optString("vmrType"))
                .put("typeName", body.optString("typeName"));
        if (immediate) {
            meeting.put("status", GOING);
        }
        participants(data, meeting, body.optJSONArray("participants"));
    }

    /** The meeting's room: a free shared room when none is asked for, else one the user may use. */
    private static String room(Data data, JSONObject meeting, String number, JSONObject user) throws Exception {
        JSONArray vmrs = data.table("vmrs");
        if (number.isEmpty() || number.equals(meeting.optString("number"))) {
            if (!number.isEmpty()) {
                return number;
            }
            for (int i = 0; i < vmrs.length(); i++) {
                JSONObject vmr = vmrs.getJSONObject(i);
                if (vmr.optString("userId").isEmpty() && !inUse(data, vmr.getString("number"), meeting)) {
                    return vmr.getString("number");
                }
            }
            throw new StubServer.Failure("no free meeting room");
        }
        JSONObject vmr = data.find("vmrs", "number", number);
        if (vmr == null) {
            throw new StubServer.Failure("no such meeting room: " + number);
        }
        String owner = vmr.optString("userId");
        if (!owner.isEmpty() && !owner.equals(user.getString("id"))) {
            throw new StubServer.Failure("the room " + number + " is someone else's");
        }
        if (owner.isEmpty() && inUse(data, number, meeting)) {
            throw new StubServer.Failure("the room " + number + " is taken");
        }
        return number;
    }

    private static boolean inUse(Data data, String number, JSONObject except) throws JSONException {
        JSONArray meetings = data.table("meetings");
        for (int i = 0; i < meetings.length(); i++) {
            JSONObject other = meetings.getJSONObject(i);
            if (other != except && number.equals(other.optString("number")) && open(other)) {
                return true;
            }
        }
        return false;
    }

    /** Stores the sent attendees: users by id, outsiders by name; terminals become confRooms. The
     *  creator is always there as host; those already invited keep their id and answer. */
    private static void participants(Data data, JSONObject meeting, JSONArray sent) throws JSONException {
        JSONArray old = meeting.getJSONArray("participants");
        JSONArray kept = new JSONArray();
        JSONArray confRooms = new JSONArray();
        String creatorId = meeting.getString("creatorId");
        boolean creatorIn = false;
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject attendee = sent.getJSONObject(i);
            String id = attendee.optString("id").trim();
            if ("terminal".equals(attendee.optString("type"))) {
                confRooms.put(new JSONObject().put("id", id).put("name", attendee.optString("name")));
                continue;
            }
            JSONObject participant;
            if (!id.isEmpty() && data.find("users", "id", id) != null) {
                if (contains(kept, id)) {
                    continue;
                }
                participant = new JSONObject().put("id", id);
                creatorIn |= id.equals(creatorId);
            } else {
                participant = new JSONObject().put("id", "").put("name", attendee.optString("name"))
                        .put("email", attendee.optString("email")).put("phone", attendee.optString("phone"));
            }
            participant.put("guest", !id.equals(creatorId) && attendee.optBoolean("guest", true))
                    .put("type", "recorder".equals(attendee.optString("type")) ? "recorder" : "")
                    .put("address", attendee.optString("address"));
            JSONObject before = same(old, participant);
            participant.put("conferenceUserId", before != null ? before.getString("conferenceUserId") : "cu-" + data.newId());
            if (before != null && before.has("feedback")) {
                participant.put("feedback", before.get("feedback"));
            }
            kept.put(participant);
        }
        if (!creatorIn) {
            JSONObject creator = new JSONObject().put("id", creatorId).put("guest", false).put("type", "").put("address", "");
            JSONObject before = same(old, creator);
            creator.put("conferenceUserId", before != null ? before.getString("conferenceUserId") : "cu-" + data.newId());
            if (before != null && before.has("feedback")) {
                creator.put("feedback", before.get("feedback"));
            }
            JSONArray withCreator = new JSONArray().put(creator);
            for (int i = 0; i < kept.length(); i++) {
                withCreator.put(kept.get(i));
            }
            kept = withCreator;
        }
        meeting.put("participants", kept).put("confRooms", confRooms);
    }

    /** The earlier participant that is the same person: the same user, or an outsider of the same name and email. */
    private static JSONObject same(JSONArray old, JSONObject participant) throws JSONException {
        for (int i = 0; i < old.length(); i++) {
            JSONObject before = old.getJSONObject(i);
            String id = participant.getString("id");
            if (!id.isEmpty() ? id.equals(before.optString("id"))
                    : before.optString("id").isEmpty() && participant.optString("name").equals(before.optString("name"))
                    && participant.optString("email").equals(before.optString("email"))) {
                return before;
            }
        }
        return null;
    }

    private static JSONObject participant(JSONObject meeting, String conferenceUserId) throws JSONException {
        JSONArray participants = meeting.getJSONArray("participants");
        for (int i = 0; i < participants.length(); i++) {
            if (conferenceUserId.equals(participants.getJSONObject(i).optString("conferenceUserId"))) {
                return participants.getJSONObject(i);
            }
        }
        return null;
    }

    /** A page of meetings as the app's lists read it: {total, rows}. */
    private static JSONObject page(Data data, List<JSONObject> meetings, JSONObject user, int page, int size)
            throws JSONException {
        JSONArray rows = new JSONArray();
        int from = (Math.max(page, 1) - 1) * Math.max(size, 1);
        for (int i = from; i < meetings.size() && i < from + size; i++) {
            rows.put(row(data, meetings.get(i), user));
        }
        return new JSONObject().put("total", meetings.size()).put("rows", rows);
    }

    /** One meeting as the app's parser (ConferenceJsonParser) reads it, seen by the user. */
    static JSONObject row(Data data, JSONObject meeting, JSONObject user) throws JSONException {
        open(meeting);
        String userId = user.getString("id");
        JSONObject creator = data.find("users", "id", meeting.getString("creatorId"));
        JSONObject createuser = new JSONObject().put("id", meeting.getString("creatorId"));
        if (creator != null) {
            createuser.put("name", creator.optString("name")).put("deptName", creator.optString("deptName"))
                    .put("phone", creator.optString("phone"));
        }
        JSONArray participants = new JSONArray();
        JSONArray stored = meeting.getJSONArray("participants");
        int answered = 0;
        Object myAnswer = JSONObject.NULL;
        for (int i = 0; i < stored.length(); i++) {
            JSONObject participant = stored.getJSONObject(i);
            participants.put(person(data, participant));
            if (participant.has("feedback")) {
                answered++;
                if (userId.equals(participant.optString("id"))) {
                    myAnswer = feedback(data, meeting, participant);
                }
            }
        }
        int status = meeting.getInt("status");
        return new JSONObject()
                .put("id", meeting.getString("id"))
                .put("number", meeting.getString("number"))
                .put("name", meeting.getString("name"))
                .put("agenda", meeting.optString("agenda"))
                .put("type", meeting.optString("type"))
                .put("createuser", createuser)
                .put("startTime", meeting.getLong("startTime"))
                .put("endTime", meeting.getLong("endTime"))
                .put("duration", meeting.getInt("duration"))
                .put("createDatetime", meeting.getLong("createDatetime"))
                .put("modifyDatetime", meeting.getLong("modifyDatetime"))
                .put("status", status)
                .put("readyStatus", meeting.opt("readyStatus"))
                .put("readed", userId.equals(meeting.getString("creatorId")) || contains(array(meeting, "readBy"), userId))
                .put("pin", meeting.optString("pin"))
                .put("mcpin", meeting.optString("mcpin"))
                .put("guestPin", meeting.optString("guestPin"))
                .put("video", meeting.optBoolean("video", true))
                .put("record", meeting.optBoolean("record"))
                .put("checkIn", meeting.optBoolean("checkIn"))
                .put("needHost", meeting.optBoolean("needHost"))
                .put("hasHost", meeting.optBoolean("hasHost"))
                .put("autoCall", meeting.optBoolean("autoCall"))
                .put("beforeNotice", meeting.optBoolean("beforeNotice"))
                .put("notices", meeting.optJSONArray("notices") != null ? meeting.getJSONArray("notices") : new JSONArray())
                .put("noticeFeedbacked", answered)
                .put("noticeFeedbacks", stored.length())
                .put("noticeFeedback", myAnswer)
                .put("communicationMode", meeting.optString("communicationMode", "voicing"))
                .put("participants", participants)
                .put("confRooms", meeting.optJSONArray("confRooms") != null ? meeting.getJSONArray("confRooms") : new JSONArray())
                .put("rooms", meeting.optString("rooms"))
                .put("confFiles", array(meeting, "confFiles"))
                .put("recordFiles", array(meeting, "recordFiles"))
                .put("vmrType", meeting.optString("vmrType"))
                .put("typeName", meeting.optString("typeName"))
                .put("live", meeting.optBoolean("live"))
                .put("liveStatus", meeting.opt("liveStatus"))
                .put("thirdLive", thirdLive(meeting))
                .put("mobile", meeting.optBoolean("mobile"))
                .put("extractedCode", meeting.opt("extractedCode"))
                .put("transactionNo", meeting.opt("transactionNo"));
    }

    /** The meeting's third-party stream as the parser reads it (ids are numbers), or null. */
    private static Object thirdLive(JSONObject meeting) throws JSONException {
        JSONObject live = meeting.optJSONObject("thirdLive");
        if (live == null) {
            return JSONObject.NULL;
        }
        int id = toInt(meeting.getString("id"), 0);
        return new JSONObject().put("id", id).put("conferenceId", id)
                .put("rtmpUrl", live.getString("rtmpUrl")).put("rtmpCode", live.getString("rtmpCode"))
                .put("createDatetime", time(live.optLong("createDatetime")))
                .put("modifyDatetime", time(live.optLong("modifyDatetime")));
    }

    /** A participant as the parser reads it; a user's details come from the users table. */
    private static JSONObject person(Data data, JSONObject participant) throws JSONException {
        JSONObject person = new JSONObject()
                .put("id", participant.optString("id"))
                .put("conferenceUserId", participant.getString("conferenceUserId"))
                .put("guest", participant.optBoolean("guest", true))
                .put("type", participant.optString("type"));
        JSONObject user = participant.optString("id").isEmpty() ? null : data.find("users", "id", participant.getString("id"));
        String address = participant.optString("address");
        if (user != null) {
            person.put("name", user.optString("name")).put("email", user.optString("email"))
                    .put("phone", user.optString("phone")).put("deptName", user.optString("deptName"))
                    .put("positions", user.optString("positionName"));
            JSONArray accounts = user.optJSONArray("accounts");
            if (address.isEmpty() && accounts != null && accounts.length() > 0) {
                address = accounts.getJSONObject(0).optString("address");
            }
        } else {
            person.put("name", participant.optString("name")).put("email", participant.optString("email"))
                    .put("phone", participant.optString("phone"));
        }
        JSONArray accounts = new JSONArray();
        if (!address.isEmpty()) {
            accounts.put(new JSONObject().put("address", address));
        }
        return person.put("accounts", accounts);
    }

    /** A participant's answer to the notice as ConferenceJsonParser.parseAttendee reads it. */
    private static JSONObject feedback(Data data, JSONObject meeting, JSONObject participant) throws JSONException {
        JSONObject person = person(data, participant);
        JSONObject answer = participant.optJSONObject("feedback");
        JSONObject user = participant.optString("id").isEmpty() ? null : data.find("users", "id", participant.getString("id"));
        JSONObject detail = new JSONObject()
                .put("id", participant.getString("conferenceUserId"))
                .put("conferenceId", meeting.getString("id"))
                .put("userId", participant.optString("id"))
                .put("conferenceUserId", participant.getString("conferenceUserId"))
                .put("name", person.optString("name"))
                .put("email", answer != null && !answer.optString("email").isEmpty() ? answer.optString("email") : person.optString("email"))
                .put("phone", answer != null && !answer.optString("phone").isEmpty() ? answer.optString("phone") : person.optString("phone"))
                .put("wechatId", answer != null ? answer.optString("wechatId") : "")
                .put("status", answer != null ? answer.optString("status") : "unfeedback")
                .put("detail", answer != null ? answer.optString("detail") : "")
                .put("note", answer != null ? answer.optString("note") : "");
        if (answer != null) {
            detail.put("createDatetime", time(answer.optLong("createDatetime"))).put("modifyDatetime", time(answer.optLong("modifyDatetime")));
        }
        if (user != null && !user.optString("headImageUrl").isEmpty()) {
            detail.put("headImageUrl", user.optString("headImageUrl"));
        }
        return detail;
    }

    /** The running meeting's state as the meeting control screen reads it. */
    static JSONObject state(JSONObject meeting) throws JSONException {
        JSONArray terminals = meeting.optJSONArray("terminals") != null ? meeting.getJSONArray("terminals") : new JSONArray();
        int online = 0;
        for (int i = 0; i < terminals.length(); i++) {
            if ("connected".equals(terminals.getJSONObject(i).optString("status"))) {
                online++;
            }
        }
        open(meeting);
        int status = meeting.getInt("status");
        return new JSONObject()
                .put("id", meeting.getString("id"))
                .put("status", status)
                .put("end", status == ENDED || status == EXPIRED)
                .put("type", meeting.optString("type"))
                .put("startTime", meeting.getLong("startTime"))
                .put("endTime", meeting.getLong("endTime"))
                .put("lock", meeting.optBoolean("lock"))
                .put("mute", meeting.optBoolean("mute"))
                .put("needHost", meeting.optBoolean("needHost"))
                .put("screenMode", meeting.opt("screenMode") != null ? meeting.get("screenMode") : JSONObject.NULL)
                .put("communicationMode", meeting.optString("communicationMode", "voicing"))
                .put("guestsMuted", meeting.optBoolean("guestsMuted"))
                .put("record", meeting.optBoolean("recording"))
                .put("silence", meeting.optBoolean("mute"))
                .put("doubleStream", meeting.optBoolean("doubleStream"))
                .put("autoRecall", meeting.optBoolean("autoRecall"))
                .put("version", meeting.optInt("version"))
                .put("hostTerminal", meeting.opt("hostTerminal") != null ? meeting.get("hostTerminal") : JSONObject.NULL)
                .put("message", meeting.opt("message") != null ? meeting.get("message") : JSONObject.NULL)
                .put("terminals", terminals)
                .put("terminalAmount", terminals.length())
                .put("onlineTerminalAmount", online)
                .put("offlineTerminalAmount", terminals.length() - online)
                .put("conferenceSpeakings", meeting.optJSONArray("conferenceSpeakings") != null
                        ? meeting.getJSONArray("conferenceSpeakings") : new JSONArray());
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
    }

    /** The meeting's array of that name, made empty if it has none. */
    static JSONArray array(JSONObject meeting, String name) throws JSONException {
        if (meeting.optJSONArray(name) == null) {
            meeting.put(name, new JSONArray());
        }
        return meeting.getJSONArray(name);
    }

    private static JSONArray list(JSONArray sent) throws JSONException {
        JSONArray copy = new JSONArray();
        for (int i = 0; sent != null && i < sent.length(); i++) {
            copy.put(sent.getString(i));
        }
        return copy;
    }

    private static boolean contains(JSONArray array, String id) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            Object item = array.get(i);
            if (id.equals(item instanceof JSONObject ? ((JSONObject) item).optString("id") : String.valueOf(item))) {
                return true;
            }
        }
        return false;
    }

    private static int toInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
