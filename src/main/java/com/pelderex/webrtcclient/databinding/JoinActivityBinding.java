/*
 * Looks up every view of the join screen once, when bind is called, and keeps each in a final
 * field so callers read views without searching again. The title bar is located first, and its own
 * views are then searched only inside it. Nothing is inflated here, so the root must already hold
 * the layout.
 */
package com.pelderex.webrtcclient.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;

/**
 * Binding of layout activity_terminal_join (written by hand as data binding would generate it):
 * one field per view with an id, the title bar as its own binding.
 */
public class JoinActivityBinding {
    public final View root;
    public final TitleBarBinding titleBar;
    public final EditText numberEdit;
    public final EditText pinEdit;
    public final ImageView showImage;
    public final Button attendButton;
    public final TextView callNoticeText;

    /** The included title bar. */
    public static class TitleBarBinding {
        public final ImageView backImage;
        public final TextView titleText;

        TitleBarBinding(View root) {
            backImage = root.findViewById(R.id.back_image);
            titleText = root.findViewById(R.id.title_text);
        }
    }

    private JoinActivityBinding(View root) {
        this.root = root;
        // Because of the nested lookup, back_image and title_text are taken from the title bar,
        // and the layout must contain title_bar for this constructor to succeed.
        titleBar = new TitleBarBinding(root.findViewById(R.id.title_bar));
        numberEdit = root.findViewById(R.id.number_edit);
        pinEdit = root.findViewById(R.id.pin_edit);
        showImage = root.findViewById(R.id.show_image);
        attendButton = root.findViewById(R.id.attend_button);
        callNoticeText = root.findViewById(R.id.call_notice_text);
    }

    public static JoinActivityBinding bind(View root) {
        return new JoinActivityBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
