/*
 * Robolectric tests for the club, team, company-district and club-info screens, run against a
 * local content server that @Before starts over a temporary folder and @After stops. Each test
 * writes JSON answers with Harness.putApi, opens a screen and waits for its list adapter. It then
 * reads rows through the adapter, taps items and checks the component and string extras of the
 * next started intent. A DatabaseHelper on the application context seeds clubs and companies or
 * counts them, so what one screen stores is visible to the next screen in the same test. The
 * Searchables shadow lets the search dialog and its suggestions run.
 */
package com.fenravo.hockeynl.standenmotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.fenravo.hockeynl.Harness;
import com.fenravo.hockeynl.R;
import com.fenravo.hockeynl.utils.DatabaseHelper;
import com.google.android.maps.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.*;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDialog;

import stubs.ContentServer;

/**
 * Registers the Searchables shadow for every test in this class, so each SearchManager created
 * here uses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClubsTest.Searchables.class)
public class ClubsTest {

    /** The platform's search service: the searchable of an activity that takes ACTION_SEARCH, from its meta-data. */
    @Implements(SearchManager.class)
    public static class Searchables {
        /**
         * Queries the app's own activities that handle ACTION_SEARCH, together with their
         * meta-data, and builds the SearchableInfo from the one whose class name matches. A screen
         * without such an intent filter gets null, so it has no search dialog or suggestions.
         */
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName activity) {
            Application app = RuntimeEnvironment.getApplication();
            // setPackage limits the query to this application's activities, so activities of other
            // installed packages are not matched.
            Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName());
            for (ResolveInfo r : app.getPackageManager().queryIntentActivities(search, PackageManager.GET_META_DATA)) {
                if (r.activityInfo.name.equals(activity.getClassName())) {
                    return SearchableInfo.getActivityMetaData(app, r.activityInfo, 0);
                }
            }
            return null;
        }
    }

    /**
     * Its root is the server's content directory: API answers and the club logo are written
     * beneath it, and it is deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ContentServer server;
    /**
     * JUnit makes a new instance for each test, so app and db are created again for every test
     * method.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final DatabaseHelper db = new DatabaseHelper(app);

    @Before
    public void startServer() throws Exception {
        server = Harness.server(folder.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Serves {"responseData":[...]} with items {"identifier","name"} plus the given fixed fields. */
    private void serve(String path, String fields, String... identifierAndName) throws Exception {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < identifierAndName.length; i += 2) {
            items.add("{\"identifier\":\"" + identifierAndName[i] + "\",\"name\":\"" + identifierAndName[i + 1] + "\"" + fields + "}");
        }
        Harness.putApi(folder.getRoot(), path, "{\"responseData\":[" + String.join(",", items) + "]}");
    }

    private void serveClubs(String... identifierAndName) throws Exception {
        // Every fixed field is empty except long_name, which holds an HTML entity so the rows show
        // that the screen decodes it to "Club H&C".
        serve("clubs", ",\"long_name\":\"Club H&amp;C\",\"park\":\"\",\"street\":\"\",\"zipcode_city\":\"\",\"coordinates\":\"\","
                + "\"tenue\":\"\",\"phone\":\"\",\"website\":\"\"", identifierAndName);
    }

    /** Starts the screen and waits for its list. */
    private static <T extends ListActivity> T open(Class<T> screen, Intent intent) {
        // setup() creates, starts and resumes the screen, but its list is filled asynchronously.
        // Polling for an adapter keeps row reads from seeing an empty list.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Harness.waitFor("the list", () -> activity.getListView().getAdapter() != null);
        return activity;
    }

    /** The texts of the list rows: the row itself, or the given views of it joined with "/". */
    private static List<String> rows(ListActivity screen, int... views) {
        ListView list = screen.getListView();
        List<String> rows = new ArrayList<String>();
        // A null convertView makes the adapter inflate a new row for each position, so rows off
        // screen are read too. With no ids, each row must itself be a TextView, as header rows and
        // plain lists are. Otherwise an id missing from a row makes text() throw.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(views.length == 0 ? text(row)
                    : Arrays.stream(views).mapToObj(id -> text(row.findViewById(id))).collect(Collectors.joining("/")));
        }
        return rows;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Intent tap(ListActivity screen, int position) {
        // Clicks with no view and an id equal to the position. Returns null when the click started
        // nothing.
        screen.getListView().performItemClick(null, position, position);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Intent click(Activity screen, int button) {
        screen.findViewById(button).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Intent to(Class<?> screen, Intent intent) {
        // Also fails when the intent names no component, because getComponent() is then null.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static List<String> extras(Intent intent, String... keys) {
        // Keys the intent lacks come out as null entries, so expected lists can check an absent
        // extra, as with "comp" below.
        return Arrays.stream(keys).map(intent::getStringExtra).collect(Collectors.toList());
    }

    /** Presses search, types the query in the search dialog and submits it; returns the intent the dialog sends. */
    private Intent search(Activity screen, String query) {
        // The dialog's SearchView is found by a framework-internal id. setQuery(query, true)
        // submits the query, and the dialog starts the search activity from the application
        // context. That is why the intent is read from the application's shadow and not from the
        // screen's.
        screen.onSearchRequested();
        ((SearchView) ShadowDialog.getLatestDialog().findViewById(com.android.internal.R.id.search_view)).setQuery(query, true);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void clubsAreDownloadedOnceListedRefreshedAndOpenTeams() throws Exception {
        // Identifiers are out of name order and "A&amp;M" carries an entity. The rows come out
        // sorted by short name as A&M, HDM, so position 1 is HDM with identifier "2".
        serveClubs("2", "HDM", "1", "A&amp;M");
        Clubs first = open(Clubs.class, null);
        assertEquals(Arrays.asList("A&M/Club H&C", "HDM/Club H&C"), rows(first, R.id.club_shortname, R.id.club_longname));
        Intent teams = to(Teams.class, tap(first, 1));
        assertEquals(Arrays.asList("2", "HDM"), extras(teams, "identifier", "clubname"));

        // While clubs are stored, opening the screen shows them and ignores the new answer; only
        // the refresh button downloads XYZ.
        serveClubs("3", "XYZ");
        Clubs later = open(Clubs.class, null);
        assertEquals(Arrays.asList("A&M", "HDM"), rows(later, R.id.club_shortname));
        later.findViewById(R.id.btn_refresh).performClick();
        Harness.waitFor("the new clubs", () -> rows(later, R.id.club_shortname).equals(Arrays.asList("XYZ")));

        serveClubs(); // an empty answer keeps the stored clubs
        later.findViewById(R.id.btn_refresh).performClick();
        // The count of 1 is XYZ: the earlier refresh replaced A&M and HDM instead of adding to
        // them.
        Harness.waitFor("the answer", () -> text(later.findViewById(android.R.id.empty)).equals(app.getString(R.string.empty)));
        assertEquals(1, db.countClubs());
    }

    @Test
    public void unreachableServerShowsNoInternet() {
        // Stopping the server before any screen opens makes every download fail. Teams needs a
        // club identifier and Companies a district, or they would have nothing to request.
        server.stop();
        Intent district = new Intent().putExtra("identifier", "d1").putExtra("name", "Noord");
        for (Activity screen : Arrays.asList(Robolectric.buildActivity(Clubs.class).setup().get(),
                Robolectric.buildActivity(Teams.class, new Intent().putExtra("identifier", "1")).setup().get(),
                Robolectric.buildActivity(CompanyDistricts.class).setup().get(),
                Robolectric.buildActivity(Companies.class, district).setup().get())) {
            TextView empty = screen.findViewById(android.R.id.empty);
            Harness.waitFor("the error", () -> empty.getText().toString().equals(app.getString(R.string.no_internet)));
        }
    }

    @Test
    public void searchListsMatchingClubsAndCompaniesAndKeepsTheQuery() {
        // Clubs are stored directly, so the screen lists them without downloading. "AMS" and
        // "Amstelveense HC Pinoke" both contain "ams" ignoring case, and HDM's names do not.
        db.insertClub("1", "AMS", "Amsterdamsche H&BC", "", "", "", "", "", "", "");
        db.insertClub("2", "HDM", "Haagsche Delftsche Mixed", "", "", "", "", "", "", "");
        db.insertClub("3", "Pinoke", "Amstelveense HC Pinoke", "", "", "", "", "", "", "");
        // The dialog's intent names Clubs; opening Clubs with it gives the search result list.
        Intent query = to(Clubs.class, search(open(Clubs.class, null), "ams"));
        Clubs found = open(Clubs.class, query);
        assertEquals(Arrays.asList("AMS", "Pinoke"), rows(found, R.id.club_shortname));

        // the search dialog offers the saved query as a suggestion
        SearchManager manager = (SearchManager) found.getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchable = manager.getSearchableInfo(found.getComponentName());
        // Polled because the suggestion appears only after the submitted query has been saved.
        // Prefix "am" must offer "ams"; "hdm" was never searched, so it offers nothing.
        Harness.waitFor("the suggestion", () -> {
            Cursor s = manager.getSuggestions(searchable, "am");
            return s.moveToFirst() && "ams".equals(s.getString(s.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
        });
        assertEquals(0, manager.getSuggestions(searchable, "hdm").getCount());

        // Shipyard also contains "sh" but belongs to district d2, so Shell as the only result
        // shows the search stays within the open district d1.
        db.insertCompany("d1", "c1", "Shell");
        db.insertCompany("d1", "c2", "Achmea");
        db.insertCompany("d2", "c3", "Shipyard");
        Companies companies = open(Companies.class, new Intent().putExtra("identifier", "d1").putExtra("name", "Noord"));
        query = to(Companies.class, search(companies, "sh"));
        // Company rows are plain TextViews, so rows() is called without view ids.
        assertEquals(Arrays.asList("Shell"), rows(open(Companies.class, query)));
    }

    @Test
    public void teamsListGroupsInKeyOrderAndOpenClubInfoIndoorAndMyTeam() throws Exception {
        // Clubs passes no compid, so the path ends in "null"
        Harness.putApi(folder.getRoot(), "teamlist/12/null", "{\"2\":{\"Heren\":\"t3,Heren 1,A,Senior,H,veld\"},"
                + "\"1\":{\"Dames\":\"t1,Dames 1,B,Senior,D,veld|t2,Dames 2,C,Senior,D,veld\"}}");
        Harness.putApi(folder.getRoot(), "teamlist/12/ZAAL", "{\"1\":{\"Zaal\":\"z1,Heren zaal,A,Senior,H,zaal\"}}");
        Teams teams = open(Teams.class, new Intent().putExtra("identifier", "12").putExtra("clubname", "HDM"));
        assertEquals("Teams HDM", text(teams.findViewById(R.id.header_title)));
        // Group names appear as header rows before their teams, so position 4 is "Heren 1".
        assertEquals(Arrays.asList("Dames", "Dames 1", "Dames 2", "Heren", "Heren 1"), rows(teams));
        Intent team = to(MyTeam.class, tap(teams, 4));
        assertEquals(Arrays.asList("HDM", "12", "t3", "Heren 1", "A", "Senior", "H", "veld", null),
                extras(team, "clubname", "clubid", "identifier", "name", "group", "age", "sex", "kind", "comp"));

        // a refreshed list with a group more: the shown rows change on the UI thread, each group under its own header
        Harness.putApi(folder.getRoot(), "teamlist/12/null", "{\"1\":{\"Dames\":\"t1,Dames 1,B,Senior,D,veld\"},"
                + "\"2\":{\"Heren\":\"t3,Heren 1,A,Senior,H,veld\"},\"3\":{\"Jongens\":\"j1,Jongens A1,A,Jeugd,H,veld\"}}");
        // refreshUntilPosted leaves the new rows waiting on the main looper. The shown rows must
        // stay the same until idle() runs them, which adds the Jongens group.
        List<String> shown = rows(teams);
        Harness.refreshUntilPosted(teams);
        assertEquals(shown, rows(teams));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Dames", "Dames 1", "Heren", "Heren 1", "Jongens", "Jongens A1"), rows(teams));

        // The club-info button passes the club's identifier and name on to ClubInfo.
        Intent info = to(ClubInfo.class, click(teams, R.id.clubinfo));
        assertEquals(Arrays.asList("12", "HDM"), extras(info, "identifier", "clubname"));

        // The zaalhockey button starts Teams again for indoor play. There the title gets "(zaal)",
        // both buttons are hidden, and a tapped team carries comp "ZAAL", which also picks the
        // teamlist/12/ZAAL answer.
        Teams indoor = open(Teams.class, to(Teams.class, click(teams, R.id.zaalhockey)));
        assertEquals("Teams HDM (zaal)", text(indoor.findViewById(R.id.header_title)));
        assertEquals(View.GONE, indoor.findViewById(R.id.clubinfo).getVisibility());
        assertEquals(View.GONE, indoor.findViewById(R.id.zaalhockey).getVisibility());
        assertEquals(Arrays.asList("Zaal", "Heren zaal"), rows(indoor));
        assertEquals("ZAAL", tap(indoor, 1).getStringExtra("comp"));
    }

    /**
     * The club name, park, street and zipcode_city, each on its own line, as stored by
     * clubInfoMap.
     */
    private static final String ADDRESS = "HDM\nPark\nLaan 1\n2244 AB Wassenaar";

    /** Stores the club and opens ClubInfo as Teams does; returns the map its map button opens. */
    private MapView clubInfoMap(String coordinates) throws Exception {
        // Arguments follow the order of the served club fields: identifier, short name, long name,
        // park, street, zipcode_city, coordinates, tenue, phone, website.
        db.insertClub("12", "HDM", "", "Park", "Laan 1", "2244 AB Wassenaar", coordinates, "Zwart", "0701234567", "http://hdm.example/");
        // Written under the server root at this host path so the logo is served from there. The 8
        // by 6 size lets the wait tell this bitmap from any placeholder by its width.
        File logo = new File(folder.getRoot(), "m.sportsite.example/images/clublogos/12.png");
        logo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", logo);
        ClubInfo info = Robolectric.buildActivity(ClubInfo.class, new Intent()
                .putExtra("clubname", "HDM").putExtra("identifier", "12")).setup().get();
        assertEquals(ADDRESS, text(info.findViewById(R.id.address)));
        assertEquals("Tenue:\nZwart", text(info.findViewById(R.id.tenue)));
        ImageView artwork = info.findViewById(R.id.artwork);
        Harness.waitFor("the logo", () -> artwork.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) artwork.getDrawable()).getBitmap().getWidth() == 8);
        Intent call = click(info, R.id.call_button);
        assertEquals(Arrays.asList(Intent.ACTION_CALL, "tel:0701234567"), Arrays.asList(call.getAction(), call.getDataString()));
        Intent site = click(info, R.id.clubsite_button);
        assertEquals(Arrays.asList(Intent.ACTION_VIEW, "http://hdm.example/"), Arrays.asList(site.getAction(), site.getDataString()));
        Intent map = to(GoogleMaps.class, click(info, R.id.googlemaps_button));
        // The map button's intent is used to build GoogleMaps, and its MapView is returned for the
        // callers to inspect.
        return Robolectric.buildActivity(GoogleMaps.class, map).setup().get().findViewById(R.id.map);
    }

    @Test
    public void clubInfoShowsTheClubCallsOpensItsSiteAndMarksItOnTheMap() throws Exception {
        MapView map = clubInfoMap("52.1234,4.3456");
        // GeoPoint takes microdegrees: 52.1234 becomes 52123400 and 4.3456 becomes 4345600. The
        // single marker carries the club name as title and the address as snippet.
        assertEquals(new GeoPoint(52123400, 4345600), map.getMapCenter());
        assertEquals(1, map.getOverlays().size());
        OverlayItem mark = ((ItemizedOverlay<?>) map.getOverlays().get(0)).getItem(0);
        assertEquals(Arrays.asList(new GeoPoint(52123400, 4345600), "HDM", ADDRESS),
                Arrays.asList(mark.getPoint(), mark.getTitle(), mark.getSnippet()));
    }

    @Test
    public void clubWithoutCoordinatesShowsTheMapUnmarked() throws Exception {
        MapView map = clubInfoMap("");
        // With empty coordinates the map has no center and no marker, yet the map button still
        // opens it.
        assertNull(map.getMapCenter());
        assertTrue(map.getOverlays().isEmpty());
    }

    @Test
    public void districtOpensCompaniesWhichDownloadOncePerDistrictAndOpenMyTeam() throws Exception {
        // District and company items have no fields beyond identifier and name.
        serve("companydistricts", "", "d1", "Noord", "d2", "Zuid");
        // Served out of order and with an entity; they are listed sorted by name and decoded, so
        // position 0 is Achmea with identifier c1.
        serve("companyteams/d1", "", "c2", "Procter &amp; Gamble", "c1", "Achmea");
        serve("companyteams/d2", "", "c3", "Philips");
        CompanyDistricts districts = open(CompanyDistricts.class, null);
        assertEquals(Arrays.asList("Noord", "Zuid"), rows(districts));
        Intent noord = to(Companies.class, tap(districts, 0));
        assertEquals(Arrays.asList("d1", "Noord"), extras(noord, "identifier", "name"));

        Companies companies = open(Companies.class, noord);
        assertEquals(Arrays.asList("Achmea", "Procter & Gamble"), rows(companies));
        Intent team = to(MyTeam.class, tap(companies, 0));
        // A company team passes empty clubname and group, the district as clubid and the company
        // as identifier. Age, sex, kind and comp are the fixed values listed here.
        assertEquals(Arrays.asList("", "Achmea", "d1", "c1", "", "011", "9", "BEDRIJFSCOMPETITIE", "Bedrijf"),
                extras(team, "clubname", "name", "clubid", "identifier", "group", "age", "sex", "kind", "comp"));

        // the stored district is not downloaded again; another district is
        serve("companyteams/d1", "", "c9", "Unilever");
        // District d1 is stored, so the new Unilever answer is not fetched. Tapping Zuid downloads
        // d2 for the first time.
        assertEquals(Arrays.asList("Achmea", "Procter & Gamble"), rows(open(Companies.class, noord)));
        assertEquals(Arrays.asList("Philips"), rows(open(Companies.class, tap(districts, 1))));

        // a refresh swaps the districts in on the UI thread, listed once
        serve("companydistricts", "", "d3", "Oost");
        // The new answer replaces the districts instead of adding to them, and the swap waits for
        // the main looper just as in the teams test.
        Harness.refreshUntilPosted(districts);
        assertEquals(Arrays.asList("Noord", "Zuid"), rows(districts));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Oost"), rows(districts));
    }
}
