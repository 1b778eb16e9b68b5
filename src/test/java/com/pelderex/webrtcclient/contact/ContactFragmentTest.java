package com.pelderex.webrtcclient.contact;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pelderex.webrtcclient.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough to show the whole directory
public class ContactFragmentTest {

    @Test
    public void itsCompanyTabListsTheCompanyDirectory() {
        TestServer.signInAsAlice();
        // Its pages go into the host's own fragment manager, so it needs a host without the contacts tab.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContactFragment contacts = new ContactFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, contacts).commitNow();
        contacts.mTablayout.getTabAt(1).select();
        View page = contacts.mViewPager;
        TestServer.waitUntil(() -> TestServer.texts(page).contains("Erin Walsh"));
    }
}
