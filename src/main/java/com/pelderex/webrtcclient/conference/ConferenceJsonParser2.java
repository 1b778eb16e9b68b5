/*
 * Copies conference fields from a server JSON object onto a Conference2 and turns the numeric
 * codes into the model's enums. It also maps a content type back to a localized label.
 * parseConference starts from a fresh object, while fillConference updates one the caller already
 * holds. Both go through populateConference, so any key missing from the JSON leaves the target's
 * current value in place. getContentTypeName goes the other way from the contentType decoding and
 * needs an Android Context to look up the string.
 */
package com.pelderex.webrtcclient.conference;

import android.content.Context;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.model.Conference2;

import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceJsonParser2 {
    // parse a whole conference from json
    public static Conference2 parseConference(JSONObject jsonObject){
        // A new Conference2 keeps its constructor defaults for every key the JSON lacks.
        Conference2 newConference = new Conference2();
        return populateConference(jsonObject,newConference);
    }

    public static Conference2 fillConference(JSONObject jsonobject,Conference2 conference){
        // Changes and returns the very object passed in, so callers can refresh a conference they
        // already display. A null conference throws NullPointerException as soon as any present
        // key is applied, because only JSONException is caught.
        return populateConference(jsonobject,conference);
    }

    public static String getContentTypeName(Context context,Conference2.ContentType contentType){
        // The chained ternaries pick a string resource. Other, null and any value not listed all
        // fall through to str_live_type_other.
        int rid = contentType == Conference2.ContentType.Conference ? R.string.str_live_type_conf :
                contentType == Conference2.ContentType.Training ? R.string.str_live_type_training :
                        contentType == Conference2.ContentType.Lecture ? R.string.str_live_type_lecture :
                                contentType == Conference2.ContentType.Release ? R.string.str_live_type_release :
                                        contentType == Conference2.ContentType.BBS ? R.string.str_live_type_bbs :
                                                R.string.str_live_type_other;


        return context.getString(rid);
    }

    private static Conference2 populateConference(JSONObject jsonObject , Conference2 tempConference){
        // Each key is optional and handled on its own behind CommonUtils.hasKey. If a getter
        // throws JSONException, the single catch ends parsing at that key. Fields handled before
        // it stay set and later ones are skipped. The partly filled object is still returned, so
        // the result is never null.
        try {
            if (CommonUtils.hasKey(jsonObject,"id")){
                tempConference.setId(jsonObject.getString("id"));
            }

            if (CommonUtils.hasKey(jsonObject,"createDatetime")){
                tempConference.setCreateDatetime( jsonObject.getString("createDatetime"));
            }

            if (CommonUtils.hasKey(jsonObject,"modifyDatetime")){
                tempConference.setModifyDatetime(jsonObject.getString("modifyDatetime"));
            }

            if (CommonUtils.hasKey(jsonObject,"conferenceId")){
                tempConference.setConferenceId(jsonObject.getString("conferenceId"));
            }

            if (CommonUtils.hasKey(jsonObject,"imgUrl")){
                tempConference.setImgUrl(jsonObject.getString("imgUrl"));
            }

            if (CommonUtils.hasKey(jsonObject,"password")){
                tempConference.setPassword( jsonObject.getString("password"));
            }

            if(CommonUtils.hasKey(jsonObject,"rtmpSDUrl")){
                tempConference.setRtmpSDUrl(jsonObject.getString("rtmpSDUrl"));
            }

            if(CommonUtils.hasKey(jsonObject,"hlsSDUrl")){
                tempConference.setHlsSDUrl(jsonObject.getString("hlsSDUrl"));
            }

            if(CommonUtils.hasKey(jsonObject,"rtmpHDUrl")){
                tempConference.setRtmpHDUrl(jsonObject.getString("rtmpHDUrl"));
            }

            if(CommonUtils.hasKey(jsonObject,"hlsHDUrl")){
                tempConference.setHlsHDUrl(jsonObject.getString("hlsHDUrl"));
            }

            if (CommonUtils.hasKey(jsonObject,"introduce")){
                tempConference.setIntroduce(jsonObject.getString("introduce"));
            }

            if (CommonUtils.hasKey(jsonObject,"introduceImgs")){
                // introduceImgs arrives as one semicolon-separated string. Items are appended to
                // the existing list rather than replacing it, so filling the same object twice
                // repeats them. For example "a.jpg;b.jpg" adds two entries. "a.jpg;" adds one,
                // because split drops trailing empty strings. "" adds a single empty string.
                String imgUrl = jsonObject.getString("introduceImgs");

                String[] images = imgUrl.split(";");
                for(int i = 0; i < images.length; i++){
                    tempConference.getIntroduceImgs().add(images[i]);
                }

            }

            if (CommonUtils.hasKey(jsonObject,"contentType")){
                // Server codes 1 to 6 map to the content types in the order listed. Any other
                // number leaves the previous content type unchanged.
                switch (jsonObject.getInt("contentType")){
                    case 1:
                        tempConference.setContentType(Conference2.ContentType.Conference);
                        break;
                    case 2:
                        tempConference.setContentType(Conference2.ContentType.Training);
                        break;
                    case 3:
                        tempConference.setContentType(Conference2.ContentType.Lecture);
                        break;
                    case 4:
                        tempConference.setContentType(Conference2.ContentType.Release);
                        break;
                    case 5:
                        tempConference.setContentType(Conference2.ContentType.BBS);
                        break;
                    case 6:
                        tempConference.setContentType(Conference2.ContentType.Other);
                        break;
                    default:
                        break;
                }
            }

            if (CommonUtils.hasKey(jsonObject,"payType")){
                // 0 means free and 1 means paid; any other code keeps the current pay type.
                switch (jsonObject.getInt("payType")){
                    case 0:
                        tempConference.setPayType(Conference2.PayType.Free);
                        break;
                    case 1:
                        tempConference.setPayType(Conference2.PayType.Pay);
                        break;
                    default:
                        break;

                }
            }

            if (CommonUtils.hasKey(jsonObject,"lookBack")){
                tempConference.setLookBack(jsonObject.getBoolean("lookBack"));
            }

            if (CommonUtils.hasKey(jsonObject,"url")){
                tempConference.setUrl(jsonObject.getString("url"));
            }

            if (CommonUtils.hasKey(jsonObject,"title")){
                tempConference.setTitle(jsonObject.getString("title"));
            }

            if (CommonUtils.hasKey(jsonObject, "startTime")) {
                // Start and end times are stored as the raw longs the server sends, with no unit
                // conversion.
                tempConference.setStartTime(jsonObject.getLong("startTime"));
            }

            if (CommonUtils.hasKey(jsonObject, "endTime")) {
                tempConference.setEndTime(jsonObject.getLong("endTime"));
            }

            if (CommonUtils.hasKey(jsonObject, "liveStatus")) {
                // This uses the enum from the older Conference model: 0 not started, 1 living, 2
                // paused, 3 ended, 4 deleted. Unknown codes keep the current status.
                int st = jsonObject.getInt("liveStatus");
                switch (st) {
                    case 0:
                        tempConference.setLiveStatus(Conference.ConferenceLiveStatus.Live_UnStart);
                        break;
                    case 1:
                        tempConference.setLiveStatus(Conference.ConferenceLiveStatus.Living);
                        break;
                    case 2:
                        tempConference.setLiveStatus(Conference.ConferenceLiveStatus.Live_Pause);
                        break;
                    case 3:
                        tempConference.setLiveStatus(Conference.ConferenceLiveStatus.Live_End);
                        break;
                    case 4:
                        tempConference.setLiveStatus(Conference.ConferenceLiveStatus.Live_Deleted);
                        break;
                    default:
                        break;
                }
            }

        } catch (JSONException e){
            // Only a stack trace is printed, so callers get no signal that parsing stopped early.
            e.printStackTrace();
        }

        return tempConference;
    }


}
