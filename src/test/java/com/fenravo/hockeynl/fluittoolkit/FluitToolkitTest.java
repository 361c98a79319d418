/*
 * Drives the FluitToolkit screen through Robolectric: the period label, the countdown in
 * text_duration, start and stop, and the period-length and score dialogs with their bounds. It
 * also covers the menu's new period and new game, and the state kept when the screen is left and
 * reopened. Time is moved by idling the main looper, which the instrumented package also reads as
 * its clock. Because the app ticks on Timer threads, expected displays are awaited with
 * Harness.waitFor rather than asserted at once. Screens are built only through open(), which
 * records them so stopClocks can stop every timer after each test.
 */
package com.fenravo.hockeynl.fluittoolkit;

import static com.fenravo.hockeynl.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import com.fenravo.hockeynl.Harness;
import com.fenravo.hockeynl.R;
import com.fenravo.hockeynl.fluittoolkit.database.*;
import com.fenravo.hockeynl.fluittoolkit.models.Game;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** The clock reads System.currentTimeMillis: instrumenting the package puts it on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fenravo.hockeynl.fluittoolkit")
public class FluitToolkitTest {

    /**
     * Holds every screen open() built, destroyed ones included, because their timers keep running
     * until stopTimer is called.
     */
    private final List<FluitToolkit> opened = new ArrayList<>();

    @After
    public void stopClocks() {
        opened.forEach(FluitToolkit::stopTimer); // the app's Timer threads outlive their screens
    }

    private ActivityController<FluitToolkit> open() {
        ActivityController<FluitToolkit> c = Robolectric.buildActivity(FluitToolkit.class,
                new Intent(RuntimeEnvironment.getApplication(), FluitToolkit.class)).setup();
        opened.add(c.get());
        return c;
    }

    private static View view(Object screen, int id) {
        // Activity and Dialog share no findViewById supertype, so the screen is cast by its
        // runtime type.
        return screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
    }

    private static String text(Object screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    private static void click(Object screen, int id) {
        view(screen, id).performClick();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void type(Dialog d, int id, String value) {
        ((EditText) view(d, id)).setText(value);
        // The key-up after setText lets the field's key handling run as after real typing; the
        // score test relies on it to see 150 shown as 99 with no other click.
        view(d, id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5));
    }

    private static void menu(FluitToolkit t, int item, int answer) {
        shadowOf(t).clickMenuItem(item);
        // Answers the confirmation alert the menu item opened, then runs what the answer posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
        idle(0);
    }

    private static long remaining(FluitToolkit t) {
        String[] p = text(t, text_duration).split("[:.]");
        // Turns mm:ss.t into milliseconds: 34:54.7 splits into 34, 54 and 7, giving 34*60000 +
        // 54*1000 + 7*100 = 2094700.
        return Long.parseLong(p[0]) * 60000 + Long.parseLong(p[1]) * 1000 + Long.parseLong(p[2]) * 100;
    }

    @Test
    public void aFirstStartStoresANewGameWhoseClockCountsDownUntilStopped() {
        FluitToolkit t = open().get();
        assertEquals("Periode 1 35:00.0", text(t, text_game_period) + " " + text(t, text_duration));
        // 2100000 ms is the 35:00.0 shown above.
        assertEquals(2100000, ((Game) DAGame.get(new FToolSQLiteHelper(t).getReadableDatabase(), new HashMap<>())).getDurationInAPeriod());
        assertTrue(DAGame.add(new FToolSQLiteHelper(t).getWritableDatabase(), new HashMap<>()) > 0); // a game of defaults
        click(t, button_start_timer);
        idle(5250);
        // 2100000 minus the 5250 ms idled is 2094750, which the display shows as 34:54.7.
        Harness.waitFor("a tick", () -> text(t, text_duration).equals("34:54.7"));
        click(t, button_stop_timer);
        idle(10000);
        // Ten seconds after the stop the display has not moved.
        assertEquals("34:54.7", text(t, text_duration));
        assertEquals(View.VISIBLE, view(t, button_start_timer).getVisibility());
    }

    @Test
    public void aPeriodRunningOutStartsTheNextOneAndBlowsTheWhistleOnceAfterTheScreenWasLeft() throws Exception {
        // A 10000 ms period, written before any screen opens so the first one reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(FluitToolkit.PREFERENCES_NAME, 0).edit()
                .putLong(FluitToolkit.PREF_KEY_DURATION_IN_A_PERIOD, 10000).commit();
        DataSource whistle = DataSource.toDataSource("android.resource://com.fenravo.hockeynl/" + R.raw.fluit);
        // A 300 ms duration lets ShadowMediaPlayer prepare and start the whistle resource.
        ShadowMediaPlayer.addMediaInfo(whistle, new ShadowMediaPlayer.MediaInfo(300, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        ActivityController<FluitToolkit> left = open();
        click(left.get(), button_start_timer);
        // The first screen is left with its clock running; with the single player asserted below,
        // this shows the whistle is blown once and not also by the closed screen.
        left.pause().stop().destroy();
        Thread.sleep(100); // a tick under way when the screen closed lands before the clock moves on
        idle(0);
        FluitToolkit t = open().get();
        idle(10000);
        Harness.waitFor("the next period", () -> text(t, text_game_period).equals("Periode 2"));
        Thread.sleep(100); // room for the closed screen's clock, were it still ticking
        idle(0);
        // The next period starts at its full 10 s.
        assertEquals("00:10.0", text(t, text_duration));
        assertEquals(1, players.size());
        assertEquals(whistle, players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void theMenuChangesThePeriodLengthWithin0And5959AndStartsAPeriodOrGameAfterConfirmation() {
        FluitToolkit t = open().get();
        shadowOf(t).clickMenuItem(menu_item_change_game_current_time);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("35", text(d, text_minute));
        type(d, text_minute, "75");
        type(d, text_second, "75");
        click(d, button_increase_second);
        // Typed 75s are held at 59, and the + button at 59 seconds keeps them there.
        assertEquals("59:59", text(d, text_minute) + ":" + text(d, text_second));
        type(d, text_minute, "0");
        type(d, text_second, "0");
        click(d, button_decrease_second);
        // The - button at zero stays at 0.
        assertEquals("0:0", text(d, text_minute) + ":" + text(d, text_second));
        type(d, text_minute, "20");
        click(d, button_commit_change_time);
        assertEquals("20:00.0", text(t, text_duration));

        // A negative answer leaves the period alone and a positive one advances it; a new game
        // then goes back to period 1 and keeps the 20-minute length.
        menu(t, menu_item_new_game_period, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Periode 1", text(t, text_game_period));
        menu(t, menu_item_new_game_period, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Periode 2", text(t, text_game_period));
        menu(t, menu_item_new_game, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Periode 2", text(t, text_game_period));
        menu(t, menu_item_new_game, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Periode 1 20:00.0", text(t, text_game_period) + " " + text(t, text_duration));
    }

    @Test
    public void theScoreDialogKeepsScoresBetween0And99() {
        FluitToolkit t = open().get();
        click(t, button_score_guest);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Stand aanpassen (0 - 0)", shadowOf(d).getTitle().toString());
        click(d, button_increase_score_home);
        // Decreasing a score at 0 leaves it at 0.
        click(d, button_decrease_score_guest);
        assertEquals("0", text(d, text_score_guest));
        type(d, text_score_guest, "150");
        assertEquals("99", text(d, text_score_guest));
        click(d, button_commit_change_scores);
        assertEquals("1 99", text(t, button_score_home) + " " + text(t, button_score_guest));
    }

    @Test
    public void comingBackRestoresTheGameAddingTheTimeAwayOnlyWhileTheClockRan() {
        ActivityController<FluitToolkit> c = open();
        click(c.get(), button_score_home);
        click(ShadowDialog.getLatestDialog(), button_increase_score_home);
        click(ShadowDialog.getLatestDialog(), button_commit_change_scores);
        click(c.get(), button_start_timer);
        idle(3000);
        c.pause().stop();
        idle(60000);
        c.restart().start().resume();
        FluitToolkit same = c.get();
        // 3 s played and 60 s away (starting a screen moves Robolectric's clock a few ms)
        Harness.waitFor("a tick", () -> Math.abs(remaining(same) - (2100000 - 63000)) < 500);

        c.pause().stop().destroy();
        idle(60000);
        c = open();
        FluitToolkit t = c.get();
        assertEquals("1", text(t, button_score_home));
        // 123 s off the full period: 3 s played, 60 s away after the stop, and 60 s more after the
        // screen was destroyed, since the clock kept running.
        assertTrue(text(t, text_duration), Math.abs(remaining(t) - (2100000 - 123000)) < 500);
        click(t, button_stop_timer);
        String shown = text(t, text_duration);
        c.pause().stop().destroy();
        idle(60000);
        t = open().get();
        // Once stopped, the shown time survives a minute away and a new screen unchanged.
        assertEquals(shown, text(t, text_duration));
        assertEquals(View.VISIBLE, view(t, button_start_timer).getVisibility());
    }
}
