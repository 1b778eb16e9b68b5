/*
 * Binds a list of Contact objects to phone-contact rows with section headers keyed by the pinyin
 * initial of each name. getSortLetter maps a name to an uppercase letter A–Z or to "#".
 * getSectionForPosition, getPositionForSection and getView all derive sections from it, so a
 * header appears on the first row of each letter and the list must already be grouped that way.
 * Rows show the name, its last two characters as avatar text, and the email field as the number.
 * The select icon follows the starred, online and checked rules of ContactAdapter's selection
 * mode, without its verified and empty-group cases.
 */
package com.pelderex.webrtcclient.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.AvatarUtils;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.sortlistview.CharacterParser;
import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.ArrayList;

public class PhoneContactAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    /**
     * Both constructors point contacts and allContacts at the caller's list object, not a copy.
     */
    private ArrayList<Contact> contacts = new ArrayList<>();
    private ArrayList<Contact> allContacts = new ArrayList<>();
    private boolean showSelect;
    private boolean selectAll;
    private boolean multiSelect;

    /**
     * showSelect stays false with this constructor, so the rows never show the select icon.
     */
    public PhoneContactAdapter(Context context, ArrayList<Contact> contacts, boolean selectAll) {
        this.context = context;
        this.contacts = contacts;
        this.allContacts = contacts;
        this.selectAll = selectAll;
    }

    public PhoneContactAdapter(Context context, ArrayList<Contact> contacts, boolean showSelect, boolean selectAll, boolean multiSelect) {
        this.context = context;
        this.contacts = contacts;
        this.allContacts = contacts;
        this.showSelect = showSelect;
        this.selectAll = selectAll;
        this.multiSelect = multiSelect;
    }

    /**
     * Converts the name with CharacterParser.toPinyin and keeps its first character, upper-cased.
     * Only A–Z is returned; any other first character, or an empty result, gives "#". So a name
     * whose pinyin begins with a digit lands under "#".
     */
    private String getSortLetter(String sortStr) {
        CharacterParser characterParser = CharacterParser.getInstance();
        String pinyin = characterParser.toPinyin(sortStr);
        if (pinyin.length() > 0) {
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                return sortString;
            } else {
                return "#";
            }
        }
        return "#";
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
        return position;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Recomputes the sort letter of every row on each call and returns the first row whose
        // letter code matches, or -1. For example, the section code of "#" is 35.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = contacts.get(i).getName();
            String sortLetter = getSortLetter(sortStr);
            char firstChar = sortLetter.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        String sortLetter = getSortLetter(contacts.get(position).getName());
        // Returns the letter's character code, for example "B" gives 66.
        return sortLetter.charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Contact contact = contacts.get(position);
        PhoneViewHolder phoneViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_phone_contact, null);
            phoneViewHolder = new PhoneViewHolder(convertView);
            convertView.setTag(phoneViewHolder);
        } else {
            phoneViewHolder = (PhoneViewHolder) convertView.getTag();
        }

        // Shows the header only on the first row of its letter, with the letter itself as text.
        // Names sorted as "Adam", "Anna", "Bo" give headers on rows 0 and 2.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            phoneViewHolder.firstLetterText.setVisibility(View.VISIBLE);
            phoneViewHolder.firstLetterText.setText(getSortLetter(contact.getName()));
        } else {
            phoneViewHolder.firstLetterText.setVisibility(View.GONE);
        }

        // Passing "" gives every phone row the same background from AvatarUtils.
        phoneViewHolder.photoText.setBackgroundResource(AvatarUtils.getBackgroundRes(""));
        String nameStr = contacts.get(position).getName();
        // Keeps the last two characters of the name, and shorter names whole, as in
        // ContactAdapter.
        if (nameStr.length() >= 2) {
            nameStr = nameStr.substring(nameStr.length() - 2);
        }

        phoneViewHolder.photoText.setText(nameStr);
        phoneViewHolder.nameText.setText(contacts.get(position).getName());
        phoneViewHolder.numberText.setText(contacts.get(position).getEmail());

        if (!showSelect) {
            phoneViewHolder.selectImage.setVisibility(View.GONE);
        } else {
            phoneViewHolder.selectImage.setVisibility(View.VISIBLE);
            // In select-all mode the icon follows starred. Otherwise, online contacts get the grey
            // pressed icon, and all others show their checked state.
            if (selectAll) {
                if (!contact.isStarred()) {
                    phoneViewHolder.selectImage.setImageResource(R.drawable.icon_butto_nor);
                } else {
                    phoneViewHolder.selectImage.setImageResource(R.drawable.icon_butto_pre);
                }
            } else {
                if (contact.isOnline()) {
                    phoneViewHolder.selectImage.setImageResource(R.drawable.icon_butto_pre_grey);
                } else {
                    if (!contact.isChecked()) {
                        phoneViewHolder.selectImage.setImageResource(R.drawable.icon_butto_nor);
                    } else {
                        phoneViewHolder.selectImage.setImageResource(R.drawable.icon_butto_pre);
                    }
                }
            }
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // A row is disabled when CommonUtils.isEmpty reports its groups string empty. Unlike
        // ContactAdapter, this adapter does not treat "[]" as empty.
        if (CommonUtils.isEmpty(contacts.get(position).getGroups())) {
            return false;
        }
        return super.isEnabled(position);
    }

    /**
     * Caches the row's child views and is kept in the row's tag.
     */
    static final class PhoneViewHolder {
        TextView firstLetterText;
        TextView photoText;
        ImageView photoImage;
        TextView nameText;
        TextView numberText;
        ImageView selectImage;

        public PhoneViewHolder(View view) {
            firstLetterText = (TextView) view.findViewById(R.id.first_letter_text);
            photoText = (TextView) view.findViewById(R.id.phone_photo_tv);
            photoImage = (ImageView) view.findViewById(R.id.phone_photo_img);
            nameText = (TextView) view.findViewById(R.id.phnoe_name_text);
            numberText = (TextView) view.findViewById(R.id.phone_number_text);
            selectImage = (ImageView) view.findViewById(R.id.phone_select_image);
        }
    }

}
