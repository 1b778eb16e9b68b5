/*
 * Binds a list of DocumentItem to rows, recycling row views and rebinding every field on each
 * getView so a reused row never keeps the previous item's state. The keyword and select mode are
 * shared by all rows and read at bind time. Setting them does not redraw, so notifyDataSetChanged
 * must follow. Tapping a check box only reports the item to the listener; toggling the selection
 * and redrawing are left to the listener.
 */
package com.pelderex.webrtcclient.document.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.document.model.DocumentItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Rows of documents: name (with the keyword marked), size and date or who shared it, a dot on
 * unread shared ones, and in select mode a check box for documents and videos.
 */
public class DocumentSearchAdapter extends BaseAdapter {

    /** The row's check box was tapped. */
    public interface OnItemActionListener {
        void onAction(DocumentItem documentItem);
    }

    private final Context context;
    private final ArrayList<DocumentItem> items;
    private boolean selectMode;
    /**
     * Starts empty so markKeyword leaves names unmarked until a keyword is set.
     */
    private String keyword = "";
    private OnItemActionListener listener;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public DocumentSearchAdapter(Context context, ArrayList<DocumentItem> items, boolean selectMode) {
        this.context = context;
        // The list is kept by reference, not copied, so changes the caller makes appear after the
        // next notifyDataSetChanged.
        this.items = items;
        this.selectMode = selectMode;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DocumentItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_document, parent, false);
        final DocumentItem item = items.get(position);

        ((ImageView) view.findViewById(R.id.document_type_image))
                .setImageResource(item.isVideo() ? R.drawable.doc_type_video : R.drawable.doc_type_file);
        ((TextView) view.findViewById(R.id.document_name_text)).setText(markKeyword(item.getFileName()));
        // Shared items show who shared them, others their size. Both are followed by two spaces
        // and the creation time in milliseconds, printed as yyyy-MM-dd HH:mm in the default time
        // zone.
        String info = item.getCategory() == DocumentItem.CATEGORY_SHARE
                ? context.getString(R.string.str_doc_shared_by, item.getSharer())
                : Formatter.formatShortFileSize(context, item.getSize());
        ((TextView) view.findViewById(R.id.document_info_text))
                .setText(info + "  " + dateFormat.format(new Date(item.getCreateTime())));
        view.findViewById(R.id.document_unread_view).setVisibility(item.isRead() ? View.GONE : View.VISIBLE);

        ImageView check = view.findViewById(R.id.document_check_image);
        // Shared items never get a check box, even in select mode, so they cannot be picked from
        // this list.
        check.setVisibility(selectMode && item.getCategory() != DocumentItem.CATEGORY_SHARE ? View.VISIBLE : View.GONE);
        check.setSelected(item.isSelected());
        // Set on every bind so the listener captures the item now at this position, not the one
        // the recycled row showed before.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(item);
                }
            }
        });
        return view;
    }

    private CharSequence markKeyword(String name) {
        // Matches case-insensitively and marks only the first hit: the name Report.pdf with
        // keyword rep gives start 0, so characters 0 to 3 are coloured.
        int start = keyword.isEmpty() ? -1 : name.toLowerCase().indexOf(keyword.toLowerCase());
        if (start < 0) {
            return name;
        }
        SpannableString text = new SpannableString(name);
        text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_doc_keyword)),
                start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
