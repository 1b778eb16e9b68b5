/*
 * Hosts four tab fragments in one container. onCreate adds them all, hidden, in one transaction.
 * showTab then hides the current tab and shows the chosen one, so each tab keeps its view and
 * state while it is switched away. The tabs array, tabButtons and the names in onRestart share one
 * order, which onClick and showTab rely on. Other code calls updateMissNum and updateDocumentBadge
 * to set the two badges.
 */
package com.pelderex.webrtcclient.loginhomepage.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseFragmentActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.conference.view.ConferenceFragment;
import com.pelderex.webrtcclient.contact.view.NewContactFragment;
import com.pelderex.webrtcclient.document.api.DocumentApi;
import com.pelderex.webrtcclient.document.view.DocumentFragment;
import com.pelderex.webrtcclient.myhomepage.MyHomePageFragment;

/**
 * The main screen after login: four tabs (meetings, contacts, documents, mine), all made at once
 * and switched by hide/show, with a bottom bar whose buttons show the missed calls and the unread
 * documents.
 */
public class IndexActivity extends CCIBaseFragmentActivity implements View.OnClickListener {
    /**
     * The tag of the unread-count request, also passed to DocumentApi.cancel in onDestroy.
     */
    private static final String TAG_UNREAD = "indexUnread";

    private final Fragment[] tabs = new Fragment[4];
    private TextView[] tabButtons;
    private TextView contactBadge, documentBadge;
    /**
     * -1 means no tab is shown yet. The first showTab then has nothing to hide and is not skipped
     * as a repeat.
     */
    private int currentTab = -1;

    /** Whether the user was signed in with the remembered account. */
    private boolean autoLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        // False when the extra is absent.
        autoLogin = getIntent().getBooleanExtra("isAutoLogin", false);

        tabButtons = new TextView[]{findViewById(R.id.tab_meeting_text),
                findViewById(R.id.tab_contact_text), findViewById(R.id.tab_document_text),
                findViewById(R.id.tab_mine_text)};
        contactBadge = findViewById(R.id.tab_contact_badge);
        documentBadge = findViewById(R.id.tab_document_badge);
        findViewById(R.id.tab_meeting).setOnClickListener(this);
        findViewById(R.id.tab_contact).setOnClickListener(this);
        findViewById(R.id.tab_document).setOnClickListener(this);
        findViewById(R.id.tab_mine).setOnClickListener(this);

        tabs[0] = new ConferenceFragment();
        tabs[1] = new NewContactFragment();
        tabs[2] = new DocumentFragment();
        tabs[3] = new MyHomePageFragment();
        // Every tab is added and hidden up front, not replaced later, so a switch can be a plain
        // hide and show.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment tab : tabs) {
            transaction.add(R.id.index_container, tab);
            transaction.hide(tab);
        }
        transaction.commit();
        // Committed after the transaction that adds the tabs, so it runs once they are in the
        // container.
        showTab(0);
    }

    /** Back on the main screen: the tab names are read again, as the language may have been changed meanwhile. */
    @Override
    protected void onRestart() {
        super.onRestart();
        int[] names = {R.string.str_menu_meeting, R.string.str_menu_contact, R.string.str_menu_document, R.string.str_menu_mine};
        for (int i = 0; i < names.length; i++) {
            tabButtons[i].setText(names[i]);
        }
    }

    private void showTab(int index) {
        // A tap on the tab already shown does nothing, so no empty transaction is committed.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Switching from meetings to contacts hides tabs[0] and unselects its button. It then
        // shows tabs[1], selects that button, and sets currentTab to 1.
        if (currentTab >= 0) {
            transaction.hide(tabs[currentTab]);
            tabButtons[currentTab].setSelected(false);
        }
        transaction.show(tabs[index]);
        transaction.commit();
        tabButtons[index].setSelected(true);
        currentTab = index;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_meeting:
                showTab(0);
                break;
            case R.id.tab_contact:
                showTab(1);
                break;
            case R.id.tab_document:
                showTab(2);
                break;
            case R.id.tab_mine:
                showTab(3);
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }

    /**
     * Asks the server for the number of unread shared documents and shows it on the documents
     * button.
     */
    public void updateDocumentBadge() {
        DocumentApi.getUnreadCount(TAG_UNREAD, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                // A reply that is not a number counts as 0, which hides the badge. A failure
                // leaves the badge as it was.
                showBadge(documentBadge, data instanceof Number ? ((Number) data).intValue() : 0);
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Shows the missed calls on the contacts button.
     */
    public void updateMissNum(int missNum) {
        showBadge(contactBadge, missNum);
    }

    private void showBadge(TextView badge, int count) {
        // Counts above 99, such as 150, read "99+". A count of 0 or less hides the badge, though
        // its text is still set.
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        DocumentApi.cancel(TAG_UNREAD);
        super.onDestroy();
    }
}
