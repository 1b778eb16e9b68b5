/*
 * Shows the meetings list in the R.id.v_frame container beneath a data-bound header. The header's
 * handler either closes the screen or opens the shared search screen set up for meeting search.
 * onCreate prepares the window, inflates the layout, attaches the handler and then adds the list
 * fragment on first creation only.
 */
package com.pelderex.webrtcclient.conference.view;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;

import com.pelderex.webrtcclient.CCIBaseFragmentActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.contact.SearchActivity;
import com.pelderex.webrtcclient.databinding.MeetingActivityBinding;

/**
 * Hosts the meetings list (ConferenceExtras) inside R.id.v_frame, with a bound header handler.
 */
public class MeetingActivity extends CCIBaseFragmentActivity {
    private MeetingActivityBinding binding;

    private void addMeetingFragment() {
        // Uses add rather than replace, so it must run at most once per activity instance; the
        // savedInstanceState check in onCreate ensures that.
        getSupportFragmentManager().beginTransaction().add(R.id.v_frame,new ConferenceExtras()).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_meeting);
        binding.setHandler(new MeetingActions());
        // A recreated activity gets the list back from the fragment manager.
        if (savedInstanceState == null) {
            addMeetingFragment();
        }
    }


    public class MeetingActions{

        public void close(){
            MeetingActivity.this.finish();
        }

        public void openSearch(){
            Intent intent = new Intent(MeetingActivity.this, SearchActivity.class);
            // SearchActivity reads these two extras: a mode tag, and the hint as a string resource
            // id (an int), not as text.
            intent.putExtra("SEARCH_TYPE",  "SEARCH_MEETING");
            intent.putExtra("SEARCH_HINT", R.string.str_search_meet_hint);
            startActivity(intent);
        }

    }
}
