/*
 * Shows each map in a list as one standings-table row. getView inflates the given layout, looks up
 * its text views, sets all of them to the same small text size and then fills them from the map
 * values under keys matching the view names, so each map must hold those keys with non-null
 * values.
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

public class LiveScoreStandingsAdapter extends ArrayAdapter<Map<String, ?>> {

    private int resId = 0;
    private LayoutInflater inflater;
    private List<Map<String, ?>> listitem;

    public LiveScoreStandingsAdapter(final Context context, final int resId,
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

        TextView pos;
        TextView team_name;
        TextView matches_played;
        TextView matches_won;
        TextView matches_equal;
        TextView matches_lost;
        TextView goals_adv;
        TextView goals_dis;
        TextView points;
        TextView pim;
        // setTextSize(float) reads the value as scaled pixels, so each cell becomes 11 sp whatever
        // the layout sets.
        final float textsize = 11;

        // then inflate a prebuilt view from layout
        final View view = this.inflater.inflate(this.resId, parent, false);
        // Each lookup is followed straight away by its size change; a missing id gives null and a
        // NullPointerException here.
        try {
            pos = (TextView) view.findViewById(R.id.pos);
            pos.setTextSize(textsize);
            team_name = (TextView) view.findViewById(R.id.team_name);
            team_name.setTextSize(textsize);
            matches_played = (TextView) view
                    .findViewById(R.id.matches_played);
            matches_played.setTextSize(textsize);
            matches_won = (TextView) view.findViewById(R.id.matches_won);
            matches_won.setTextSize(textsize);
            matches_equal = (TextView) view.findViewById(R.id.matches_equal);
            matches_equal.setTextSize(textsize);
            matches_lost = (TextView) view.findViewById(R.id.matches_lost);
            matches_lost.setTextSize(textsize);
            goals_adv = (TextView) view.findViewById(R.id.goals_adv);
            goals_adv.setTextSize(textsize);
            goals_dis = (TextView) view.findViewById(R.id.goals_dis);
            goals_dis.setTextSize(textsize);
            points = (TextView) view.findViewById(R.id.points);
            points.setTextSize(textsize);
            pim = (TextView) view.findViewById(R.id.pim);
            pim.setTextSize(textsize);

        } catch (final ClassCastException e) {
            throw e;
        }
        // Position indexes the caller's list directly; an out-of-range position throws.
        final Map<String, ?> item = this.listitem.get(position);
        pos.setText(item.get("pos").toString());
        team_name.setText(item.get("team_name").toString());
        matches_played.setText(item.get("matches_played").toString());
        matches_won.setText(item.get("matches_won").toString());
        matches_equal.setText(item.get("matches_equal").toString());
        matches_lost.setText(item.get("matches_lost").toString());
        goals_adv.setText(item.get("goals_adv").toString());
        goals_dis.setText(item.get("goals_dis").toString());
        // Values go in through toString, so numbers stored as Integer or String both display.
        points.setText(item.get("points").toString());

        return view;
    }
}
