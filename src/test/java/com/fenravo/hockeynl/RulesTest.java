/*
 * Checks the rules screens: RulesMenu lists the field and indoor variants, tapping one starts
 * Rules with a typeOfRules string, Rules lists group titles in order, and tapping a group opens
 * RulesDetail with that group's rules joined. Each screen is built from the intent the previous
 * one started, so the extras passed between them are tested as well as the screens.
 */
package com.fenravo.hockeynl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    /**
     * Returns the intent the tap started and removes it from the shadow's queue, so a later call
     * sees only newer starts.
     */
    private static Intent tap(Activity activity, int position) {
        ListView list = activity.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens RulesMenu as the options menu does, taps a row and starts the Rules screen it asks for. */
    private static Rules openRules(int menuRow, String type) {
        RulesMenu menu = Robolectric.buildActivity(RulesMenu.class, new Intent()).setup().get();
        ListView menuList = menu.findViewById(android.R.id.list);
        // Row 0 must read Veldhockey and row 1 Zaalhockey; menuRow picks which one is checked and
        // tapped.
        assertEquals(new String[] {"Veldhockey", "Zaalhockey"}[menuRow], row(menuList, menuRow));
        Intent intent = tap(menu, menuRow);
        assertEquals(Rules.class.getName(), intent.getComponent().getClassName());
        // The type must be a string extra, "0" for field and "1" for indoor; an int extra would
        // read back as null here.
        assertEquals(type, intent.getStringExtra("typeOfRules"));
        Rules rules = Robolectric.buildActivity(Rules.class, intent).setup().get();
        ListView list = rules.findViewById(android.R.id.list);
        // The adapter is set only once Rules has loaded its groups, so wait before any caller
        // counts rows.
        Harness.waitFor("the rules", () -> list.getAdapter() != null);
        return rules;
    }

    /**
     * Checks the row count and every title in order; these rows are plain TextViews.
     */
    private static void assertRows(Rules rules, String... titles) {
        ListView list = rules.findViewById(android.R.id.list);
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], row(list, i));
            assertTrue(list.getAdapter().getItemViewType(i) < list.getAdapter().getViewTypeCount()); // a type the recycler has
        }
    }

    @Test
    public void fieldRulesListGroupsInOrderAndDetailShowsJoinedRules() {
        Rules rules = openRules(0, "0");
        assertEquals("Spelreglement veld", text(rules, R.id.header_title));
        assertRows(rules, "Het speelveld", "Spelers", "Kaarten");

        Intent intent = tap(rules, 1);
        assertEquals(RulesDetail.class.getName(), intent.getComponent().getClassName());
        RulesDetail detail = Robolectric.buildActivity(RulesDetail.class, intent).setup().get();
        assertEquals("Spelers", text(detail, R.id.header_title));
        // Every rule of the group is followed by a blank line, the last one included, so the text
        // ends in two newlines.
        assertEquals("Elk team heeft ten hoogste elf spelers tegelijk in het veld, onder wie een keeper.\n\n"
                + "Wissels mogen zonder onderbreking van het spel.\n\n", text(detail, R.id.description));
    }

    @Test
    public void indoorRulesListTheZaalGroups() {
        Rules rules = openRules(1, "1");
        assertEquals("Spelreglement zaal", text(rules, R.id.header_title));
        assertRows(rules, "De zaal", "Spelen van de bal");
    }
}
