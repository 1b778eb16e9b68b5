/*
 * The stub server's endpoints for the app's in-call area: meeting control while a meeting goes on
 * (ConferenceApi with a no-account session token, NoticeApi and RecordApi with the user's token) and
 * check-in (CheckInApi), and the conference server's join and leave for the media SDK stand-in.
 * Part of the stand-in backend (see StubServer).
 *
 * The in-call state lives on the meeting record (the conference area's "meetings" table, see
 * ConferenceEndpoints), which ConferenceEndpoints.state(meeting) turns into the state object:
 *   terminals: [{name, address, status ("connected", "disconnected", "fail"), terminalType ("WebRTC",
 *     "SIP"), protocolType, guest, participantId, participantType, audioRxMuted, videoRxMuted, mainFlag
 *     (the speaker), speaking (allowed to speak), qualityEvaluating}],
 *   conferenceSpeakings: [{id, conferenceId, participantAddress, participantName, status ("undo",
 *     "accepted", "refused"), createDatetime, modifyDatetime}],
 *   lock, mute (new joiners muted), guestsMuted, screenMode ("one".."five"), recording, hostTerminal,
 *   version (counts the changes).
 *
 * Tables (seed-incall.json):
 *   terminals: {meetingId, ...a terminal}: terminals the seeded meetings start with; they are moved
 *     onto their meetings when the server starts.
 *   meetingSessions: {token, meetingId, host, uuid}: no-account sessions (meeting number + PIN).
 *   meetingNotices: {id, conferenceId, contactId, phone, email, createDatetime}: notices sent to
 *     contacts about a meeting.
 *   checkIns: {conferenceId, userId, identityNo, cardNo, checkInTime}.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

class InCallEndpoints {

    /** What a control request may do with the meeting it names. */
    private interface Control {
        Object apply(JSONObject meeting, StubServer.Request request) throws Exception;
    }

    static void register(StubServer server) {
        final Data data = server.data;
        placeSeededTerminals(data);

        // A no-account session: the meeting held in the room of the number, opened with its host or
        // guest PIN. A participant's session (with the SDK's uuid) puts the participant in the meeting.
        server.on("POST /api/noaccount/session", request -> {
            JSONObject body = request.json();
            JSONObject meeting = ConferenceEndpoints.byNumber(data, body.optString("vmr").trim());
            boolean host = ConferenceEndpoints.hostByPin(meeting, body.optString("pin").trim());
            String uuid = body.optString("uuid").trim();
            if (!uuid.isEmpty()) {
                join(data, meeting, uuid, host, "");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            data.table("meetingSessions").put(new JSONObject().put("token", token)
                    .put("meetingId", meeting.getString("id")).put("host", host).put("uuid", uuid));
            JSONObject conference = new JSONObject()
                    .put("id", meeting.getString("id"))
                    .put("title", meeting.optString("name"))
                    .put("number", meeting.optString("number"))
                    .put("startTime", meeting.getLong("startTime"))
                    .put("extractedCode", meeting.optString("extractedCode"))
                    .put("needHost", meeting.optBoolean("needHost"))
                    .put("checkIn", meeting.optBoolean("checkIn"));
            return new JSONObject().put("token", token).put("conference", conference);
        });

        // The media SDK's join, the conference server's part: the meeting of the address's number (a
        // personal room with none opens one) checks the PIN as a session does (63003: a PIN it doesn't
        // take; 63004: none given where guests need none, and "#" then joins as a guest without PIN),
        // and the participant is in under its name.
        server.on("POST /api/webrtc/join", request -> {
            JSONObject meeting = ConferenceEndpoints.held(data, request.param("address").split("@")[0].trim());
            String pin = request.param("pin", "").trim();
            if (pin.isEmpty() && meeting.optString("pin").isEmpty() && !meeting.optString("mcpin").isEmpty()) {
                throw new StubServer.Failure(200, 63004, "host or guest?");
            }
            boolean host = ConferenceEndpoints.hostByPin(meeting, pin);
            join(data, meeting, request.param("uuid"), host, request.param("displayName", ""));
            return null;
        });
        // The SDK leaves: the participant's terminal is disconnected wherever it is.
        server.on("POST /api/webrtc/leave", request -> {
            JSONArray meetings = data.table("meetings");
            for (int i = 0; i < meetings.length(); i++) {
                JSONObject terminal = byParticipant(meetings.getJSONObject(i), request.param("uuid"));
                if (terminal != null) {
                    ConferenceEndpoints.leave(terminal);
                    ConferenceEndpoints.changed(meetings.getJSONObject(i));
                }
            }
            return null;
        });

        // The state query of a session, with the guests' PIN; a meeting that is over is refused (the
        // app then closes).
        server.on("GET /api/noaccount/meeting/*", request -> {
            JSONObject meeting = session(data, request, false);
            return ConferenceEndpoints.state(meeting)
                    .put("pin", meeting.optString("pin"))
                    .put("guestPin", meeting.optString("guestPin"))
                    .put("checkIn", meeting.optBoolean("checkIn"));
        });

        // Lock, unlock, end, extend: no-account forms only (the account forms are the conference area's).
        noAccount(server, data, "lock", (meeting, request) -> lock(meeting, true));
        noAccount(server, data, "unlock", (meeting, request) -> lock(meeting, false));
        noAccount(server, data, "end", (meeting, request) -> {
            long now = System.currentTimeMillis();
            JSONArray terminals = ConferenceEndpoints.array(meeting, "terminals");
            for (int i = 0; i < terminals.length(); i++) {
                ConferenceEndpoints.leave(terminals.getJSONObject(i));
            }
            if (meeting.optBoolean("recording")) {
                ConferenceEndpoints.stopRecording(data, meeting);
            }
            meeting.put("status", ConferenceEndpoints.ENDED).put("endTime", Math.max(now, meeting.getLong("startTime")))
                    .put("modifyDatetime", now);
            return ConferenceEndpoints.changed(meeting);
        });
        noAccount(server, data, "extend", (meeting, request) -> {
            int minutes = toInt(request.param("time"));
            if (minutes <= 0) {
                throw new StubServer.Failure("the extension must be a positive number of minutes");
            }
            meeting.put("duration", meeting.getInt("duration") + minutes)
                    .put("endTime", meeting.getLong("endTime") + minutes * 60000L)
                    .put("modifyDatetime", System.currentTimeMillis());
            return ConferenceEndpoints.changed(meeting);
        });
        noAccount(server, data, "mute", (meeting, request) -> {
            meeting.put("mute", Boolean.parseBoolean(request.param("mute")));
            return ConferenceEndpoints.changed(meeting);
        });

        // The rest in both forms: no-account (/api/noaccount/meeting/..., session token) and
        // signed-in (/api/meeting/..., the user's token, who must create or host the meeting).
        both(server, data, "guests/mute", (meeting, request) -> {
            // the app sends the state it shows; the server switches it
            boolean muted = !Boolean.parseBoolean(request.param("mute"));
            JSONArray terminals = ConferenceEndpoints.array(meeting, "terminals");
            for (int i = 0; i < terminals.length(); i++) {
                JSONObject terminal = terminals.getJSONObject(i);
                if (terminal.optBoolean("guest")) {
                    terminal.put("audioRxMuted", muted);
                }
            }
            meeting.put("guestsMuted", muted);
            return ConferenceEndpoints.changed(meeting);
        });
        both(server, data, "screenmode", (meeting, request) -> {
            String mode = request.param("mode");
            if (!mode.matches("one|two|three|four|five")) {
                throw new StubServer.Failure("unknown screen mode: " + mode);
            }
            meeting.put("screenMode", mode);
            return ConferenceEndpoints.changed(meeting);
        });
        both(server, data, "record/start", (meeting, request) -> {
            going(meeting);
            if (meeting.optBoolean("recording")) {
                throw new StubServer.Failure("the meeting is already being recorded");
            }
            // the recording goes to the storage of the meeting's creator
            JSONObject permission = data.find("recordPermissions", "userId", meeting.optString("creatorId"));
            if (permission == null || !permission.optBoolean("permitted")) {
                throw new StubServer.Failure(200, 510, "this meeting may not be recorded");
            }
            if (permission.optInt("spaceLeftMb") <= 0) {
                throw new StubServer.Failure(200, 509, "no recording space left");
            }
            meeting.put("recording", true).put("recordingSince", System.currentTimeMillis());
            return ConferenceEndpoints.changed(meeting);
        });
        both(server, data, "record/stop", (meeting, request) -> {
            if (!meeting.optBoolean("recording")) {
                throw new StubServer.Failure("the meeting is not being recorded");
            }
            ConferenceEndpoints.stopRecording(data, meeting);
            return ConferenceEndpoints.changed(meeting);
        });
        both(server, data, "terminals/call", (meeting, request) -> {
            JSONArray sent = array(request);
            for (int i = 0; i < sent.length(); i++) {
                JSONObject item = sent.getJSONObject(i);
                dial(data, meeting, item.optString("address"), item.optString("name"), item.optBoolean("guest", true),
                        item.optString("protocolType"), null);
            }
            return ConferenceEndpoints.changed(meeting);
        });
        both(server, data, "terminals/invite", (meeting, request) -> {
            JSONArray sent = array(request);
            for (int i = 0; i < sent.length(); i++) {
                JSONObject item = sent.getJSONObject(i);
                dial(data, meeting, item.optString("address"), item.optString("name"), true, "",
                        item.has("id") ? item.optString("id") : null);
            }
            return ConferenceEndpoints.changed(meeting);
        });
        both(server, data, "terminals/notice", (meeting, request) -> {
            JSONArray sent = array(request);
            JSONArray notices = new JSONArray();
            long now = System.currentTimeMillis();
            for (int i = 0; i < sent.length(); i++) {
                JSONObject item = sent.getJSONObject(i);
                String phone = item.optString("phone").trim();
                String email = item.optString("email").trim();
                if (phone.isEmpty() && email.isEmpty()) {
                    continue;
                }
                JSONObject notice = new JSONObject().put("id", data.newId()).put("conferenceId", meeting.getString("id"))
                        .put("contactId", item.optString("id")).put("phone", phone).put("email", email)
                        .put("createDatetime", now);
                data.table("meetingNotices").put(notice);
                notices.put(notice);
            }
            if (notices.length() == 0) {
                throw new StubServer.Failure("no phone number or e-mail address to send the notice to");
            }
            return notices;
        });
        both(server, data, "terminals/mute", (meeting, request) -> {
            JSONArray sent = array(request);
            for (int i = 0; i < sent.length(); i++) {
                JSONObject item = sent.getJSONObject(i);
                terminal(meeting, item.optString("address")).put("audioRxMuted", item.optBoolean("mute"));
            }
            return ConferenceEndpoints.changed(meeting);
        });
        both(server, data, "terminal/hangup", (meeting, request) -> {
            JSONObject terminal = terminal(meeting, request.param("address"));
            if (!"connected".equals(terminal.optString("status"))) {
                throw new StubServer.Failure(terminal.optString("name") + " is not in the meeting");
            }
            ConferenceEndpoints.leave(terminal);
            return ConferenceEndpoints.changed(meeting);
        });
        both(server, data, "terminal/delete", (meeting, request) -> {
            JSONObject terminal = terminal(meeting, request.param("address"));
            JSONArray terminals = ConferenceEndpoints.array(meeting, "terminals");
            for (int i = terminals.length() - 1; i >= 0; i--) {
                if (terminals.get(i) == terminal) {
                    terminals.remove(i);
                }
            }
            return ConferenceEndpoints.changed(meeting);
        });
        both(server, data, "speaker", (meeting, request) -> {
            JSONObject speaker = terminal(meeting, request.param("address"));
            if (!"connected".equals(speaker.optString("status"))) {
                throw new StubServer.Failure(speaker.optString("name") + " is not in the meeting");
            }
            JSONArray terminals = ConferenceEndpoints.array(meeting, "terminals");
            for (int i = 0; i < terminals.length(); i++) {
                terminals.getJSONObject(i).put("mainFlag", terminals.get(i) == speaker);
            }
            return ConferenceEndpoints.changed(meeting);
        });
        both(server, data, "speaker/cancel", (meeting, request) -> {
            boolean had = false;
            JSONArray terminals = ConferenceEndpoints.array(meeting, "terminals");
            for (int i = 0; i < terminals.length(); i++) {
                had |= terminals.getJSONObject(i).optBoolean("mainFlag");
                terminals.getJSONObject(i).put("mainFlag", false);
            }
            if (!had) {
                throw new StubServer.Failure("the meeting has no speaker");
            }
            return ConferenceEndpoints.changed(meeting);
        });
        both(server, data, "host", (meeting, request) -> {
            JSONObject terminal = terminal(meeting, request.param("address"));
            terminal.put("guest", Boolean.parseBoolean(request.param("guest")));
            return ConferenceEndpoints.changed(meeting);
        });
        both(server, data, "speakings/*", (meeting, request) -> {
            String status = request.path[request.path.length - 1];
            if (!"accepted".equals(status) && !"refused".equals(status)) {
                throw new StubServer.Failure("unknown answer: " + status);
            }
            JSONArray sent = array(request);
            JSONArray speakings = speakings(meeting);
            JSONArray answered = new JSONArray();
            String now = time(System.currentTimeMillis());
            for (int i = 0; i < sent.length(); i++) {
                String address = sent.getJSONObject(i).optString("participantAddress");
                for (int j = 0; j < speakings.length(); j++) {
                    JSONObject speaking = speakings.getJSONObject(j);
                    if ("undo".equals(speaking.optString("status")) && address.equalsIgnoreCase(speaking.optString("participantAddress"))) {
                        speaking.put("status", status).put("modifyDatetime", now);
                        answered.put(speaking);
                    }
                }
                JSONObject terminal = find(meeting, address);
                if ("accepted".equals(status) && terminal != null) {
                    terminal.put("speaking", true).put("audioRxMuted", false);
                }
            }
            ConferenceEndpoints.changed(meeting);
            return answered;
        });

        // Requests to speak: the list, and a participant's own request (no-account form only).
        server.on("GET /api/noaccount/meeting/*/speakings", request -> speakings(session(data, request, false)));
        server.on("POST /api/noaccount/meeting/*/speakings", request -> {
            JSONObject meeting = session(data, request, false);
            String address = request.param("participantAddress");
            JSONObject terminal = find(meeting, address);
            if (terminal == null || !"connected".equals(terminal.optString("status"))) {
                throw new StubServer.Failure("you are not in the meeting");
            }
            JSONArray speakings = speakings(meeting);
            for (int i = 0; i < speakings.length(); i++) {
                JSONObject speaking = speakings.getJSONObject(i);
                if ("undo".equals(speaking.optString("status")) && address.equalsIgnoreCase(speaking.optString("participantAddress"))) {
                    return speaking;
                }
            }
            String now = time(System.currentTimeMillis());
            JSONObject speaking = new JSONObject().put("id", data.newId()).put("conferenceId", meeting.getString("id"))
                    .put("participantAddress", terminal.getString("address"))
                    .put("participantName", request.param("participantName", terminal.optString("name")))
                    .put("status", "undo").put("createDatetime", now).put("modifyDatetime", now);
            speakings.put(speaking);
            ConferenceEndpoints.changed(meeting);
            return speaking;
        });

        // Check-in of the signed-in user at a meeting that asks for it.
        server.on("GET /api/meeting/*/checkin", request -> {
            JSONObject user = data.user(request.token);
            JSONObject meeting = ConferenceEndpoints.visible(data, user, request.path[2]);
            return checkIn(data, meeting, request.param("userId", user.getString("id"))) != null;
        });
        server.on("POST /api/meeting/*/checkin", request -> {
            JSONObject user = data.user(request.token);
            JSONObject meeting = ConferenceEndpoints.visible(data, user, request.path[2]);
            if (!user.getString("id").equals(request.param("userId", user.getString("id")))) {
                throw new StubServer.Failure("you can only check yourself in");
            }
            if (!meeting.optBoolean("checkIn")) {
                throw new StubServer.Failure("this meeting has no check-in");
            }
            if (!ConferenceEndpoints.open(meeting)) {
                throw new StubServer.Failure("the meeting is over");
            }
            if (checkIn(data, meeting, user.getString("id")) != null) {
                throw new StubServer.Failure("you have already checked in");
            }
            JSONObject record = new JSONObject().put("conferenceId", meeting.getString("id"))
                    .put("userId", user.getString("id")).put("identityNo", request.param("identityNo", ""))
                    .put("cardNo", request.param("cardNo", "")).put("checkInTime", System.currentTimeMillis());
            data.table("checkIns").put(record);
            return record;
        });
    }

    /** Registers a control request in its no-account form. */
    private static void noAccount(StubServer server, Data data, String action, Control control) {
        server.on("POST /api/noaccount/meeting/*/" + action, request -> control.apply(session(data, request, true), request));
    }

    /** Registers a control request in its no-account and its signed-in form. */
    private static void both(StubServer server, Data data, String action, Control control) {
        noAccount(server, data, action, control);
        server.on("POST /api/meeting/*/" + action, request -> {
            JSONObject user = data.user(request.token);
            JSONObject meeting = ConferenceEndpoints.managed(data, user, request.path[2]);
            if (!ConferenceEndpoints.open(meeting)) {
                throw new StubServer.Failure("the meeting is over");
            }
            return control.apply(meeting, request);
        });
    }

    /** The meeting of a no-account request: its token's session must be for the meeting in the
     *  path, the meeting still open, and for control the session a host's. */
    private static JSONObject session(Data data, StubServer.Request request, boolean control) throws Exception {
        JSONObject session = request.token == null ? null : data.find("meetingSessions", "token", request.token);
        if (session == null || !session.getString("meetingId").equals(request.path[3])) {
            throw new StubServer.Failure("no session for this meeting");
        }
        JSONObject meeting = data.find("meetings", "id", session.getString("meetingId"));
        if (meeting == null) {
            throw new StubServer.Failure("no such meeting: " + session.getString("meetingId"));
        }
        if (!ConferenceEndpoints.open(meeting)) {
            throw new StubServer.Failure("the meeting is over");
        }
        if (control && !host(data, request, meeting)) {
            throw new StubServer.Failure("only a host may do this");
        }
        return meeting;
    }

    /** Whether the request's session is a host's: a participant's role follows its terminal, which a
     *  host may switch; a control session keeps the role of its PIN. */
    private static boolean host(Data data, StubServer.Request request, JSONObject meeting) throws JSONException {
        JSONObject session = data.find("meetingSessions", "token", request.token);
        JSONObject self = byParticipant(meeting, session.optString("uuid"));
        return self != null ? !self.optBoolean("guest") : session.optBoolean("host");
    }

    /** A participant joins over WebRTC with the SDK's id (again, if it was in before), under its name if given. */
    private static void join(Data data, JSONObject meeting, String uuid, boolean host, String name) throws Exception {
        JSONObject terminal = byParticipant(meeting, uuid);
        if (terminal == null && meeting.optBoolean("lock")) {
            throw new StubServer.Failure("the meeting is locked");
        }
        if (terminal == null) {
            String shortId = uuid.length() > 8 ? uuid.substring(0, 8) : uuid;
            terminal = newTerminal(data, shortId + "@webrtc", name.trim().isEmpty() ? (host ? "Host " : "Guest ") + shortId : name.trim(),
                    !host, "webrtc");
            terminal.put("participantId", uuid).put("participantType", "dial_in");
            ConferenceEndpoints.array(meeting, "terminals").put(terminal);
        }
        connect(meeting, terminal);
        ConferenceEndpoints.changed(meeting);
    }

    /** Calls an address into the meeting: a known terminal again, else a new one; it answers. */
    private static void dial(Data data, JSONObject meeting, String address, String name, boolean guest,
                             String protocolType, String contactId) throws Exception {
        address = address.trim();
        if (address.isEmpty()) {
            throw new StubServer.Failure("missing address");
        }
        JSONObject terminal = find(meeting, address);
        if (terminal == null) {
            terminal = newTerminal(data, address, name.trim().isEmpty() ? address : name.trim(), guest, protocolType);
            ConferenceEndpoints.array(meeting, "terminals").put(terminal);
        } else {
            terminal.put("guest", guest);
        }
        if (contactId != null) {
            terminal.put("contactId", contactId);
        }
        connect(meeting, terminal);
    }

    /** A new terminal, not yet connected. */
    private static JSONObject newTerminal(Data data, String address, String name, boolean guest, String protocolType)
            throws JSONException {
        String protocol = protocolType == null || protocolType.trim().isEmpty() ? "sip" : protocolType.trim();
        return new JSONObject().put("name", name).put("address", address).put("status", "disconnected")
                .put("terminalType", "webrtc".equalsIgnoreCase(protocol) ? "WebRTC" : "SIP")
                .put("protocolType", protocol).put("guest", guest).put("participantId", data.newId())
                .put("participantType", "dial_out").put("audioRxMuted", false).put("videoRxMuted", false)
                .put("mainFlag", false).put("speaking", false).put("qualityEvaluating", 0);
    }

    /** A terminal comes in: muted if the meeting mutes joining guests or all guests; the meeting goes on. */
    private static void connect(JSONObject meeting, JSONObject terminal) throws JSONException {
        boolean guest = terminal.optBoolean("guest");
        terminal.put("status", "connected").put("qualityEvaluating", 5)
                .put("audioRxMuted", guest && (meeting.optBoolean("mute") || meeting.optBoolean("guestsMuted")));
        ConferenceEndpoints.start(meeting);
    }

    private static Object lock(JSONObject meeting, boolean locked) throws Exception {
        going(meeting);
        if (meeting.optBoolean("lock") == locked) {
            throw new StubServer.Failure(locked ? "the meeting is already locked" : "the meeting is not locked");
        }
        meeting.put("lock", locked);
        return ConferenceEndpoints.changed(meeting);
    }

    private static void going(JSONObject meeting) throws Exception {
        if (meeting.getInt("status") != ConferenceEndpoints.GOING) {
            throw new StubServer.Failure("the meeting is not going on");
        }
    }

    private static JSONArray speakings(JSONObject meeting) throws JSONException {
        JSONArray speakings = meeting.optJSONArray("conferenceSpeakings");
        if (speakings == null) {
            speakings = new JSONArray();
            meeting.put("conferenceSpeakings", speakings);
        }
        return speakings;
    }

    /** The meeting's terminal of the address, or null. */
    private static JSONObject find(JSONObject meeting, String address) throws JSONException {
        JSONArray terminals = ConferenceEndpoints.array(meeting, "terminals");
        for (int i = 0; i < terminals.length(); i++) {
            if (terminals.getJSONObject(i).optString("address").equalsIgnoreCase(address.trim())) {
                return terminals.getJSONObject(i);
            }
        }
        return null;
    }

    /** The meeting's terminal of the address, or a refusal. */
    private static JSONObject terminal(JSONObject meeting, String address) throws Exception {
        JSONObject terminal = find(meeting, address);
        if (terminal == null) {
            throw new StubServer.Failure("no such member: " + address);
        }
        return terminal;
    }

    private static JSONObject byParticipant(JSONObject meeting, String uuid) throws JSONException {
        JSONArray terminals = ConferenceEndpoints.array(meeting, "terminals");
        for (int i = 0; !uuid.isEmpty() && i < terminals.length(); i++) {
            if (uuid.equalsIgnoreCase(terminals.getJSONObject(i).optString("participantId"))) {
                return terminals.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject checkIn(Data data, JSONObject meeting, String userId) throws JSONException {
        JSONArray checkIns = data.table("checkIns");
        for (int i = 0; i < checkIns.length(); i++) {
            JSONObject record = checkIns.getJSONObject(i);
            if (meeting.getString("id").equals(record.optString("conferenceId")) && userId.equals(record.optString("userId"))) {
                return record;
            }
        }
        return null;
    }

    /** The request's body as a non-empty array. */
    private static JSONArray array(StubServer.Request request) throws Exception {
        JSONArray sent;
        try {
            sent = new JSONArray(request.body.trim());
        } catch (JSONException e) {
            throw new StubServer.Failure("the body must be a JSON array");
        }
        if (sent.length() == 0) {
            throw new StubServer.Failure("no member chosen");
        }
        return sent;
    }

    /** Moves the seeded terminals onto their meetings, in their order. */
    private static void placeSeededTerminals(Data data) {
        JSONArray seeded = data.table("terminals");
        try {
            for (int i = 0; i < seeded.length(); i++) {
                JSONObject terminal = seeded.getJSONObject(i);
                JSONObject meeting = data.find("meetings", "id", terminal.remove("meetingId"));
                if (meeting != null) {
                    ConferenceEndpoints.array(meeting, "terminals").put(terminal);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException("seed-incall.json: " + e.getMessage(), e);
        }
        while (seeded.length() > 0) {
            seeded.remove(0);
        }
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
