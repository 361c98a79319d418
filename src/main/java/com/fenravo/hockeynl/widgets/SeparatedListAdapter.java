/*
 * Joins child adapters, each stored under a section name, into one flat list, with a header row
 * before each section that the headers ArrayAdapter draws. getItem, getItemViewType and getView
 * share one walk: they visit sections in insertion order, size each as its child count plus one
 * when headers show, and subtract sizes from the position until it falls inside a section. A
 * single observer registered on every child turns any child change into a refresh of the whole
 * list. Adding a section with an empty name switches headers off for every section.
 */
package com.fenravo.hockeynl.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * Generalized class for use of a SeperatedListView
 * 
 */
public class SeparatedListAdapter extends BaseAdapter implements
        ObservableAdapter {

    /**
     * Insertion order fixes both the section order in the list and, since names are added to
     * headers only for new keys, the header index of each section.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    public final ArrayAdapter<String> headers;
    public static final int TYPE_SECTION_HEADER = 0;
    /**
     * Either 1 or 0, used both as a flag and as the number of rows a header adds before each
     * section's items; nothing in this class sets it back to 1, not even clear.
     */
    private int SHOW_HEADER = 1;

    /**
     * Shared by all children, so it can be unregistered from one child without affecting the
     * others.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            SeparatedListAdapter.this.notifyDataSetChanged();
        }

    };

    public SeparatedListAdapter(final Context context, final int resId) {
        this.headers = new ArrayAdapter<String>(context, resId);
    }

    /**
     * Example: addSection("A", a) then addSection("B", b) gives headers ["A", "B"]; adding "A"
     * again replaces a without adding a second header.
     */
    public void addSection(final String section, final Adapter adapter) {
        if (section.length() == 0) {
            this.SHOW_HEADER = 0;
        } else if (!this.sections.containsKey(section)) {
            this.headers.add(section);
        }
        // Any change in a child adapter refreshes the whole list; a replaced adapter is no longer
        // observed.
        final Adapter replaced = this.sections.put(section, adapter);
        if (replaced != null) {
            replaced.unregisterDataSetObserver(this.mDataSetObserver);
        }
        adapter.registerDataSetObserver(this.mDataSetObserver);
    }

    @Override
    public void removeObserver() {
        // Only children that implement ObservableAdapter are told to stop their own observers;
        // this adapter's observer stays registered on the children.
        for (final Map.Entry<String, Adapter> it : this.sections.entrySet()) {
            if (it.getValue() instanceof ObservableAdapter) {
                final ObservableAdapter adapter = (ObservableAdapter) it
                        .getValue();
                adapter.removeObserver();
            }
        }
    }

    /**
     * Clear the sections for this adapter
     */
    public void clear() {
        this.headers.clear();
        this.sections.clear();
        // Invalidated rather than changed, since every section and header is gone.
        notifyDataSetInvalidated();
    }

    @Override
    public Object getItem(int position) {
        // Example with headers on, A holding 2 items and B holding 3: positions 0 to 6 are header
        // A, A0, A1, header B, B0, B1, B2. For position 4, A's size is 3 so the position becomes
        // 1; in B, 1 < 4, giving b.getItem(0).
        for (final Object section : this.sections.keySet()) {
            final Adapter adapter = this.sections.get(section);
            int size = adapter.getCount();
            if (this.SHOW_HEADER == 1) {
                size += 1;
            }
            if ((position == 0) && (this.SHOW_HEADER == 1)) {
                return (section);
            }
            if (position < size) {
                return (adapter.getItem(position - this.SHOW_HEADER));
            }
            position -= size;
        }
        // Positions beyond the last section return null.
        return (null);
    }

    @Override
    public int getCount() {
        int total = 0;
        for (final Adapter adapter : this.sections.values()) {
            total += adapter.getCount();
            if (this.SHOW_HEADER == 1) {
                total += 1; // add one for section header
            }
        }
        return (total);
    }

    @Override
    public int getViewTypeCount() {
        // Sums every child's type count, since each child's types get their own range of numbers.
        int total = 0;
        for (final Adapter adapter : this.sections.values()) {
            total += adapter.getViewTypeCount();
        }
        total += 1; // add one for the header type, reserved even when headers are off
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Starts at 1 because 0 is the header type; each later section's types are shifted by the
        // type counts of earlier sections, e.g. A with 1 type maps to 1 and B with 2 types maps to
        // 2 and 3.
        int type = 1;
        for (final Object section : this.sections.keySet()) {
            final Adapter adapter = this.sections.get(section);
            int size = adapter.getCount();
            if (this.SHOW_HEADER == 1) {
                size += 1; // add one for section header
            }
            if ((position == 0) && (this.SHOW_HEADER == 1)) {
                return (TYPE_SECTION_HEADER);
            }
            if (position < size) {
                return (type + adapter.getItemViewType(position
                        - this.SHOW_HEADER));
            }
            position -= size;
            type += adapter.getViewTypeCount();
        }
        // -1 marks a position past the end.
        return (-1);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because header rows exist and cannot be selected.
        return (false);
    }

    @Override
    public boolean isEnabled(final int position) {
        // Only headers report type 0, so with headers off every row is enabled.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public boolean isEmpty() {
        return (getCount() == 0);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id, so ids move when sections change, matching hasStableIds
        // returning false.
        return (position);
    }

    @Override
    public boolean hasStableIds() {
        return (false);
    }

    @Override
    public View getView(int position, final View convertView,
            final ViewGroup parent) {
        // Counts the sections passed so far, which is also the index of this section's name in
        // headers.
        int sectionnum = 0;
        for (final Object section : this.sections.keySet()) {
            final Adapter adapter = this.sections.get(section);
            int size = adapter.getCount();
            if (this.SHOW_HEADER == 1) {
                size += 1; // add one for section header
            }
            if ((position == 0) && (this.SHOW_HEADER == 1)) {
                // The same convertView is passed to headers and children alike; ListView recycles
                // views by type, so a recycled view matches the row's type.
                return this.headers.getView(sectionnum, convertView, parent);
            }
            if (position < size) {
                return adapter.getView(position - this.SHOW_HEADER,
                        convertView, parent);
            }
            position -= size;
            sectionnum++;
        }
        return null;
    }
}
