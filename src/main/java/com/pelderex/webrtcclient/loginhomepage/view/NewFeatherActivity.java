/*
 * Shows a list of version feature items for the current version, with a back control that closes
 * the screen. onCreate builds a VersionSourceImpl from this activity, copies its items into a
 * local list, sets the title from the version code, and then binds the list to the ListView
 * through VersionListAdapter.
 */
package com.pelderex.webrtcclient.loginhomepage.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.loginhomepage.adapter.VersionListAdapter;
import com.pelderex.webrtcclient.loginhomepage.bean.VersionItem;
import com.pelderex.webrtcclient.loginhomepage.presenter.VersionSource;
import com.pelderex.webrtcclient.loginhomepage.presenter.VersionSourceImpl;

import java.util.ArrayList;

public class NewFeatherActivity extends CCIBaseActivity implements View.OnClickListener, IntentProvider{
	private VersionSource provider;
	private ArrayList<VersionItem> versions = new ArrayList<VersionItem>();
	private ListView versionList;
	private VersionListAdapter adapter;
	
	private void initViews(){
		ImageView backImage = (ImageView)findViewById(R.id.back_image);
		backImage.setImageDrawable(getResources().getDrawable(R.drawable.nav_back));
		backImage.setOnClickListener(this);
		TextView backText = (TextView)findViewById(R.id.back_text);
		backText.setText("");
		backText.setOnClickListener(this);
		TextView titleText = (TextView)findViewById(R.id.title_text);
		// The title is the version label followed by a fixed resource string; if the code is
		// unknown, only the resource string shows.
		titleText.setText(getVersionName() + getResources().getString(R.string.str_new_feather_introduction));
		versionList = (ListView)findViewById(R.id.version_list);
	}
	
	/**
	 * Maps the numeric version code to its label, so 253 gives "V2.5.3". Any code not listed gives
	 * an empty string.
	 */
	private String getVersionName() {
		switch (provider.getCurrentVersion()) {
		case 240:
			return "V2.4.0";
		case 250:
			return "V2.5.0";
		case 253:
			return "V2.5.3";
		case 252:
			return "V2.5.2";
		case 256:
			return "V2.5.6";
		default:
			return "";
		}
	}

	public void showVersions() {
		// The adapter wraps the same versions list that onCreate filled, so items must be loaded
		// before this runs.
		adapter = new VersionListAdapter(this, versions);
		versionList.setAdapter(adapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtils.initWindow(NewFeatherActivity.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_feather);
		// The provider must exist before initViews, because the title calls getVersionName, which
		// asks the provider for the current version.
		provider = new VersionSourceImpl(this);
		versions.addAll(provider.loadVersionItems(this));
		initViews();
		showVersions();
	}

	public void goBack() {
		finish();
	}
	
	@Override
	public Intent createIntent() {
		// Returns the intent that started this activity, unchanged.
		return getIntent();
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
		// The back arrow and the back text, which is set empty, both close the screen.
		case R.id.back_text:
			goBack();
			break;
		default:
			break;
		}
	}
}
