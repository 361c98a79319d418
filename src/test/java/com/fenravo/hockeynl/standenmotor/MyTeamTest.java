/*
 * Robolectric tests for MyTeam, its schedule, results and standings tabs, and the Favorites list,
 * run against a content server started over a temporary folder. myTeam() opens MyTeam with a fixed
 * team's extras. put() writes the answer at the path that team's download requests. tab() selects
 * a tab and builds its ListController with MyTeam as parent. Rows are read through the adapter; a
 * team is highlighted when its row background has the bg_list_selected colour. DatabaseHelper is
 * used directly to seed favourites and to check that one was removed.
 */
package com.fenravo.hockeynl.standenmotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenravo.hockeynl.Harness;
import com.fenravo.hockeynl.R;
import com.fenravo.hockeynl.utils.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class MyTeamTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = Harness.server(folder.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The answer for the team of myTeam(); JSON written with ' for ". */
    private void put(String type, String json) throws Exception {
        // The path segments hold the team extras set by myTeam("COMP"), so a MyTeam opened with
        // another kind requests a different path and finds no answer here. Because every ' becomes
        // ", the JSON values cannot contain an apostrophe.
        Harness.putApi(folder.getRoot(), type + "/T1/C1/1/A1/COMP/1", json.replace('\'', '"'));
    }

    /** MyTeam as Teams opens it (field hockey: no comp). */
    private static MyTeam myTeam(String kind) {
        // comp is set explicitly to a null String; the tabs' intents then carry it as an empty
        // string, as the checks on team() show.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyTeam.class)
                .putExtra("clubname", "Club1").putExtra("clubid", "C1").putExtra("identifier", "T1")
                .putExtra("name", "H1").putExtra("group", "Heren").putExtra("age", "A1")
                .putExtra("sex", "1").putExtra("kind", kind).putExtra("comp", (String) null);
        return Robolectric.buildActivity(MyTeam.class, i).setup().get();
    }

    /** Runs a tab the way the TabHost widget would, with MyTeam as parent. */
    private static ListController tab(MyTeam team, int index) {
        // Takes the content intent of the selected tab's spec and builds a ListController from it.
        // MyTeam is set as its parent and current activity before setup(), so the list is created
        // already attached to MyTeam, whose header progress bar and refresh button the tests then
        // check.
        TabHost host = team.getTabHost();
        host.setCurrentTab(index);
        Intent i = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
        ActivityController<ListController> c = Robolectric.buildActivity(ListController.class, i);
        shadowOf(c.get()).setParent(team);
        shadowOf(team).setCurrentActivity(c.get());
        return c.setup().get();
    }

    private static ListView loaded(ListController lc) {
        ListView list = lc.getListView();
        Harness.waitFor("the list", () -> list.getAdapter() != null);
        return list;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(View v, int id) {
        return text(v.findViewById(id));
    }

    private static String team(Intent i) {
        String team = "";
        // Each of the eight extras is followed by a space, a null extra prints as "null" and an
        // empty one as nothing. For example, an empty comp ends the string with "COMP" and two
        // spaces.
        for (String key : new String[] {"identifier", "clubid", "clubname", "name", "age", "sex", "kind", "comp"}) {
            team += i.getStringExtra(key) + " ";
        }
        return team;
    }

    private static boolean highlighted(View row) {
        // Assumes the layoutbg background is a ColorDrawable; any other drawable fails the cast.
        int color = ((ColorDrawable) row.findViewById(R.id.layoutbg).getBackground()).getColor();
        return color == row.getResources().getColor(R.color.bg_list_selected);
    }

    /**
     * Every match has the same date, notes, field and referee; team descriptions are "D" plus the
     * team code, so T1 against T5 shows as "DT1 - DT5".
     */
    private static String match(String nr, String time, String t1, String t2) {
        return "'" + nr + "':{'date':'06-09-2014','time':'" + time + "','team1':'" + t1 + "','team2':'" + t2
                + "','team1_desc':'D" + t1 + "','team2_desc':'D" + t2 + "','notes':'n','field':'Veld 2',"
                + "'field_type':'kunstgras','arb':'Jansen','fac_name':'Sportpark','fac_city':'Utrecht'}";
    }

    @Test
    public void scheduleListsSectionsInSortOrderAndHighlightsTheTeamAndRefreshesInPlace() throws Exception {
        // sort_order puts Zondag before Zaterdag, so sections follow it rather than the JSON
        // order. That gives 5 rows: 2 headers and 3 matches. T1 plays in both Zondag matches, once
        // as team1 and once as team2, so both rows are highlighted.
        put("schedule", "{'sort_order':['Zondag','Zaterdag'],'Zaterdag':{" + match("101", "", "T9", "T8")
                + "},'Zondag':{" + match("201", "12:30", "T1", "T5") + "," + match("202", "15:00", "T6", "T1") + "}}");
        MyTeam team = myTeam("COMP");
        ListView list = loaded(tab(team, 0));

        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Zondag", text(row(list, 0)));
        View first = row(list, 1);
        assertEquals("DT1 - DT5", text(first, R.id.toptext));
        // When a match has a time, the bottom line starts "Tijd: " with it. The Zaterdag match has
        // an empty time, so its line starts with the notes.
        assertEquals("Tijd: 12:30 n Veld 2 kunstgras Jansen", text(first, R.id.bottomtext));
        assertEquals("nr: 201", text(first, R.id.rightext));
        assertEquals("Accommodatie: Sportpark Utrecht", text(first, R.id.accommodationtext));
        assertTrue(highlighted(first));
        assertTrue(highlighted(row(list, 2)));
        assertEquals("Zaterdag", text(row(list, 3)));
        View other = row(list, 4);
        assertEquals("DT9 - DT8", text(other, R.id.toptext));
        assertEquals("n Veld 2 kunstgras Jansen", text(other, R.id.bottomtext));
        assertFalse(highlighted(other));

        put("schedule", "{'sort_order':['Maandag'],'Maandag':{" + match("301", "19:00", "T1", "T7") + "}}");
        // The header's refresh button reloads the open tab into the same ListView. Two rows means
        // the old list was replaced by one header and one match.
        team.findViewById(R.id.btn_refresh).performClick();
        Harness.waitFor("the new schedule", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Maandag", text(row(list, 0)));
        assertEquals("nr: 301", text(row(list, 1), R.id.rightext));
    }

    @Test
    public void resultsListScoresAndHighlightTheTeam() throws Exception {
        // T1 plays as team2 in match 301, which is enough to highlight the row. The score is shown
        // on the right.
        put("results", "{'sort_order':['Week 36'],'Week 36':{"
                + "'301':{'date':'07-09-2014','score':'3 - 1','team1':'T5','team2':'T1','team1_desc':'Club5','team2_desc':'Club1'},"
                + "'302':{'date':'07-09-2014','score':'0 - 0','team1':'T6','team2':'T7','team1_desc':'Club6','team2_desc':'Club7'}}}");
        ListView list = loaded(tab(myTeam("COMP"), 1));

        assertEquals("Week 36", text(row(list, 0)));
        View own = row(list, 1);
        assertEquals("Club5 - Club1", text(own, R.id.toptext));
        assertEquals("3 - 1", text(own, R.id.rightext));
        assertTrue(highlighted(own));
        assertEquals("0 - 0", text(row(list, 2), R.id.rightext));
        assertFalse(highlighted(row(list, 2)));
    }

    @Test
    public void rankingsShowOnePouleSectionWithTheTeamHighlighted() throws Exception {
        // numbers ends with the closing brace of each team entry. The "info" entry listed in
        // sort_order becomes the header "Standen | Poule A - Hoofdklasse" rather than a row, so
        // there are 3 rows: the header and two teams.
        String numbers = "'matches_played':'5','matches_won':'4','matches_equal':'1','matches_lost':'0',"
                + "'goals_adv':'12','goals_dis':'3','pim':'2','points':'13'}";
        put("standings", "{'sort_order':['1','2','info'],'1':{'team':'T3','team_name':'Club3'," + numbers
                + ",'2':{'team':'T1','team_name':'Club1'," + numbers + ",'info':{'class':'Hoofdklasse','poule':'A'}}");
        ListView list = loaded(tab(myTeam("COMP"), 2));

        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Standen | Poule A - Hoofdklasse", text(row(list, 0)));
        View top = row(list, 1);
        String shown = "";
        for (int id : new int[] {R.id.pos, R.id.team_name, R.id.matches_played, R.id.matches_won,
                R.id.matches_equal, R.id.matches_lost, R.id.goals_adv, R.id.goals_dis, R.id.pim, R.id.points}) {
            shown += text(top, id) + " ";
        }
        assertEquals("1 Club3 5 4 1 0 12 3 2 13 ", shown);
        assertFalse(highlighted(top));
        assertEquals("2", text(row(list, 2), R.id.pos));
        assertTrue(highlighted(row(list, 2)));
    }

    @Test
    public void youngestCompetitionShowsTheMessageAndDownloadsNothing() {
        // Only the results and standings tabs are checked. Each shows the message and gets no
        // adapter.
        MyTeam team = myTeam("YOUNGEST_COMPETITION");
        for (int index : new int[] {1, 2}) {
            ListController lc = tab(team, index);
            assertTrue(text(lc.findViewById(android.R.id.empty)).startsWith("Bij de Jongste Jeugd worden geen"));
            assertNull(lc.getListView().getAdapter());
            // A download shows the header's progress bar until it ends, then the refresh button.
            assertEquals(View.GONE, team.findViewById(R.id.progressbar).getVisibility());
            assertEquals(View.GONE, team.findViewById(R.id.btn_refresh).getVisibility());
        }
    }

    @Test
    public void failedDownloadStopsTheLoaderAndLeavesTheListEmpty() {
        // Nothing is put, so the schedule download fails. It must still end with the refresh
        // button shown, the progress bar gone and no adapter.
        MyTeam team = myTeam("COMP");
        ListController lc = tab(team, 0);
        Harness.waitFor("the refresh button", () -> team.findViewById(R.id.btn_refresh).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, team.findViewById(R.id.progressbar).getVisibility());
        assertNull(lc.getListView().getAdapter());
    }

    @Test
    public void myTeamFromTheMenuShowsTheStoredTeamsSchedule() throws Exception {
        put("schedule", "{'sort_order':['Zondag'],'Zondag':{" + match("201", "12:30", "T1", "T5") + "}}");
        MyTeam chosen = myTeam("COMP");
        // Storing the team shows the success toast. The btn_myteam menu item then opens MyTeam for
        // the stored team, which requests the same schedule path as the chosen team.
        chosen.findViewById(R.id.addmyteam_button).performClick();
        assertEquals(chosen.getString(R.string.success_myteam), ShadowToast.getTextOfLatestToast());

        shadowOf(chosen).clickMenuItem(R.id.btn_myteam);
        MyTeam own = Robolectric.buildActivity(MyTeam.class, shadowOf(chosen).getNextStartedActivity()).setup().get();
        assertEquals("Club1 H1", text(own.findViewById(R.id.header_title)));
        ListView list = loaded(tab(own, 0));
        assertEquals("DT1 - DT5", text(row(list, 1), R.id.toptext));
    }

    @Test
    public void myTeamWithNoneStoredToastsTheError() {
        // With "myteam" set and no team stored, the header reads "Mijn team" and the add button is
        // hidden. Opening the first tab toasts error_myteam, and the test still waits for the
        // started download to end.
        Intent menu = new Intent(RuntimeEnvironment.getApplication(), MyTeam.class).putExtra("myteam", true);
        MyTeam own = Robolectric.buildActivity(MyTeam.class, menu).setup().get();
        assertEquals("Mijn team", text(own.findViewById(R.id.header_title)));
        assertEquals(View.GONE, own.findViewById(R.id.addmyteam_button).getVisibility());
        tab(own, 0);
        assertEquals(own.getString(R.string.error_myteam), ShadowToast.getTextOfLatestToast());
        Harness.waitFor("the download to end", () -> own.findViewById(R.id.btn_refresh).getVisibility() == View.VISIBLE);
    }

    @Test
    public void tabsCarryTheTeamWithScheduleResultsAndRankings() {
        MyTeam team = myTeam("COMP");
        assertEquals("Club1 H1", text(team.findViewById(R.id.header_title)));
        String[] types = {"schedule", "results", "rankings"};
        String[] labels = {"Programma", "Uitslagen", "Standen"};
        // The three tabs are checked in order: tab i must have label labels[i] and TYPE types[i].
        for (int index = 0; index < 3; index++) {
            team.getTabHost().setCurrentTab(index);
            TabHost.TabSpec spec = shadowOf(team.getTabHost()).getCurrentTabSpec();
            assertEquals(labels[index], shadowOf(spec).getIndicatorLabel());
            Intent i = shadowOf(spec).getContentAsIntent();
            assertEquals(types[index], i.getStringExtra("TYPE"));
            // The null comp arrives as an empty string, which gives the two trailing spaces.
            // MYTEAM is read with a default of true, so false proves each tab intent sets it to
            // false.
            assertEquals("T1 C1 Club1 H1 A1 1 COMP  ", team(i));
            assertFalse(i.getBooleanExtra("MYTEAM", true));
        }
    }

    @Test
    public void favouriteIsListedFromTheMenuOpensItsTeamAndIsRemovedThere() {
        MyTeam team = myTeam("COMP");
        // After adding, the button offers removal and the options menu gains the favourites item.
        team.findViewById(R.id.addtofavorites_button).performClick();
        assertEquals("Verwijderen uit favorieten", text(team.findViewById(R.id.addtofavorites_button)));
        assertNotNull(shadowOf(team).getOptionsMenu().findItem(R.id.btn_favorites));
        shadowOf(team).clickMenuItem(R.id.btn_favorites);
        Intent open = shadowOf(team).getNextStartedActivity();
        assertEquals(Favorites.class.getName(), open.getComponent().getClassName());

        Favorites favorites = Robolectric.buildActivity(Favorites.class, open).setup().get();
        ListView list = favorites.getListView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Club1 H1", text(row(list, 0)));
        // The row view is passed to the click, unlike the null view used in ClubsTest.
        list.performItemClick(row(list, 0), 0, 0);

        Intent again = shadowOf(favorites).getNextStartedActivity();
        assertEquals("T1 C1 Club1 H1  A1 1 COMP  ", team(again));
        MyTeam reopened = Robolectric.buildActivity(MyTeam.class, again).setup().get();
        assertEquals("Club1 H1", text(reopened.findViewById(R.id.header_title)));
        View button = reopened.findViewById(R.id.addtofavorites_button);
        assertEquals("Verwijderen uit favorieten", text(button));
        // Removing from the reopened team restores the add label. isFavorite then returns false
        // for T1 with an empty second argument.
        button.performClick();
        assertEquals("Toevoegen aan favorieten", text(button));
        DatabaseHelper db = new DatabaseHelper(team);
        assertFalse(db.isFavorite("T1", ""));
        db.close();
    }

    @Test
    public void favouritesShowTheCodesSuffixes() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Each favourite shows one suffix rule. Fourth argument "4" gives "(mw)" and suppresses
        // "(zaal)" even with ZAAL (rows A and C). ZAAL otherwise gives "(zaal)" (B). A name with
        // "veteranen" in either case gets "(D)" with third argument "2" and "(H)" with "1" (D and
        // E). Row F has no suffix.
        db.insertFavorite("A Dames 1", "A1", "2", "4", "C1", "T1", "");
        db.insertFavorite("B Heren 2", "A1", "1", "COMP", "C1", "T2", "ZAAL");
        db.insertFavorite("C Meiden 3", "A1", "2", "4", "C1", "T3", "ZAAL");
        db.insertFavorite("D Veteranen 1", "A1", "2", "COMP", "C1", "T4", "");
        db.insertFavorite("E veteranen 2", "A1", "1", "COMP", "C1", "T5", "ZAAL");
        db.insertFavorite("F Heren 1", "A1", "1", "COMP", "C1", "T6", "");
        db.close();

        Intent open = new Intent(RuntimeEnvironment.getApplication(), Favorites.class);
        ListView list = Robolectric.buildActivity(Favorites.class, open).setup().get().getListView();
        String[] expected = {"A Dames 1 (mw)", "B Heren 2 (zaal)", "C Meiden 3 (mw)", "D Veteranen 1 (D)",
                "E veteranen 2 (zaal) (H)", "F Heren 1"};
        assertEquals(expected.length, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(row(list, i)));
        }
    }
}
