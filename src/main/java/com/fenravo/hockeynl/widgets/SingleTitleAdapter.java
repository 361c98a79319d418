/*
 * Shows each map in a list as a row whose single text view holds the value under the "name" key,
 * converted with toString. getView inflates the given layout anew for each position and reads the
 * caller's list directly, so every map needs a non-null "name".
 */
package com.fenravo.hockeynl.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenravo.hockeynl.R;

import java.util.List;
import java.util.Map;

/**
 * Simple Adapter
 */
public class SingleTitleAdapter extends ArrayAdapter<Map<String, ?>> {

    /**
     * Layout resource inflated for each row; it must contain a TextView with id name.
     */
    private int resId = 0;
    private LayoutInflater inflater;
    private List<Map<String, ?>> listitem;

    public SingleTitleAdapter(final Context context, final int resId,
            final List<Map<String, ?>> dataList) {
        super(context, 0, dataList);

        this.resId = resId;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listitem = dataList;
    }

    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {

        TextView name;

        // then inflate a prebuilt view from layout
        final View view = this.inflater.inflate(this.resId, parent, false);
        try {
            name = (TextView) view.findViewById(R.id.name);
        } catch (final ClassCastException e) {
            throw e;
        }
        // An out-of-range position throws, and a missing "name" key gives a NullPointerException
        // on toString.
        final Map<String, ?> item = this.listitem.get(position);
        name.setText(item.get("name").toString());

        return view;
    }
}
