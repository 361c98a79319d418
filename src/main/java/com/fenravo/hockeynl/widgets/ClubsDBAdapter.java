package com.fenravo.hockeynl.widgets;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.fenravo.hockeynl.R;

/**
 * returns a SimpleCursorAdapter with formatted names
 * 
 * @category Simple Cursor Adapter
 */
public class ClubsDBAdapter extends SimpleCursorAdapter {

    public ClubsDBAdapter(final Context context, final int resId,
            final Cursor c, final String[] from, final int[] to) {
        super(context, resId, c, from, to);
    }

    /**
     * Lets the base class bind its from/to columns first, then sets both name views over them with
     * the unescaped names.
     */
    @Override
    public void bindView(final View view, final Context context,
            final Cursor cursor) {
        super.bindView(view, context, cursor);

        TextView club_shortname;
        TextView club_longname;
        // The catch only rethrows, so a view that is not a TextView still fails with
        // ClassCastException.
        try {
            club_shortname = (TextView) view.findViewById(R.id.club_shortname);
            club_longname = (TextView) view.findViewById(R.id.club_longname);
        } catch (final ClassCastException e) {
            throw e;
        }

        // Extract properties from cursor
        final int idLongName = cursor
                .getColumnIndex("long_name");
        // getColumnIndex returns -1 for a missing column, and getString(-1) then fails; a null
        // cell makes replace throw.
        final int idShortName = cursor
                .getColumnIndex("name");

        // Populate fields with extracted properties

        final String longname = cursor.getString(idLongName).replace("&amp;",
                "&");

        // Short name is rendered as HTML, without image getter or tag handler
        club_shortname.setText(Html.fromHtml(cursor.getString(idShortName)
                .replace("&amp;", "&"), null, null));

        club_longname.setText(longname);

    }

}
