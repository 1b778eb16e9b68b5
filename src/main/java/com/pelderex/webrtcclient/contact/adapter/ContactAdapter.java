/*
 * Binds a list of Contact objects to contact rows, either in a selection mode that draws a select
 * icon for each row or in a call mode that offers voice and video call buttons. getView reuses
 * recycled rows through a ViewHolder kept in the row's tag. It sets the icons from the constructor
 * flags and the contact's state, and it attaches fresh click listeners on every bind. Section
 * headers come from the upper-cased first character of each contact's department, through
 * getSectionForPosition and getPositionForSection, so the list must already be grouped by that
 * character. The call buttons ask PermissionActivity for camera and audio access before starting
 * CallActivity. isEnabled turns off rows for online contacts and, when disableEmptyGroups is set,
 * for contacts without groups.
 */
package com.pelderex.webrtcclient.contact.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.logging.core.Logger;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.PermissionActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.AvatarUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.PermissionConstants;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.conference.view.CallActivity;
import com.pelderex.webrtcclient.p2pcall.CallParams;

import java.util.ArrayList;

/**
 * Section values are character codes, not indexes into a section array: getSectionForPosition
 * returns the code of a row's first department character, and getPositionForSection scans for the
 * first row with that code.
 */
public class ContactAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    /**
     * Held by reference. getCount treats null as an empty list, but getItem, getView and isEnabled
     * index it directly, so they need a non-null list.
     */
    private ArrayList<Contact> contacts = null;
    /**
     * True gives selection mode, which shows the select icon and hides the office-phone, voice and
     * video icons.
     */
    private boolean showSelect = false;
    private boolean selectAll = false;
    /**
     * Outside selection mode, true shows the voice and video buttons on every row.
     */
    private boolean callIconsEnabled = false;
    private boolean hideSectionLetters = false;
    /**
     * When set, a contact whose groups string is empty or "[]" gets a grey background behind its
     * select icon in select-all mode, and isEnabled disables its row.
     */
    private boolean disableEmptyGroups = false;

    /**
     * hideSectionLetters and disableEmptyGroups stay false with this constructor.
     */
    public ContactAdapter(Context context, ArrayList<Contact> contacts, boolean showSelect, boolean selectAll, boolean callIconsEnabled) {
        this.context = context;
        this.contacts = contacts;
        this.showSelect = showSelect;
        this.selectAll = selectAll;
        this.callIconsEnabled = callIconsEnabled;
    }

    public ContactAdapter(Context context, ArrayList<Contact> contacts, boolean showSelect, boolean selectAll, boolean callIconsEnabled, boolean hideSectionLetters) {
        this.context = context;
        this.contacts = contacts;
        this.showSelect = showSelect;
        this.selectAll = selectAll;
        this.callIconsEnabled = callIconsEnabled;
        this.hideSectionLetters = hideSectionLetters;
    }

    /**
     * Full constructor. The shorter ones leave the trailing flags at false.
     */
    public ContactAdapter(Context context, ArrayList<Contact> contacts, boolean showSelect, boolean selectAll, boolean callIconsEnabled, boolean hideSectionLetters, boolean disableEmptyGroups) {
        this.context = context;
        this.contacts = contacts;
        this.showSelect = showSelect;
        this.selectAll = selectAll;
        this.callIconsEnabled = callIconsEnabled;
        this.hideSectionLetters = hideSectionLetters;
        this.disableEmptyGroups = disableEmptyGroups;
    }

    /**
     * The title is also the number passed to CommonUtils.callPhone when the call button is
     * pressed. getView passes the contact's email value here, and Cancel only dismisses the
     * dialog.
     */
    private void showCallDialog(final String title) {
        new AlertDialog.Builder(context).setTitle(title).setPositiveButton(R.string.str_call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                CommonUtils.callPhone(title, context);
            }
        }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    @Override
    public int getCount() {
        if (contacts != null) {
            return contacts.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow a contact when the list changes.
        return position;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan that returns the first row whose upper-cased department starts with the
        // given code, or -1. For example, with departments "a", "A", "b", the code 65 gives 0 and
        // 66 gives 2. getView calls this once per bound row.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = contacts.get(i).getDepartment();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the upper-cased first character of department as an int, e.g. "dev" gives 68.
        return contacts.get(position).getDepartment().toUpperCase().charAt(0);
    }

    @Override
    public Object[] getSections() {
        // No section objects are supplied. getView uses the numeric sections only to decide where
        // headers go.
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Contact contact = contacts.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with a null parent drops the layout_* attributes of the item layout's
            // root.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_personal_contact, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (showSelect) {
            viewHolder.selectImage.setVisibility(View.VISIBLE);
            viewHolder.companyPhoneImage.setVisibility(View.GONE);
            viewHolder.voiceCallImage.setVisibility(View.GONE);
            viewHolder.videoCallImage.setVisibility(View.GONE);
            // Clears the grey background that the empty-groups case below sets, because a recycled
            // row may still carry it.
            viewHolder.selectImage.setBackground(null);
            // Select-all mode draws from starred: a starred contact gets the pressed icon. An
            // unstarred contact without groups gets the normal icon on grey when
            // disableEmptyGroups is set.
            if (selectAll) {
                if (!contact.isStarred()) {
                    if (disableEmptyGroups && (CommonUtils.isEmpty(contact.getGroups()) || "[]".equals(contact.getGroups()))) {
                        // disable empty groups
                        viewHolder.selectImage.setImageResource(R.drawable.icon_butto_nor);
                        viewHolder.selectImage.setBackgroundResource(R.drawable.rounded_button_gray);
                    } else {
                        viewHolder.selectImage.setImageResource(R.drawable.icon_butto_nor);
                    }
                } else {
                    viewHolder.selectImage.setImageResource(R.drawable.icon_butto_pre);
                }
            } else {
                // Otherwise, online or verified contacts get the grey pressed icon whatever their
                // checked state, and all others show their checked state.
                if (contact.isOnline() || contact.isVerified()) {
                    viewHolder.selectImage.setImageResource(R.drawable.icon_butto_pre_grey);
                } else {
                    if (!contact.isChecked()) {
                        viewHolder.selectImage.setImageResource(R.drawable.icon_butto_nor);
                    } else {
                        viewHolder.selectImage.setImageResource(R.drawable.icon_butto_pre);
                    }
                }
            }
        } else if (!showSelect) {
            viewHolder.selectImage.setVisibility(View.GONE);
            // A sortKey equal to "0", ignoring case, shows the call buttons even when
            // callIconsEnabled is false.
            if ("0".equalsIgnoreCase(contact.getSortKey()) || callIconsEnabled) {
                viewHolder.voiceCallImage.setVisibility(View.VISIBLE);
                viewHolder.videoCallImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.voiceCallImage.setVisibility(View.GONE);
                viewHolder.videoCallImage.setVisibility(View.GONE);
            }
        }

        // Built fresh on each bind and captured by both call listeners, which are also replaced on
        // each bind, so a recycled row calls the contact now at this position. The account is
        // taken from getCity().
        final CallParams callParams = new CallParams();
        callParams.setAccount(contact.getCity());
        callParams.setAccountAddress(CommonUtils.toAccountAddress(contact.getCity()));
        callParams.setName(contact.getName());

        viewHolder.voiceCallImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //语音通话
                PermissionActivity.requestPermissions(context, context.getResources().getString(R.string.str_permission_camera_audio),
                        PermissionConstants.CAMERA_AND_AUDIO, new PermissionActivity.PermissionCallback() {
                            @Override
                            public void onGranted(String... permission) {
                                // Runs only on the granted path, because no denial callback is
                                // given. If the app is already in a call or meeting, the user sees
                                // a warning toast instead of a new call.
                                if (MyApplication.getInstance().inCall
                                        || MyApplication.getInstance().getSdk().isCallActive()) {
                                    // 当前正在会议中或者通话中，不允许再呼出
                                    CommonUtils.showToast(context, context.getResources().getString(R.string.str_call_warning));
                                } else {
                                    // The two call listeners differ only in the "calltype" extra:
                                    // "audio" here and "video" below, both with direction
                                    // "OUTCOMING".
                                    Intent intent = new Intent(context, CallActivity.class);
                                    intent.putExtra(Constants.EXTRA_CALL_PARAMS, callParams);
                                    intent.putExtra("calltype", "audio");
                                    intent.putExtra(Constants.EXTRA_CALL_DIRECTION, "OUTCOMING");
                                    context.startActivity(intent);
                                }
                            }
                        });
            }

        });
        viewHolder.videoCallImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //视频通话
                PermissionActivity.requestPermissions(context, context.getResources().getString(R.string.str_permission_camera_audio),
                        PermissionConstants.CAMERA_AND_AUDIO, new PermissionActivity.PermissionCallback() {
                            @Override
                            public void onGranted(String... permission) {
                                if (MyApplication.getInstance().inCall
                                        || MyApplication.getInstance().getSdk().isCallActive()) {
                                    // 当前正在会议中或者通话中，不允许再呼出
                                    CommonUtils.showToast(context, context.getResources().getString(R.string.str_call_warning));
                                } else {
                                    Intent intent = new Intent(context, CallActivity.class);
                                    intent.putExtra(Constants.EXTRA_CALL_PARAMS, callParams);
                                    intent.putExtra("calltype", "video");
                                    intent.putExtra(Constants.EXTRA_CALL_DIRECTION, "OUTCOMING");
                                    context.startActivity(intent);
                                }
                            }
                        });
            }
        });

        // A header shows only on the first row of its section. For example, departments "A", "A",
        // "B" give headers on rows 0 and 2. The header text is the whole department string, not
        // just its letter.
        if (!hideSectionLetters) {
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                viewHolder.firstLetterText.setVisibility(View.VISIBLE);
                viewHolder.firstLetterText.setText(contact.getDepartment());
            } else {
                viewHolder.firstLetterText.setVisibility(View.GONE);
            }
        } else {
            viewHolder.firstLetterText.setVisibility(View.GONE);
        }

        viewHolder.nameText.setText(contacts.get(position).getName());
        viewHolder.addressText.setText(contacts.get(position).getAddress());
        // The avatar background is chosen from getCity(), the same value used as the call account.
        viewHolder.photoText.setBackgroundResource(AvatarUtils.getBackgroundRes(contacts.get(position).getCity()));

        String nameStr = contacts.get(position).getName();
        // The avatar text is the name's last two characters, for example "Alexander" gives "er". A
        // shorter name is shown whole, and an empty name gives empty text.
        if (nameStr.length() >= 2) {
            nameStr = nameStr.substring(nameStr.length() - 2);
        }
        Log.d("cccc", "nameStr  " + nameStr + "   position  " + nameStr);
        viewHolder.photoText.setText(nameStr);

        String avatarUrl = contacts.get(position).getAvatarUrl();
        avatarUrl.replace(MyApplication.getInstance().getPortalServer(R.string.head_url_empty), "");

        viewHolder.photoImage.setVisibility(View.GONE);
        viewHolder.photoText.setVisibility(View.VISIBLE);
        viewHolder.photoImage.setTag(avatarUrl);
        viewHolder.photoImage.setVisibility(View.VISIBLE);
        CommonUtils.loadAvatar(avatarUrl, Constants.PICASSO_TAG, viewHolder.photoImage, viewHolder.photoText);

        Logger.tag("contactAdapter").log(nameStr + avatarUrl);

        // Rebound on every call like the call buttons, and it dials the contact's email value
        // through showCallDialog. The icon is set to GONE in selection mode.
        viewHolder.companyPhoneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //拨打办公电话
                showCallDialog(contact.getEmail());
            }
        });

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Enabled only for contacts that are not online and, when disableEmptyGroups is set, whose
        // groups string is neither empty nor "[]". Because && binds tighter than ||, the groups
        // test applies only under that flag. For example, an offline contact with groups "[]" is
        // enabled unless disableEmptyGroups is true.
        if (!contacts.get(position).isOnline()
                && (!disableEmptyGroups || !CommonUtils.isEmpty(contacts.get(position).getGroups())
                && !"[]".equals(contacts.get(position).getGroups()))) {
            return super.isEnabled(position);
        }
        return false;
    }

    /**
     * Holds a row's child views so that a recycled row skips the findViewById lookups. It lives in
     * the row's tag.
     */
    static final class ViewHolder {
        ImageView photoImage;
        TextView photoText;
        TextView nameText;
        TextView addressText;
        TextView firstLetterText;
        ImageView selectImage;
        ImageView companyPhoneImage;
        ImageView voiceCallImage;
        ImageView videoCallImage;

        public ViewHolder(View view) {
            photoImage = (ImageView) view.findViewById(R.id.contact_head_img);
            photoText = (TextView) view.findViewById(R.id.tv_user_photo);
            nameText = (TextView) view.findViewById(R.id.contact_name_text);
            addressText = (TextView) view.findViewById(R.id.contact_address_text);
            firstLetterText = (TextView) view.findViewById(R.id.first_letter_text);
            selectImage = (ImageView) view.findViewById(R.id.personal_select_image);
            companyPhoneImage = (ImageView) view.findViewById(R.id.company_phone_image);
            voiceCallImage = (ImageView) view.findViewById(R.id.voice_call_image);
            videoCallImage = (ImageView) view.findViewById(R.id.video_call_image);
        }
    }

}
