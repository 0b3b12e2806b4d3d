/*
 * Shows contacts as rows with a name, a number with its spaces removed, a check state and a letter
 * header, and answers letter lookups through SectionIndexer. A section here is the character code
 * of the first character of a contact's sort string. The header and divider appear only on the
 * first row that carries that code. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.ralvarix.jilocker.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.data.JiContactData;

import java.util.List;

public class JiContactAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    private List<JiContactData> contacts;

    public JiContactAdapter(Context context, List<JiContactData> contacts) {
        this.context = context;
        // The list is held by reference and read live by every method, so it must not be null.
        this.contacts = contacts;
    }

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_contact,
                    parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.id_item_name);
            holder.number = (TextView) convertView.findViewById(R.id.id_item_number);
            holder.profile = (TextView) convertView.findViewById(R.id.id_item_single_profile);
            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.id_item_radiobtn);
            holder.letter = (TextView) convertView.findViewById(R.id.id_item_first_letter);
            holder.divider = convertView.findViewById(R.id.id_item_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int section = getSectionForPosition(position);

        // The header shows only where this row is the first index for its letter; in a list
        // grouped by letter, that is the top of each group.
        if (position == getPositionForSection(section)) {
            holder.letter.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.letter.setText(contacts.get(position).getSortLetters());
        } else {
            holder.letter.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        }

        holder.name.setText(contacts.get(position).getName());
        String number = contacts.get(position).getNumber();

        if (!TextUtils.isEmpty(number)) {
            // Removes every space, so "12 34" becomes "1234"; an empty or null number blanks the
            // field so a recycled row does not keep an old value.
            number = number.replaceAll(" ", "");
            holder.number.setText(number);
        } else {
            holder.number.setText("");
        }

        holder.radioBtn.setButtonDrawable(R.drawable.radio_btn_bg);
        holder.radioBtn.setChecked(contacts.get(position).isChecked());
        holder.profile.setText("+2");
        // The profile tag shows only on checked rows; INVISIBLE keeps its space, so the row layout
        // does not shift.
        holder.profile.setVisibility(contacts.get(position).isChecked()
                ? View.VISIBLE
                : View.INVISIBLE);
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan from the top of the list; returns -1 when no contact's first sort character
        // has that code.
        for (int index = 0; index < getCount(); index++) {
            char firstChar = contacts.get(index).getSortLetters().charAt(0);

            // The int is compared with the char's code, so section 65 matches a sort string
            // starting with 'A'.
            if (firstChar == sectionIndex) {
                return index;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Each contact needs a non-empty sort string, because charAt(0) is read without a check.
        return contacts.get(position).getSortLetters().charAt(0);
    }

    private final class ViewHolder {
        TextView name;
        TextView number;
        TextView profile;
        RadioButton radioBtn;
        TextView letter;
        View divider;
    }
}
