/*
 * Checks that matches on a team's schedule tab reach a calendar served by CalendarServer. A row
 * tap adds one match and the menu item adds the team's own ones, each after an account pick and a
 * calendar pick. open() writes the API response into a temporary folder served by a ContentServer
 * and builds MyTeam with the extras a team screen gets. It then runs the tab's ListController with
 * MyTeam as its parent and only then registers the Google account. Outcomes are read from the
 * toasts, counted across a test, and from the events stored on the server. Events are compared by
 * summary, location, description, and start and end in epoch milliseconds.
 */
package com.fenravo.hockeynl.standenmotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenravo.hockeynl.Harness;
import com.fenravo.hockeynl.R;
import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stubs.CalendarServer;
import stubs.ContentServer;

/** Adding a team's matches to a Google calendar from its schedule tab. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * One account serves for sign-in and, as the calendar id, for its primary calendar.
     */
    private static final String ACCOUNT = "jan@example.com";
    /**
     * The toast after the menu item, shown also when nothing was added.
     */
    private static final String MULTI = "Het programma is toegevoegd aan je agenda.";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ContentServer content;
    private CalendarServer calendar;

    @After
    public void stopServers() {
        if (content != null) {
            content.stop();
        }
        if (calendar != null) {
            calendar.stop();
        }
    }

    private static String match(String date, String time, String team1, String team2, String desc1, String desc2) {
        // fac_name is Sportpark plus desc1, so an event's location comes from the first team's
        // description and fac_city.
        return "{\"date\":\"" + date + "\",\"time\":\"" + time + "\",\"team1\":\"" + team1 + "\",\"team2\":\"" + team2
                + "\",\"team1_desc\":\"" + desc1 + "\",\"team2_desc\":\"" + desc2 + "\",\"notes\":\"\",\"field\":\"veld 1\","
                + "\"field_type\":\"kunstgras\",\"arb\":\"\",\"fac_name\":\"Sportpark " + desc1 + "\",\"fac_city\":\"Utrecht\"}";
    }

    /** Two matches of t1 (one without a time yet) and one of other teams. */
    private static final String SCHEDULE = "{\"sort_order\":[\"Zaal\"],\"Zaal\":{"
            + "\"11\":" + match("14-12-2025", "14:30", "t1", "t2", "Kampong H1", "Pinoke H1") + ","
            + "\"12\":" + match("14-12-2025", "16:00", "t3", "t4", "Oranje-Rood H1", "HDM H1") + ","
            + "\"13\":" + match("21-12-2025", "", "t5", "t1", "Hurley H1", "Kampong H1") + "}}";

    private ListController openSchedule() throws Exception {
        return open("schedule", "t1", SCHEDULE);
    }

    /** Opens the team's tab as MyTeam does (extras as Teams passes them), with the given list. */
    private ListController open(String type, String id, String json) throws Exception {
        content = Harness.server(folder.getRoot());
        // The path joins tab type and team id with the club, sex, age and competition extras given
        // below, so it must change with them.
        Harness.putApi(folder.getRoot(), type + "/" + id + "/c1/H/Senioren/ZAAL/1", json);
        Intent teamIntent = new Intent(RuntimeEnvironment.getApplication(), MyTeam.class)
                .putExtra("clubname", "Kampong").putExtra("clubid", "c1").putExtra("identifier", id)
                .putExtra("name", "H1").putExtra("group", "").putExtra("age", "Senioren").putExtra("sex", "H")
                .putExtra("kind", "ZAAL").putExtra("comp", "ZAAL");
        MyTeam team = Robolectric.buildActivity(MyTeam.class, teamIntent).setup().get();
        // The content intent MyTeam gave this tab, so ListController gets the extras the tab would
        // pass.
        Intent tab = shadowOf(shadowOf(team.getTabHost()).getSpecByTag(type)).getContentAsIntent();
        ActivityController<ListController> controller = Robolectric.buildActivity(ListController.class, tab);
        // The parent must be set before setup; the account picker is started through it, where
        // pickAccount looks for it.
        shadowOf(controller.get()).setParent(team);
        ListView list = controller.setup().get().getListView();
        Harness.waitFor("the list", () -> list.getAdapter() != null);
        // Added after the list loads and before any calendar action asks for accounts.
        shadowOf(AccountManager.get(team)).addAccount(new Account(ACCOUNT, "com.google"));
        return controller.get();
    }

    /** Answers the account picker as it would when the user picks ACCOUNT. */
    private static void pickAccount(ListController controller) {
        ShadowActivity.IntentForResult picker = shadowOf(controller.getParent()).getNextStartedActivityForResult();
        assertEquals(ListController.REQUEST_ACCOUNT_PICKER, picker.requestCode);
        // The picker's answer is delivered to the controller, not to the parent that started it.
        shadowOf(controller).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
    }

    /** Waits for the calendar chooser, checks the calendars it offers and picks the named one. */
    private static void pickCalendar(String summary, String... offered) {
        // Requiring isShowing keeps an earlier, dismissed chooser from ending the wait.
        Harness.waitFor("the calendar chooser", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = (ListView) shadowOf(dialog).getView();
        for (int i = 0; i < offered.length; i++) {
            // Each row's text is read by rendering it through the adapter, in offered order.
            assertEquals(offered[i], ((TextView) rows.getAdapter().getView(i, null, rows)).getText().toString());
        }
        assertEquals(offered.length, rows.getAdapter().getCount());
        int position = Arrays.asList(offered).indexOf(summary);
        // Clicks the row at the summary's index in offered, after which the chooser must have
        // closed.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        assertFalse(dialog.isShowing());
    }

    /** Waits for the n-th toast of the test and checks its text. */
    private static void awaitToast(int n, String text) {
        Harness.waitFor("toast " + n, () -> ShadowToast.shownToastCount() >= n);
        // Exactly n, so an extra toast also fails the test.
        assertEquals(n, ShadowToast.shownToastCount());
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static long time(String text) throws Exception {
        // Parsed in the default time zone; the result is compared in epoch milliseconds with the
        // event times.
        return new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).parse(text).getTime();
    }

    private static long time(JsonObject event, String which) {
        // Reads the event's start or end dateTime as epoch milliseconds.
        return DateTime.parseRfc3339(
                event.getAsJsonObject(which).get("dateTime").getAsString()).getValue();
    }

    /** A tapped match goes, after sign-in, into the calendar picked from the user's calendars. */
    @Test
    public void tappedMatchGoesIntoThePickedCalendar() throws Exception {
        calendar = new CalendarServer();
        calendar.addCalendar(ACCOUNT, "hockey-id", "Hockey");
        ListController controller = openSchedule();
        ListView list = controller.getListView();

        // Position 1 is the first match of the schedule and position 3 the third, as the toasts in
        // these tests show.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        pickAccount(controller);
        // The chooser offers the added calendar before the account's primary one.
        pickCalendar("Hockey", "Hockey", ACCOUNT);

        awaitToast(1, "Kampong H1 - Pinoke H1 is toegevoegd aan je agenda.");
        // Nothing went to the primary calendar.
        assertTrue(calendar.events(ACCOUNT, ACCOUNT).isEmpty());
        List<JsonObject> events = calendar.events(ACCOUNT, "hockey-id");
        assertEquals(1, events.size());
        JsonObject event = events.get(0);
        assertEquals("Kampong H1 - Pinoke H1", event.get("summary").getAsString());
        assertEquals("Sportpark Kampong H1, Utrecht", event.get("location").getAsString());
        assertEquals(time("14-12-2025 14:30"), time(event, "start"));
        // The end is one hour after the start.
        assertEquals(time("14-12-2025 15:30"), time(event, "end"));
        // A match with a known time gets an empty line before the description text.
        assertEquals("\nHockeywedstrijd Kampong H1 - Pinoke H1", event.get("description").getAsString());
    }

    /** The menu item adds the team's own matches, with their descriptions, and not the others. */
    @Test
    public void batchAddsOnlyTheTeamsOwnMatches() throws Exception {
        calendar = new CalendarServer();
        ListController controller = openSchedule();
        assertTrue(shadowOf(controller).getOptionsMenu().findItem(R.id.btn_add_to_calender).isEnabled());

        shadowOf(controller).clickMenuItem(R.id.btn_add_to_calender);
        pickAccount(controller);
        pickCalendar(ACCOUNT, ACCOUNT);

        awaitToast(1, MULTI);
        List<JsonObject> events = calendar.events(ACCOUNT, ACCOUNT);
        // Only the two matches with t1 as team1 or team2; the match of t3 against t4 is left out.
        assertEquals(2, events.size());
        assertEquals("Kampong H1 - Pinoke H1", events.get(0).get("summary").getAsString());
        assertEquals("\nHockeywedstrijd Kampong H1 - Pinoke H1", events.get(0).get("description").getAsString());
        JsonObject noTime = events.get(1);
        assertEquals("Hurley H1 - Kampong H1", noTime.get("summary").getAsString());
        assertEquals("Sportpark Hurley H1, Utrecht", noTime.get("location").getAsString());
        // Without a time the event starts at midnight, lasts an hour, and its description opens
        // with a notice line.
        assertEquals(time("21-12-2025 00:00"), time(noTime, "start"));
        assertEquals(time("21-12-2025 01:00"), time(noTime, "end"));
        assertEquals("Let op: de aanvangstijd is nog niet bekend.\nHockeywedstrijd Hurley H1 - Kampong H1",
                noTime.get("description").getAsString());
    }

    /**
     * Matches already in the calendar are updated, by the menu item and by a tap, not added twice;
     * the menu item brings a moved match's new time and place.
     */
    @Test
    public void addingTheSameMatchesAgainUpdatesThem() throws Exception {
        calendar = new CalendarServer();
        ListController controller = openSchedule();
        shadowOf(controller).clickMenuItem(R.id.btn_add_to_calender);
        pickAccount(controller);
        pickCalendar(ACCOUNT, ACCOUNT);
        awaitToast(1, MULTI);
        List<JsonObject> first = calendar.events(ACCOUNT, ACCOUNT);

        // Moves the first match half an hour later and changes every city, then reloads the tab.
        Harness.putApi(folder.getRoot(), "schedule/t1/c1/H/Senioren/ZAAL/1",
                SCHEDULE.replace("14:30", "15:00").replace("Utrecht", "Zeist"));
        controller.refresh();
        Harness.waitFor("the new schedule", () -> controller.getListView().getAdapter() != null);
        shadowOf(controller).clickMenuItem(R.id.btn_add_to_calender);
        // No account pick the second time: the picked account is kept.
        pickCalendar(ACCOUNT, ACCOUNT);
        awaitToast(2, MULTI);
        ListView list = controller.getListView();
        // Position 3 is the match without a time.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        pickCalendar(ACCOUNT, ACCOUNT);
        awaitToast(3, "Hurley H1 - Kampong H1 is toegevoegd aan je agenda.");
        List<JsonObject> again = calendar.events(ACCOUNT, ACCOUNT);
        assertEquals(2, again.size());
        for (int i = 0; i < 2; i++) {
            // Same ids with later updated stamps: both events were updated in place, not added
            // again.
            assertEquals(first.get(i).get("id"), again.get(i).get("id"));
            assertTrue(Instant.parse(again.get(i).get("updated").getAsString())
                    .isAfter(Instant.parse(first.get(i).get("updated").getAsString())));
        }
        assertEquals(time("14-12-2025 15:00"), time(again.get(0), "start"));
        assertEquals(time("14-12-2025 16:00"), time(again.get(0), "end"));
        // The menu item brought the moved match's new start, end and place.
        assertEquals("Sportpark Kampong H1, Zeist", again.get(0).get("location").getAsString());
    }

    /** For a team without a match in the schedule, the menu item adds nothing and finishes. */
    @Test
    public void batchWithoutOwnMatchesAddsNothing() throws Exception {
        calendar = new CalendarServer();
        // t9 plays in none of the three matches.
        ListController controller = open("schedule", "t9", SCHEDULE);
        shadowOf(controller).clickMenuItem(R.id.btn_add_to_calender);
        pickAccount(controller);
        pickCalendar(ACCOUNT, ACCOUNT);
        awaitToast(1, MULTI);
        assertTrue(calendar.events(ACCOUNT, ACCOUNT).isEmpty());
    }

    /** The results tab does not offer the menu item: its rows are no matches to add. */
    @Test
    public void resultsOfferNoCalendarItem() throws Exception {
        ListController controller = open("results", "t1", "{\"sort_order\":[\"Zaal\"],\"Zaal\":{\"11\":{"
                + "\"date\":\"07-12-2025\",\"score\":\"2 - 1\",\"team1\":\"t1\",\"team2\":\"t2\","
                + "\"team1_desc\":\"Kampong H1\",\"team2_desc\":\"Pinoke H1\"}}}");
        // The item is disabled rather than absent.
        assertFalse(shadowOf(controller).getOptionsMenu().findItem(R.id.btn_add_to_calender).isEnabled());
    }

    /** A match already in the calendar is found past the first page of its events, by a tap and by the menu item. */
    @Test
    public void matchesAreFoundPastTheFirstPage() throws Exception {
        calendar = new CalendarServer();
        // The client writes events straight to the server, authorised as ACCOUNT.
        Calendar client = new Calendar.Builder(new NetHttpTransport(), new GsonFactory(),
                request -> request.getHeaders().setAuthorization("Bearer stub-token:" + ACCOUNT)).build();
        BatchRequest batch = client.batch();
        for (int i = 0; i < 250; i++) { // a full first page at the default page size
            EventDateTime at = new EventDateTime().setDateTime(new DateTime(time("14-12-2025 15:00"))); // within the schedule
            client.events().insert(ACCOUNT, new Event().setSummary("Training " + i).setStart(at).setEnd(at)).queue(batch, new JsonBatchCallback<Event>() {
                public void onSuccess(Event event, HttpHeaders headers) { }
                public void onFailure(GoogleJsonError error, HttpHeaders headers) { }
            });
        }
        // All 250 inserts travel in one batch request; their callbacks ignore the outcome.
        batch.execute();
        ListController controller = openSchedule();
        ListView list = controller.getListView();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        pickAccount(controller);
        pickCalendar(ACCOUNT, ACCOUNT);
        awaitToast(1, "Kampong H1 - Pinoke H1 is toegevoegd aan je agenda.");
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        pickCalendar(ACCOUNT, ACCOUNT);
        awaitToast(2, "Kampong H1 - Pinoke H1 is toegevoegd aan je agenda.");
        // 250 plus the tapped match: the second tap found it past the first page and updated it.
        assertEquals(251, calendar.events(ACCOUNT, ACCOUNT).size());
        shadowOf(controller).clickMenuItem(R.id.btn_add_to_calender);
        pickCalendar(ACCOUNT, ACCOUNT);
        awaitToast(3, MULTI);
        assertEquals(252, calendar.events(ACCOUNT, ACCOUNT).size()); // only the other own match is new
    }

    /** With the server unreachable, loading the calendars and adding a match show the error. */
    @Test
    public void unreachableServerShowsTheError() throws Exception {
        // calendar is still null, so no calendar server runs for the first attempt.
        ListController controller = openSchedule();
        ListView list = controller.getListView();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        pickAccount(controller);
        awaitToast(1, "Connection refused");
        Harness.waitFor("the empty chooser", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser still opens, with no calendars.
        assertEquals(0, ((ListView) shadowOf(empty).getView()).getAdapter().getCount());
        empty.dismiss();

        calendar = new CalendarServer();
        // The account is kept, so this tap goes straight to the chooser.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Harness.waitFor("the calendar chooser", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Stopped once the chooser has loaded, so only the insert meets the unreachable server.
        calendar.stop();
        pickCalendar(ACCOUNT, ACCOUNT);
        awaitToast(2, "Connection refused");
        assertTrue(calendar.events(ACCOUNT, ACCOUNT).isEmpty());
    }
}
