/*
 * Covers GameRecordActivity as FluitToolkit opens it for a result, and the alarm of a timed yellow
 * card. The toolkit is built lazily by toolkit(). cards() builds the record screen from the intent
 * the toolkit queued, and back() hands its result to the toolkit by receiveResult, pausing and
 * resuming the toolkit around it. add() adds cards through DisplayCardActivity, rows are read from
 * the visible list children, stored entries come straight from the database, and taps and swipes
 * are dispatched as raw MotionEvents. The alarm test fires the scheduled PendingIntent and checks
 * where its alert appears with the toolkit closed, running, or given an unknown entry.
 */
package com.fenravo.hockeynl.fluittoolkit;

import static com.fenravo.hockeynl.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.*;
import android.provider.Settings;
import android.view.*;
import android.widget.*;
import com.fenravo.hockeynl.fluittoolkit.database.*;
import com.fenravo.hockeynl.fluittoolkit.models.GameRecordEntry;
import java.time.Duration;
import java.util.*;
import java.util.stream.IntStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.util.DataSource;

/** GameRecordActivity as FluitToolkit's card buttons open it, and the card alarm through OnAlarmReceiver. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fenravo.hockeynl.fluittoolkit")
public class GameRecordTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until toolkit() builds it; a test sets it back to null to get a fresh toolkit.
     */
    private ActivityController<FluitToolkit> toolkit;
    private ActivityController<GameRecordActivity> record;
    /**
     * The last record screen's start, against whose intent back() returns the result.
     */
    private IntentForResult opened;

    private FluitToolkit toolkit() {
        if (toolkit == null) {
            toolkit = Robolectric.buildActivity(FluitToolkit.class, new Intent(app, FluitToolkit.class)).setup();
        }
        return toolkit.get();
    }

    /** The record screen the toolkit asks for (after a tap on button, if not 0). */
    private GameRecordActivity cards(int button) {
        if (button != 0) {
            toolkit().findViewById(button).performClick();
        }
        // With button 0 this takes a start the toolkit made by itself, as after an alarm.
        opened = shadowOf(toolkit()).getNextStartedActivityForResult();
        // Paused as when the record screen comes in front; back() resumes it.
        toolkit.pause();
        record = Robolectric.buildActivity(GameRecordActivity.class, opened.intent).setup();
        return record.get();
    }

    private void back() {
        record.get().onBackPressed();
        record.pause();
        // Delivers the record screen's result code and data to the toolkit as a return from it
        // would; the card counts on the toolkit are checked only after this.
        shadowOf(toolkit()).receiveResult(opened.intent, shadowOf(record.get()).getResultCode(), shadowOf(record.get()).getResultIntent());
        toolkit.resume();
        record.stop().destroy();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps a card, closes the card screen, types the name and presses Enter; returns the card screen's colour. */
    private static int add(GameRecordActivity r, int card, String name) {
        r.findViewById(card).performClick();
        IntentForResult shown = shadowOf(r).getNextStartedActivityForResult();
        DisplayCardActivity d = Robolectric.buildActivity(DisplayCardActivity.class, shown.intent).setup().get();
        d.findViewById(button_close_activity).performClick();
        assertTrue(d.isFinishing());
        // The card screen's result goes back with no data.
        shadowOf(r).receiveResult(shown.intent, shadowOf(d).getResultCode(), null);
        EditText field = r.findViewById(text_input_player_number_or_name);
        field.setText(name);
        // The Enter key-up adds the entry; a blank name such as two spaces adds none, as the first
        // test checks.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The colour is read after the card screen finished, from its background.
        return ((ColorDrawable) d.findViewById(layout_display_card).getBackground()).getColor();
    }

    private static List<String> rows(GameRecordActivity r) {
        idle(0);
        ListView list = r.findViewById(list_record_entries);
        // Only laid-out children are read, so a scrolled list yields the rows on screen, not the
        // whole record.
        return IntStream.range(0, list.getChildCount()).mapToObj(i -> ((TextView) list.getChildAt(i).findViewById(text_info)).getText().toString()).toList();
    }

    private List<GameRecordEntry> stored() {
        return DAGameRecordEntry.list(new FToolSQLiteHelper(app).getReadableDatabase(), new HashMap<>(), new HashMap<>(Map.of("_id", "ASC")), 0, 0);
    }

    /** A finger along a row from x1 to x2 in 60 ms: a tap when they are equal. */
    private static void touch(GameRecordActivity r, int row, int x1, int x2) {
        idle(1000); // not a double tap
        ListView list = r.findViewById(list_record_entries);
        View v = list.getChildAt(row);
        // The vertical centre of the row, so all three events land on it.
        float y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // All events share down time t; the move halfway through gives a swipe its direction, and
        // equal x values make it a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (x1 + x2) / 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x2, y, 0));
        idle(0);
    }

    /** Opens a row's edit dialog; for a yellow card gives it 5 minutes and the alarm; saves. */
    private static Dialog edit(GameRecordActivity r, int row, boolean yellow) {
        touch(r, row, 100, 100);
        Dialog d = ShadowDialog.getLatestDialog();
        // Duration and alarm rows appear only for a yellow card.
        assertEquals(yellow ? View.VISIBLE : View.GONE, d.findViewById(row_duration).getVisibility());
        assertEquals(yellow ? View.VISIBLE : View.GONE, d.findViewById(row_alarm).getVisibility());
        if (yellow) {
            ((EditText) d.findViewById(text_duration)).setText("5");
            d.findViewById(check_set_alarm).performClick();
        } else {
            ((Spinner) d.findViewById(spinner_description)).setSelection(1);
        }
        // Saves; for a non-yellow card the spinner's position 1 is the description the rows then
        // show as Obstructie.
        d.findViewById(button_edit).performClick();
        assertFalse(d.isShowing());
        return d;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    @Test
    public void eachSidesCardButtonOpensItsRecordWhereAShownCardAddsTheTypedPlayerOnEnterOrASecondTap() {
        toolkit().findViewById(button_start_timer).performClick();
        // 90 s on the running clock, which each new entry records as 01:30.0.
        idle(90000);
        GameRecordActivity r = cards(button_go_to_game_record_screen_home);
        assertEquals("Gegeven kaarten (Thuis)", text(r, label_list_record_entries_title));
        assertEquals(Color.parseColor("#E2DA08"), add(r, button_yellow_card, "7"));
        assertEquals(List.of("Periode 1, 01:30.0, 7, "), rows(r));
        assertEquals(Color.parseColor("#DD2B22"), add(r, button_red_card, "  "));
        // Two spaces count as no name: the row count stays 1.
        assertEquals(1, rows(r).size());
        ((EditText) r.findViewById(text_input_player_number_or_name)).setText("12");
        // A second tap on the card just shown adds the typed name without Enter.
        r.findViewById(button_red_card).performClick();
        assertEquals(List.of("Periode 1, 01:30.0, 7, ", "Periode 1, 01:30.0, 12, "), rows(r));
        // An empty name adds no row, so the home side ends with two cards.
        assertEquals(Color.parseColor("#3A8936"), add(r, button_green_card, ""));
        back();
        r = cards(button_number_of_cards_guest);
        assertEquals("Gegeven kaarten (Uit)", text(r, label_list_record_entries_title));
        // The guest side starts empty: each side keeps its own entries.
        assertEquals(List.of(), rows(r));
        add(r, button_green_card, "3");
        back();
        assertEquals("2 1", text(toolkit(), button_number_of_cards_home) + " " + text(toolkit(), button_number_of_cards_guest));
        toolkit.pause().stop().destroy();
        toolkit = null; // a new toolkit reads both sides back from the database
        assertEquals("2 1", text(toolkit(), button_number_of_cards_home) + " " + text(toolkit(), button_number_of_cards_guest));
    }

    @Test
    public void anEditedEntryIsSavedAYellowOnesAlarmSetAndASwipeOffersToDeleteTheSwipedEntryAlsoWhenScrolled() {
        GameRecordActivity r = cards(button_go_to_game_record_screen_home);
        add(r, button_green_card, "7");
        add(r, button_yellow_card, "8");
        edit(r, 0, false);
        assertEquals("Periode 1, 00:00.0, 7, Obstructie", rows(r).get(0));
        assertEquals("Obstructie", stored().get(0).getDescription());
        // Editing a non-yellow entry schedules nothing.
        assertEquals(List.of(), alarms().getScheduledAlarms());

        // Bounds the alarm: 5 minutes is 300000 ms, so it must fall between before + 300000 and
        // now + 300000.
        long before = System.currentTimeMillis();
        edit(r, 1, true);
        assertEquals(5, stored().get(1).getDuration());
        String id = String.valueOf(stored().get(1).getId());
        // A lookup by _id returns exactly the edited entry.
        assertEquals(List.of("8"), DAGameRecordEntry.list(new FToolSQLiteHelper(app).getReadableDatabase(), new HashMap<>(Map.of("_id", id)),
                new HashMap<>(), 0, 0).stream().map(GameRecordEntry::getPlayerNumberOrName).toList());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 300000 && alarm.triggerAtTime <= System.currentTimeMillis() + 300000);

        View delete = ((ListView) r.findViewById(list_record_entries)).getChildAt(1).findViewById(button_delete_entry);
        // A swipe from x 300 to x 20 reveals that row's delete button, fetched before the swipe.
        touch(r, 1, 300, 20);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals(List.of("Periode 1, 00:00.0, 7, Obstructie"), rows(r));
        assertEquals(1, stored().size());
        // Deleting the yellow entry also cancels its alarm.
        assertEquals(List.of(), alarms().getScheduledAlarms());

        // a record longer than the list shows, scrolled two rows down: the swiped row's delete removes that entry
        IntStream.rangeClosed(1, 6).forEach(i -> add(r, button_green_card, "Speler " + i));
        ListView list = r.findViewById(list_record_entries);
        // With seven entries, setSelection(2) puts the third, Speler 2, at child 0, so child
        // indices no longer match entry positions.
        list.setSelection(2);
        touch(r, 0, 300, 20);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(button_delete_entry).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(button_delete_entry).getVisibility());
        list.getChildAt(0).findViewById(button_delete_entry).performClick();
        assertFalse(stored().stream().anyMatch(e -> e.getPlayerNumberOrName().equals("Speler 2")));
        // Seven entries less the deleted one.
        assertEquals(6, stored().size());
    }

    private void fireAlarm() throws Exception {
        // Sends the operation the app scheduled, as the alarm going off would.
        alarms().getNextScheduledAlarm().operation.send();
        idle(0);
    }

    /** The showing alert's message; dismisses it. */
    private static String alert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // Dismissing now means the next call's isShowing check passes only for a newly shown
        // alert.
        alert.dismiss();
        return shadowOf(alert).getMessage().toString();
    }

    @Test
    public void aCardAlarmShowsItsEntryWhereverTheToolkitIs() throws Exception {
        // A known duration for the default notification sound lets its player reach STARTED.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(300, 0));
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        String wentOff = "Speler 7 (Gevaarlijk spel) mag weer het veld in: de tijdstraf van 5 minuten is voorbij.";
        GameRecordActivity r = cards(button_go_to_game_record_screen_home);
        add(r, button_yellow_card, "7");
        edit(r, 0, true);
        back();
        toolkit.pause().stop().destroy();

        // closed: OnAlarmReceiver starts the toolkit in a new task, which opens the entry's record
        fireAlarm();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(FluitToolkit.class.getName(), start.getComponent().getClassName());
        // Masked so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        toolkit = Robolectric.buildActivity(FluitToolkit.class, start).setup();
        r = cards(0);
        assertEquals(wentOff, alert());
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());

        // running: it broadcasts, to the record screen in front, or else to the toolkit
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, FluitToolkit.class);
        task.numActivities = 2;
        // Reports one task based at FluitToolkit with two activities, which the next cases rely on
        // to count as running.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
        edit(r, 0, true);
        fireAlarm();
        assertEquals(wentOff, alert());
        edit(r, 0, true);
        // With the record screen closed, the alarm goes to the toolkit, which starts the record
        // screen that cards(0) then builds.
        back();
        fireAlarm();
        cards(0);
        assertEquals(wentOff, alert());

        // an alarm whose entry is no longer stored leaves the toolkit and its running clock as they are
        back();
        toolkit().findViewById(button_start_timer).performClick();
        shadowOf(app).clearNextStartedActivities();
        // Entry 999 is not stored.
        app.sendBroadcast(new Intent("CARD_ALARM_BROADCAST").putExtra("entry_id", 999));
        idle(0);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, toolkit().findViewById(button_stop_timer).getVisibility());
        // This class has no @After, so the timer started above is stopped here.
        toolkit().stopTimer();
    }
}
