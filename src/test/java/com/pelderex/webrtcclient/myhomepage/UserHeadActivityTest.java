package com.pelderex.webrtcclient.myhomepage;

import android.content.Intent;
import android.view.View;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserHeadActivityTest {

    private int changeHeadVisibility(Intent intent) {
        UserHeadActivity activity = Robolectric.buildActivity(UserHeadActivity.class, intent).setup().get();
        return activity.findViewById(R.id.change_head_text).getVisibility();
    }

    @Test
    public void changeHeadIsShownOnlyWhenAsked() {
        Intent asked = new Intent(RuntimeEnvironment.getApplication(), UserHeadActivity.class)
                .putExtra(Constants.EXTRA_CAN_CHANGE_HEAD, true);
        assertEquals(View.VISIBLE, changeHeadVisibility(asked));

        Intent plain = new Intent(RuntimeEnvironment.getApplication(), UserHeadActivity.class);
        assertEquals(View.GONE, changeHeadVisibility(plain));
    }
}
