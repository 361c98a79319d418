/*
 * Shows each map in a list as a score row with four text views: teams, date, time and score.
 * getView inflates the given layout, finds the four views and copies the values of the same-named
 * keys into them via toString, so every map needs all four keys with non-null values.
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

/*
 * Simple Adapter
 */
public class LiveScoreAdapter extends ArrayAdapter<Map<String, ?>> {

    /**
     * Layout resource inflated for each row.
     */
    private int resId = 0;
    private LayoutInflater inflater;
    private List<Map<String, ?>> listitem;

    public LiveScoreAdapter(final Context context, final int resId,
            final List<Map<String, ?>> dataList) {
        super(context, 0, dataList);

        this.resId = resId;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The caller's list, read directly by position in getView.
        this.listitem = dataList;
    }

    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {

        TextView teams;
        TextView date;
        TextView time;
        TextView score;

        // then inflate a prebuilt view from layout
        final View view = this.inflater.inflate(this.resId, parent, false);
        // A ClassCastException is rethrown unchanged, so a layout whose ids are not TextViews
        // fails here.
        try {
            teams = (TextView) view.findViewById(R.id.teams);
            date = (TextView) view.findViewById(R.id.date);
            time = (TextView) view.findViewById(R.id.time);
            score = (TextView) view.findViewById(R.id.score);
        } catch (final ClassCastException e) {
            throw e;
        }
        // Position indexes the list directly; an out-of-range position throws.
        final Map<String, ?> item = this.listitem.get(position);
        teams.setText(item.get("teams").toString());
        time.setText(item.get("time").toString());
        date.setText(item.get("date").toString());
        score.setText(item.get("score").toString());

        return view;
    }
}
