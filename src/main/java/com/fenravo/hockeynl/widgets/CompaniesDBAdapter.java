package com.fenravo.hockeynl.widgets;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.fenravo.hockeynl.R;

/**
 * returns a SimpleCursorAdapter with formatted names
 * 
 * @category Simple Cursor Adapter
 */
public class CompaniesDBAdapter extends SimpleCursorAdapter {

    public CompaniesDBAdapter(final Context context, final int resId,
            final Cursor c, final String[] from, final int[] to) {
        super(context, resId, c, from, to);
    }

    /**
     * Only "&amp;" is unescaped; other entities in the name stay literal because the text is not
     * parsed as HTML.
     */
    @Override
    public void bindView(final View view, final Context context,
            final Cursor cursor) {
        super.bindView(view, context, cursor);

        TextView name;

        try {
            name = (TextView) view.findViewById(R.id.name);
        } catch (final ClassCastException e) {
            throw e;
        }

        // Extract properties from cursor
        final int idName = cursor.getColumnIndex("name");

        // Populate fields with extracted properties
        final String n = cursor.getString(idName).replace("&amp;", "&");
        // A missing "name" column gives index -1 and a null value throws in replace, before this
        // line.
        name.setText(n);

    }

}
