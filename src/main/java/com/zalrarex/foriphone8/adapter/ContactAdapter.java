/*
 * Lists contacts by name and number in the theme's colors and filters them by a search string.
 * arrContact is the very list passed to the ArrayAdapter constructor and is what gets shown.
 * arrFilter is a full copy taken at construction. filterContact rebuilds arrContact in place from
 * that copy and then calls notifyDataSetChanged.
 */
package com.zalrarex.foriphone8.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.controler.ThemeControler;
import com.zalrarex.foriphone8.customview.font.TextIOSSemiBold;
import com.zalrarex.foriphone8.model.ItemContact;

import java.util.ArrayList;
import java.util.Locale;

public class ContactAdapter extends ArrayAdapter<ItemContact> {

    private LayoutInflater layoutInflater;
    /**
     * The caller's list itself, so the clear and add calls in filterContact also change the
     * caller's list.
     */
    private ArrayList<ItemContact> arrContact;
    /**
     * Holds only the contacts present at construction, and every filter refills arrContact from
     * this copy.
     */
    private ArrayList<ItemContact> arrFilter;

    private int colorName, colorPhone;

    public ContactAdapter(Context context, int resource, ArrayList<ItemContact> objects) {
        super(context, resource, objects);
        layoutInflater = LayoutInflater.from(context);
        arrContact = objects;

        arrFilter = new ArrayList<>(objects);
        colorName = ThemeControler.getInstance().getColorTitleSms();
        colorPhone = ThemeControler.getInstance().getColorContentSms();
    }

    /**
     * Positions refer to the currently filtered list.
     */
    @Override
    public ItemContact getItem(int position) {
        return arrContact.get(position);
    }

    @Override
    public int getCount() {
        return arrContact.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        ItemContact item = getItem(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_contact, parent, false);

            viewHolder.tvName = convertView.findViewById(R.id.tvItemContact);
            viewHolder.tvName.setTextColor(colorName);

            viewHolder.tvNumber = convertView.findViewById(R.id.tvItemNumber);
            viewHolder.tvNumber.setTextColor(colorPhone);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvName.setText(item.getName());
        viewHolder.tvNumber.setText(item.getNumber());

        return convertView;
    }

    /**
     * Keeps contacts whose number or name contains the value, ignoring case, so "an" keeps both
     * "Joan" and "Andy". An empty value restores the full list.
     */
    public void filterContact(String value) {
        arrContact.clear();
        if (value.isEmpty()) {
            arrContact.addAll(arrFilter);
        } else {
            for (ItemContact contact : arrFilter) {
                if (contact.getNumber().toLowerCase(Locale.getDefault()).contains(value.toLowerCase()) ||
                        contact.getName().toLowerCase(Locale.getDefault()).contains(value.toLowerCase())) {

                    arrContact.add(contact);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live full-contact list, not a copy.
     */
    public ArrayList<ItemContact> getArrFilter() {
        return arrFilter;
    }

    class ViewHolder {
        TextIOSSemiBold tvName;
        TextView tvNumber;
    }
}
