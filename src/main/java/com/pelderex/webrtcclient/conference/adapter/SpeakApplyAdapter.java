/*
 * Binds Applicant rows from the caller's list and uses the status string to decide which of two
 * widgets a row shows. Status "undo", in any case, makes the row pending: the check image is shown
 * with the applicant's checked flag and the status text is hidden. Any other status hides the
 * image and shows a status text.
 */
package com.pelderex.webrtcclient.conference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.conference.Applicant;

import java.util.ArrayList;

/**
 * The requests to speak in the meeting-control screen: a pending one can be ticked, an answered
 * one shows its status.
 */
public class SpeakApplyAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Applicant> applicants;

    public SpeakApplyAdapter(Context context, ArrayList<Applicant> applicants) {
        this.context = context;
        this.applicants = applicants;
    }

    @Override
    public int getCount() {
        return applicants.size();
    }

    @Override
    public Object getItem(int position) {
        return applicants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_speak_apply, parent, false);
        }
        Applicant applicant = applicants.get(position);
        ((TextView) convertView.findViewById(R.id.apply_name_text)).setText(applicant.getParticipantName());
        ImageView checkImage = convertView.findViewById(R.id.apply_check_image);
        TextView statusText = convertView.findViewById(R.id.apply_status_text);
        boolean pending = "undo".equalsIgnoreCase(applicant.getStatus());
        checkImage.setVisibility(pending ? View.VISIBLE : View.GONE);
        // Set on every bind, hidden rows included, so a recycled view never carries another
        // applicant's checked state.
        checkImage.setImageResource(applicant.isChecked() ? R.drawable.icon_butto_pre : R.drawable.icon_butto_nor);
        statusText.setVisibility(pending ? View.GONE : View.VISIBLE);
        // Matching ignores case, and a null status does not throw. "ACCEPTED" shows the accepted
        // text and "refused" the refused text. Anything else, pending rows included, gets the
        // timed-out text, which stays hidden for pending rows.
        if ("accepted".equalsIgnoreCase(applicant.getStatus())) {
            statusText.setText(R.string.str_apply_accepted);
        } else if ("refused".equalsIgnoreCase(applicant.getStatus())) {
            statusText.setText(R.string.str_apply_refused);
        } else {
            statusText.setText(R.string.str_apply_timed_out);
        }
        return convertView;
    }
}
