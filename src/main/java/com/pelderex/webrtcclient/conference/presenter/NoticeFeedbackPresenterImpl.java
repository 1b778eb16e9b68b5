/*
 * Fetches attendance feedback counts through FeedbackApi and turns them into four tab titles on a
 * TabTitleView. loadFeedbacks is the only entry point, and its callback fills the summaries field
 * and passes it to view.setTabTitles.
 */
package com.pelderex.webrtcclient.conference.presenter;

import com.logging.core.Logger;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.conference.api.FeedbackApi;
import com.pelderex.webrtcclient.conference.api.FeedbackApiImpl;
import com.pelderex.webrtcclient.conference.view.TabTitleView;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeFeedbackPresenterImpl implements NoticeFeedbackPresenter {

    private static String logTag = "NoticeFeedbackDetailActivity";
    private TabTitleView view;
    private FeedbackApi feedbackApi;
    /**
     * Rebuilt on each successful load and null until then.
     */
    private String[] summaries;


    public NoticeFeedbackPresenterImpl(TabTitleView view) {
        this.view = view;
        this.feedbackApi = new FeedbackApiImpl();
    }

    @Override
    public void loadFeedbacks(String id) {
        final MyApplication app = MyApplication.getInstance();
        this.feedbackApi.getFeedbacks(id, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object payload) {
                Logger.tag(logTag).log("getFeedbacks   " + payload);
                try {
                    JSONObject object = (JSONObject) payload;
                    if (object.getBoolean("success")) {
                        // Runs only when "data" has content. Its four counts fill summaries in a
                        // fixed order: attending, unattending, tentative, unfeedback. Each count
                        // is turned into text and substituted into its string resource, so an
                        // attending count of 3 passes "3".
                        if (!CommonUtils.isEmpty(object.get("data").toString())) {
                            JSONObject data = object.getJSONObject("data");
                            int accept = data.getInt("attending");
                            int decline = data.getInt("unattending");
                            int tentative = data.getInt("tentative");
                            int noResponse = data.getInt("unfeedback");
                            summaries = new String[4];
                            summaries[0] = String.format(app.getApplicationContext().getResources().getString(R.string.str_notice_join), accept + "");
                            summaries[1] = String.format(app.getApplicationContext().getResources().getString(R.string.str_notice_refuse), decline + "");
                            summaries[2] = String.format(app.getApplicationContext().getResources().getString(R.string.str_notice_provisional), tentative + "");
                            summaries[3] = String.format(app.getApplicationContext().getResources().getString(R.string.str_notice_ignore), noResponse + "");

                            view.setTabTitles(summaries);
                        }

                    } else {
                        // When success is false the server msg is shown. A request failure shows
                        // nothing and leaves the titles as they were.
                        CommonUtils.showToast(app.getApplicationContext(), object.getString("msg"));
                    }


                } catch (JSONException e) {
                    // An absent key throws JSONException before setTabTitles, so the view keeps
                    // its earlier titles.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String payload) {

            }
        });
    }
}
