/*
 * Handles taps on the version history screen by mapping view ids to navigation calls on
 * VersionHistoryView. Either back control closes the screen, two rows open openVersion240Feature
 * or the other-versions list, and the rest open a feature page chosen by number.
 */
package com.pelderex.webrtcclient.loginhomepage.presenter;

import android.view.View;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.loginhomepage.view.VersionHistoryView;

public class VersionPresenter implements OnViewClickListener{

    private VersionHistoryView versionView;
    public VersionPresenter(VersionHistoryView versionHistoryView){
        this.versionView = versionHistoryView;
    }
    @Override
    public void onViewClick(View view) {
        // back_text and back_image share one case, the integer passed to openFeature is all that
        // separates the three numbered rows, and unlisted ids do nothing.
        switch (view.getId()){
            case R.id.back_text :
            case R.id.back_image:
                versionView.close();
                break;
            case R.id.last_version_relative:
                versionView.openVersion240Feature();
                break;
            case R.id.other_version_relative:
                versionView.openOtherVersions();
                break;
            case R.id.version_250_relative:
                versionView.openFeature(250);
                break;
            case R.id.version_252_relative:
                versionView.openFeature(252);
                break;
            case R.id.version_253_relative:
                versionView.openFeature(253);
                break;
        }
    }
}
