/*
 * Shows the caller's ChatMessage list in a list view, inflating item_chat_message from the given
 * context and reusing convertView. The list is held by reference, so new messages appear only
 * after the owner adds them and calls notifyDataSetChanged.
 */
package com.pelderex.webrtcclient.conference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.conference.ChatMessage;

import java.util.ArrayList;

/**
 * Chat messages, one row each: the sender, then the text.
 */
public class MessageAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<ChatMessage> messages;

    public MessageAdapter(Context context, ArrayList<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and are not stable across inserts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_message, parent, false);
        }
        // Both text views are rewritten for every row, so a reused view never shows the previous
        // message.
        ChatMessage message = messages.get(position);
        ((TextView) convertView.findViewById(R.id.message_sender_text)).setText(message.getSender());
        ((TextView) convertView.findViewById(R.id.message_content_text)).setText(message.getContent());
        return convertView;
    }
}
