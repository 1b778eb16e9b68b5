/*
 * Builds the rows of the applicant popup from a list of Applicant that the caller owns. isEnabled
 * decides whether a row still awaits an answer. Agree and refuse clicks go straight to the two
 * listeners, which can read the row's position from the clicked view's tag to find the applicant.
 */
package com.pelderex.webrtcclient.conference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.conference.Applicant;

import java.util.ArrayList;

/**
 * The requests to speak in the video screen's applicant popup. A pending request has agree and
 * refuse buttons, each tagged with the row's position; an answered one shows its status.
 */
public class ApplicantAdapter extends BaseAdapter {

    /**
     * Receives the clicked agree view, whose tag holds the row position as an Integer.
     */
    public interface AgreeListener {
        void agreeClick(View view);
    }

    public interface RefuseListener {
        void disagreeClick(View view);
    }

    private final Context context;
    private final ArrayList<Applicant> applicants;
    private final AgreeListener agreeListener;
    private final RefuseListener refuseListener;

    public ApplicantAdapter(Context context, ArrayList<Applicant> applicants, AgreeListener agreeListener,
                            RefuseListener refuseListener) {
        this.context = context;
        this.applicants = applicants;
        this.agreeListener = agreeListener;
        this.refuseListener = refuseListener;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_applicant, parent, false);
        }
        Applicant applicant = applicants.get(position);
        ((TextView) convertView.findViewById(R.id.applicant_name_text)).setText(applicant.getParticipantName());
        TextView statusText = convertView.findViewById(R.id.applicant_status_text);
        TextView agreeText = convertView.findViewById(R.id.applicant_agree_text);
        TextView refuseText = convertView.findViewById(R.id.applicant_refuse_text);
        // Tags and click listeners are set again on every call because rows are recycled;
        // otherwise a reused row would report the position of the row it showed before.
        agreeText.setTag(position);
        refuseText.setTag(position);
        agreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeListener.agreeClick(v);
            }
        });
        refuseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refuseListener.disagreeClick(v);
            }
        });
        // An enabled applicant shows the two buttons and hides the status, while a disabled one
        // shows only the status text.
        boolean pending = applicant.isEnabled();
        agreeText.setVisibility(pending ? View.VISIBLE : View.GONE);
        refuseText.setVisibility(pending ? View.VISIBLE : View.GONE);
        statusText.setVisibility(pending ? View.GONE : View.VISIBLE);
        statusText.setText(statusText(applicant.getStatus()));
        return convertView;
    }

    /**
     * Case is ignored, so "ACCEPTED" and "accepted" both map to the accepted text. Any other
     * value, null included, is shown as timed out.
     */
    private String statusText(String status) {
        if ("accepted".equalsIgnoreCase(status)) {
            return context.getString(R.string.str_apply_accepted);
        } else if ("refused".equalsIgnoreCase(status)) {
            return context.getString(R.string.str_apply_refused);
        }
        return context.getString(R.string.str_apply_timed_out);
    }
}
