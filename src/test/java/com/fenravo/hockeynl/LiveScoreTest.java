/*
 * Drives the live score screens under Robolectric against a local content server over a temporary
 * folder: the event list, the match list for one event, match detail and standings. Each test
 * writes a JSON reply with Harness.putApi under a path, builds the activity with the intent extras
 * it reads, waits for the list adapter, then checks rows, started intents and view visibility.
 * Refresh checks call Harness.refreshUntilPosted and then idle the main looper, asserting the old
 * rows before the idle and the new ones after, so a reload that swapped rows off the main thread
 * would fail.
 */
package com.fenravo.hockeynl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class LiveScoreTest {

    /**
     * A fresh folder per test; the server is built over it, so each test gets only the replies it
     * writes itself.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File folder;
    private ContentServer server;

    /**
     * Two sections with one match each: the women's match has detail_id 7 and so a detail screen,
     * and the men's has detail_id 0 and only a toast. Flattened, the list reads header, match,
     * header, match, which is why tests expect four rows and find matches at positions 1 and 3.
     */
    private static final String MATCHES = "{\"responseData\":{\"Vrouwen\":[{\"team1\":\"Den Bosch\",\"team2\":\"Laren\","
            + "\"score\":\"2-1\",\"detail_id\":\"7\",\"date\":\"12-03\",\"time\":\"14:00\"}],\"Mannen\":[{\"team1\":\"Kampong\","
            + "\"team2\":\"Oranje-Rood\",\"score\":\"0-0\",\"detail_id\":\"0\",\"date\":\"12-03\",\"time\":\"16:00\"}]}}";

    /**
     * Runs before each test so that an activity's first load, which setup already triggers,
     * reaches a running server.
     */
    @Before
    public void startServer() throws Exception {
        folder = tmp.getRoot();
        server = Harness.server(folder);
    }

    /**
     * Stops the server after each test, pass or fail, so the next test can start its own.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds the intent the events list sends to LiveScore, carrying all three extras as strings;
     * tests pass "true", "false" and "FALSE" to see which value shows the banner.
     */
    private static Intent event(String identifier, String showpoweredby) {
        return new Intent().putExtra("identifier", identifier).putExtra("name", "Hoofdklasse")
                .putExtra("showpoweredby", showpoweredby);
    }

    /**
     * Loading is asynchronous, so the adapter stays null until the first reply is handled; waiting
     * here keeps later getCount calls from failing on null.
     */
    private static ListView loadedList(Activity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        Harness.waitFor("the list", () -> list.getAdapter() != null);
        return list;
    }

    /** The text of a row as the list draws it (TextView rows) or of the given view in it. */
    private static String row(ListView list, int position, int id) {
        // A new view is built with no convertView, so the text reflects the adapter's current data
        // rather than a view the list drew earlier.
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
    }

    /**
     * Passes the row's own view and uses the position as both position and id, so the screen's
     * item click listener sees what a real touch would give it.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * The screens put their no-internet or no-items message in the list's empty view.
     */
    private static String emptyText(Activity activity) {
        return ((TextView) activity.findViewById(android.R.id.empty)).getText().toString();
    }

    /**
     * Two events give two rows; tapping the second must forward its identifier, name and
     * showpoweredby unchanged to LiveScore.
     */
    @Test
    public void eventsListOpensLiveScoreWithTheEventExtrasAndRefreshSwapsRowsOnTheMainThread() throws Exception {
        Harness.putApi(folder, "livescoreevents", "{\"responseData\":[{\"identifier\":\"rabo\",\"name\":\"Hoofdklasse\","
                + "\"showpoweredby\":\"true\"},{\"identifier\":\"ovk\",\"name\":\"Overgangsklasse\",\"showpoweredby\":\"false\"}]}");
        LiveScoreEvents events = Robolectric.buildActivity(LiveScoreEvents.class, new Intent()).setup().get();
        ListView list = loadedList(events);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Overgangsklasse", row(list, 1, 0));

        tap(list, 1);
        Intent next = shadowOf(events).getNextStartedActivity();
        assertEquals(LiveScore.class.getName(), next.getComponent().getClassName());
        assertEquals("ovk", next.getStringExtra("identifier"));
        assertEquals("Overgangsklasse", next.getStringExtra("name"));
        assertEquals("false", next.getStringExtra("showpoweredby"));

        Harness.putApi(folder, "livescoreevents", "{\"responseData\":[{\"identifier\":\"ovk\",\"name\":\"Overgangsklasse\","
                + "\"showpoweredby\":\"false\"}]}");
        Harness.refreshUntilPosted(events);
        // Still the old 2 here: the new rows apply only when the main looper runs at the idle call
        // below.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Overgangsklasse", row(list, 0, 0));
    }

    /**
     * No reply is written before start, so the first load fails and shows the no-internet text; an
     * empty responseData array then gives the no-items text instead.
     */
    @Test
    public void eventsShowNoInternetThenEmptyOnRefresh() throws Exception {
        LiveScoreEvents events = Robolectric.buildActivity(LiveScoreEvents.class, new Intent()).setup().get();
        Harness.waitFor("the no-internet text", () -> emptyText(events).equals("Geen internetverbinding. Probeer het later opnieuw."));

        Harness.putApi(folder, "livescoreevents", "{\"responseData\":[]}");
        events.findViewById(R.id.btn_refresh).performClick();
        Harness.waitFor("the empty text", () -> emptyText(events).equals("Geen items gevonden."));
    }

    @Test
    public void matchesShowInSectionsOpenDetailOrToastAndRefreshOnTheMainThread() throws Exception {
        // A match with a nonzero detail_id shows "(*)" after the teams and opens LiveScoreDetail
        // with that id and its section name as sex; the one with detail_id 0 has no marker, starts
        // nothing and shows a toast. Showpoweredby "FALSE" in capitals also hides the banner.
        Harness.putApi(folder, "livescore/rabo", MATCHES);
        LiveScore score = Robolectric.buildActivity(LiveScore.class, event("rabo", "FALSE")).setup().get();
        ListView list = loadedList(score);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Vrouwen", row(list, 0, 0));
        assertEquals("Den Bosch - Laren (*)", row(list, 1, R.id.teams));
        assertEquals("2-1", row(list, 1, R.id.score));
        assertEquals("Mannen", row(list, 2, 0));
        assertEquals("Kampong - Oranje-Rood", row(list, 3, R.id.teams));
        assertEquals(View.GONE, score.findViewById(R.id.livescore_banner).getVisibility());

        tap(list, 1);
        Intent detail = shadowOf(score).getNextStartedActivity();
        assertEquals(LiveScoreDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("7", detail.getStringExtra("detail_id"));
        assertEquals("Vrouwen", detail.getStringExtra("sex"));

        tap(list, 3);
        assertNull(shadowOf(score).getNextStartedActivity());
        assertEquals("Deze wedstrijd heeft geen extra informatie", ShadowToast.getTextOfLatestToast());

        // Renaming one team makes the refreshed rows differ, so the assertions before and after
        // the idle can tell old data from new.
        Harness.putApi(folder, "livescore/rabo", MATCHES.replace("Den Bosch", "Pinoké"));
        Harness.refreshUntilPosted(score);
        assertEquals("Den Bosch - Laren (*)", row(list, 1, R.id.teams));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getAdapter().getCount());
        // Checks the match row and the next header together, so a refresh that dropped or
        // reordered sections fails here too.
        assertEquals("Pinoké - Laren (*)|Mannen", row(list, 1, R.id.teams) + "|" + row(list, 2, 0));
    }

    @Test
    public void standingsButtonsShowOnlyForRaboAndOpenEachSex() throws Exception {
        // Identifier "rabo" shows the standings buttons, and each starts LiveScoreStandings with
        // sex "men" or "women" and the same identifier; any other identifier hides them even with
        // the banner on.
        LiveScore rabo = Robolectric.buildActivity(LiveScore.class, event("rabo", "true")).setup().get();
        assertEquals(View.VISIBLE, rabo.findViewById(R.id.standings_layout).getVisibility());
        assertEquals(View.VISIBLE, rabo.findViewById(R.id.livescore_banner).getVisibility());
        rabo.findViewById(R.id.btn_standings_men).performClick();
        Intent men = shadowOf(rabo).getNextStartedActivity();
        assertEquals(LiveScoreStandings.class.getName(), men.getComponent().getClassName());
        assertEquals("men", men.getStringExtra("sex"));
        assertEquals("rabo", men.getStringExtra("identifier"));
        rabo.findViewById(R.id.btn_standings_women).performClick();
        assertEquals("women", shadowOf(rabo).getNextStartedActivity().getStringExtra("sex"));

        LiveScore other = Robolectric.buildActivity(LiveScore.class, event("ovk", "true")).setup().get();
        assertEquals(View.GONE, other.findViewById(R.id.standings_layout).getVisibility());
    }

    @Test
    public void emptySectionsShowEmptyTextAndRefreshReloads() throws Exception {
        // Both sections empty means no rows at all, so the screen shows the no-items text rather
        // than two bare headers.
        Harness.putApi(folder, "livescore/ovk", "{\"responseData\":{\"Vrouwen\":[],\"Mannen\":[]}}");
        LiveScore score = Robolectric.buildActivity(LiveScore.class, event("ovk", "true")).setup().get();
        Harness.waitFor("the empty text", () -> emptyText(score).equals("Geen items gevonden."));

        Harness.putApi(folder, "livescore/ovk", MATCHES.replace("Den Bosch", "Pinoké"));
        score.findViewById(R.id.btn_refresh).performClick();
        ListView list = loadedList(score);
        assertEquals("Pinoké - Laren (*)", row(list, 1, R.id.teams));
    }

    @Test
    public void recreatedScreenTakesTheEventFromSavedState() throws Exception {
        // The second activity gets an empty intent, so the name, the standings buttons (identifier
        // rabo) and the hidden banner (showpoweredby false) can only come from the saved bundle.
        ActivityController<LiveScore> first = Robolectric.buildActivity(LiveScore.class, event("rabo", "false")).setup();
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);
        LiveScore again = Robolectric.buildActivity(LiveScore.class, new Intent()).create(saved).get();
        // Reads the private field by this exact name, so renaming it in LiveScore breaks this
        // test.
        java.lang.reflect.Field name = LiveScore.class.getDeclaredField("name");
        name.setAccessible(true);
        assertEquals("Hoofdklasse", name.get(again));
        assertEquals(View.VISIBLE, again.findViewById(R.id.standings_layout).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.livescore_banner).getVisibility());
    }

    @Test
    public void detailRendersBothHalves() throws Exception {
        // Details are keyed by half, "1" and "2", each a list of actions that the screen renders
        // under its own heading.
        Harness.putApi(folder, "livescoredetail/7", "{\"responseData\":{\"teams\":\"Den Bosch - Laren\",\"date\":\"12-03\","
                + "\"time\":\"14:00\",\"details\":{\"1\":[{\"minute\":\"10\",\"name_player\":\"Jansen\",\"score\":\"1-0\","
                + "\"type_action\":\"veldgoal\"}],\"2\":[{\"minute\":\"55\",\"name_player\":\"Bakker\",\"score\":\"1-1\","
                + "\"type_action\":\"strafcorner\"}]}}}");
        Intent intent = new Intent().putExtra("detail_id", "7").putExtra("sex", "Vrouwen");
        LiveScoreDetail detail = Robolectric.buildActivity(LiveScoreDetail.class, intent).setup().get();
        // The header joins a fixed title with the sex extra that the match list passes on.
        assertEquals("Live Scorebord / Vrouwen", ((TextView) detail.findViewById(R.id.header_title)).getText().toString());
        TextView description = detail.findViewById(R.id.description);
        // The description is filled after an asynchronous load, so wait for text from the second
        // half before reading it.
        Harness.waitFor("the details", () -> description.getText().toString().contains("Bakker"));
        String text = description.getText().toString();
        // Each action renders as score, player, action type in parentheses and minute with a
        // trailing quote; for example score 1-0, action veldgoal and minute 10 give "1-0 -
        // <player> (veldgoal) 10'". The \s+ parts accept whatever spaces or line breaks separate
        // lines.
        assertTrue(text, text.matches("(?s)Den Bosch - Laren\\s+12-03 14:00\\s+1e helft\\s+1-0 - Jansen \\(veldgoal\\) 10'"
                + "\\s+2e helft\\s+1-1 - Bakker \\(strafcorner\\) 55'\\s*"));
    }

    @Test
    public void standingsShowTheChosenSexTableAndRefreshOnTheMainThread() throws Exception {
        // The reply holds both sections, but sex "women" must show only the Vrouwen one: its
        // header plus one team, two rows.
        String table = "{\"responseData\":{\"Vrouwen\":[{\"team\":\"Den Bosch\",\"matches\":\"5\","
                + "\"matches_won\":\"4\",\"matches_drawn\":\"1\",\"matches_lost\":\"0\",\"rank\":\"1\",\"points\":\"13\","
                + "\"points_for\":\"20\",\"points_against\":\"3\"}],\"Mannen\":[{\"team\":\"Kampong\",\"matches\":\"5\","
                + "\"matches_won\":\"3\",\"matches_drawn\":\"0\",\"matches_lost\":\"2\",\"rank\":\"2\",\"points\":\"9\","
                + "\"points_for\":\"11\",\"points_against\":\"8\"}]}}";
        Harness.putApi(folder, "livescorestandings/rabo", table);
        Intent intent = new Intent().putExtra("sex", "women").putExtra("identifier", "rabo");
        LiveScoreStandings standings = Robolectric.buildActivity(LiveScoreStandings.class, intent).setup().get();
        ListView list = loadedList(standings);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Vrouwen", row(list, 0, 0));
        // Pairs each row view with its expected value: rank goes to pos, matches_drawn to
        // matches_equal, points_for to goals_adv and points_against to goals_dis.
        int[] ids = {R.id.pos, R.id.team_name, R.id.matches_played, R.id.matches_won, R.id.matches_equal,
                R.id.matches_lost, R.id.points, R.id.goals_adv, R.id.goals_dis};
        String[] want = {"1", "Den Bosch", "5", "4", "1", "0", "13", "20", "3"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(want[i], row(list, 1, ids[i]));
        }

        Harness.putApi(folder, "livescorestandings/rabo", table.replace("Den Bosch", "Pinoké"));
        Harness.refreshUntilPosted(standings);
        // Same refresh pattern as the other screens: old team name before the idle, new one after.
        assertEquals("Den Bosch", row(list, 1, R.id.team_name));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Pinoké", row(list, 1, R.id.team_name));
    }
}
