/*
 * Reads the record file from the intent, shows its file name as the title, and streams its
 * download URL in a VideoView with the standard media controls. A playback error is reported with
 * a toast.
 */
package com.pelderex.webrtcclient.conference;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.conference.model.ConferenceRecordFile;

/**
 * Plays a meeting's recorded video (RECORD_FILE, a ConferenceRecordFile) from its download address.
 */
public class RecordVideoPlayActivity extends CCIBaseActivity {
    /**
     * The caller must put the record under exactly this key, whose value is a fixed string.
     */
    public static final String RECORD_FILE = "RECORDVIDEOBEAN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video_play);

        ConferenceRecordFile record = (ConferenceRecordFile) getIntent().getSerializableExtra(RECORD_FILE);
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_text)).setText(record.getFileName());

        VideoView video = findViewById(R.id.record_video_view);
        video.setMediaController(new MediaController(this));
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                CommonUtils.showToast(RecordVideoPlayActivity.this, getString(R.string.str_doc_video_error));
                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own and the toast is the only message.
                return true;
            }
        });
        video.setVideoURI(Uri.parse(record.getDownloadUrl()));
        // This is called before the video is prepared; VideoView holds the request and begins
        // playback once preparing finishes.
        video.start();
    }
}
