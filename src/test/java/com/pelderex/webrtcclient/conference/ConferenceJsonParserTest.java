/*
 * Parses a single meeting whose only participant is a guest with no id and an empty type, and
 * which has no notices field, and checks that the rest is still read: the guest's sort key is "1",
 * the room comes through and the check-in flag is true.
 */
package com.pelderex.webrtcclient.conference;

import com.pelderex.webrtcclient.conference.model.Conference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConferenceJsonParserTest {

    @Test
    public void anOutsideGuestWithoutAnIdAndNoNoticesLeaveTheRestOfTheMeetingRead() throws Exception {
        Conference meeting = ConferenceJsonParser.parseConference(new JSONObject(
                "{\"name\": \"Weekly sync\", \"checkIn\": true, \"rooms\": \"Room A\","
                        + " \"participants\": [{\"name\": \"Guest\", \"guest\": true, \"type\": \"\"}]}"));
        assertEquals("1", meeting.getParticipants().get(0).getSortKey());
        // The rooms field is a plain string here, not an array, and it still yields one room with
        // that name.
        assertEquals("Room A", meeting.getRooms().get(0).getName());
        assertTrue(meeting.isCheckIn());
    }
}
