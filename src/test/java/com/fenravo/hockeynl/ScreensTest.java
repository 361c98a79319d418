/*
 * Exercises the news, video, about and subscription screens and the options menu the list screens
 * share, each under Robolectric against a content server over a temporary folder. Feeds are
 * written as files before a screen starts, and deleting or rewriting a file changes what the next
 * load gets; tests then wait for a known first title or a known empty-view string. The started
 * helper flattens a started intent into a pipe-joined string, so one assertion checks the target
 * class and all its extras.
 */
package com.fenravo.hockeynl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.MASTAdView.MASTAdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import stubs.ContentServer;

/** News, NewsDetail, Videos, VideosDetail, About, SubscriptionHockeyNL and the list screens' menu. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Only tests that need it start a server, so it stays null for the rest and stop checks for
     * that.
     */
    private ContentServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * One item in the JSON shape the news screen reads; type picks the category, and t sets the
     * title and the end of the image and link addresses so each item's extras can be told apart.
     */
    private static String item(int type, String t) {
        return "{\"type_id\":" + type + ",\"title\":\"" + t + "\",\"description_short\":\"Kort\",\"description\":\"<p>Lang</p>\","
                + "\"enclosure_url\":\"http://img.example/" + t + ".png\",\"photo_thumb\":\"http://img.example/t.png\","
                + "\"pubdate_android\":\"12-07-2014 09:30\",\"link\":\"http://www.sportsite.example/" + t + "\"}";
    }

    /**
     * With no items this gives an empty responseData array, which the screens show as no items.
     */
    private static String feed(String... items) {
        return "{\"responseData\":[" + String.join(",", items) + "]}";
    }

    /**
     * Writes the feed before building the screen, because setup already runs the first load.
     */
    private <T extends Activity> T start(Class<T> screen, String feedPath, String body) throws Exception {
        server = Harness.server(tmp.getRoot());
        Harness.putApi(tmp.getRoot(), feedPath, body);
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * Takes an activity or a row view, so one helper reads text from whole screens and from
     * adapter rows.
     */
    private static String text(Object in, int id) {
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * An empty part means that view shows no text, as for an item whose type has no category
     * label.
     */
    private static String row(ListView list, int pos) {
        View row = list.getAdapter().getView(pos, null, list);
        return text(row, R.id.category) + "|" + text(row, R.id.title) + "|" + text(row, R.id.date) + "|" + text(row, R.id.description);
    }

    /**
     * Items are maps keyed by field name; waiting for item 0 to carry the given title tells a
     * finished reload from old data still shown, and the visibility check fails while the list is
     * hidden.
     */
    private static void waitForRow(ListView list, String title) {
        Harness.waitFor(title, () -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE
                && title.equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("title")));
    }

    /**
     * Looks the string up through the activity, so it compares against the same text the screen
     * sets.
     */
    private static void waitForText(Activity a, int res) {
        Harness.waitFor(a.getString(res), () -> text(a, android.R.id.empty).equals(a.getString(res)));
    }

    /** The started intent as "class|extra|...". */
    private static String started(Activity a, String... keys) {
        // A missing extra is appended as "null", and each call consumes one start, so two calls
        // check two different starts.
        Intent i = shadowOf(a).getNextStartedActivity();
        String s = i.getComponent().getShortClassName();
        for (String key : keys) {
            s += "|" + i.getStringExtra(key);
        }
        return s;
    }

    private void image(String url) throws Exception {
        File file = new File(tmp.getRoot(), url.substring(7));
        Files.createDirectories(file.getParentFile().toPath());
        Files.copy(new File("stubs/sample/m.sportsite.example/feeds/cover").toPath(), file.toPath());
    }

    /**
     * Image loading runs in the background, so this polls until the view holds a BitmapDrawable
     * whose bitmap has height 40; no drawable, or any other kind, keeps it waiting.
     */
    private static void waitForImage(ImageView view) {
        Harness.waitFor("the image", () -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() == 40);
    }

    @Test
    public void newsHeadlinesShowRowsWithAdAtThreeTapOpensDetailRefreshShowsErrors() throws Exception {
        // Four items give five rows: the ad row sits at position 3, after the third item, so the
        // fourth item D is at position 4. Type 8 shows as HOOFDKLASSE and type 2 shows no
        // category.
        News news = start(News.class, "showfeed/headlines", feed(item(8, "A"), item(2, "B"), item(10, "C"), item(7, "D")));
        ListView list = news.getListView();
        waitForRow(list, "A");
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("HOOFDKLASSE|A|12-07-2014 09:30|Kort", row(list, 0));
        assertEquals("|B|12-07-2014 09:30|Kort", row(list, 1));
        assertTrue(list.getAdapter().getView(3, null, list).findViewById(R.id.mainTopAdView) instanceof MASTAdView);

        // Position 4 must open item D, so positions past the ad map back by one; D's type 7 is
        // passed as category Clubnieuws.
        list.performItemClick(null, 4, 4);
        assertEquals(".NewsDetail|D|12-07-2014 09:30|<p>Lang</p>|http://img.example/D.png|Clubnieuws|http://www.sportsite.example/D",
                started(news, "title", "date", "description", "enclosure_url", "category", "link"));

        // Deleting the feed file makes the next load fail, which the screen shows as no internet;
        // an empty feed then gives the no-items text.
        new File(tmp.getRoot(), Constants.API_URL.substring(7) + "showfeed/headlines").delete();
        news.findViewById(R.id.btn_refresh).performClick();
        waitForText(news, R.string.no_internet);
        Harness.putApi(tmp.getRoot(), "showfeed/headlines", feed());
        news.findViewById(R.id.btn_refresh).performClick();
        waitForText(news, R.string.empty);
    }

    @Test
    public void newsShortHeadlinesShowTheAdLastAndARowWithABadImageAddress() throws Exception {
        // With only two items the ad goes last, at position 2, and an item with an empty
        // photo_thumb still renders its row.
        News news = start(News.class, "showfeed/headlines", feed(item(8, "A"), item(2, "B").replace("http://img.example/t.png", "")));
        ListView list = news.getListView();
        waitForRow(list, "A");
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("|B|12-07-2014 09:30|Kort", row(list, 1));
        assertTrue(list.getAdapter().getView(2, null, list).findViewById(R.id.mainTopAdView) instanceof MASTAdView);
    }

    @Test
    public void newsTabsAndArrowsLoadTheirFeedsRhwlReadsXmlAndKnhbShowsStaticText() throws Exception {
        // The Oranje and RHWL feeds are written before start so each tab finds its reply; RHWL is
        // RSS XML at its own address, with an escaped HTML description and a pubDate without a
        // zone.
        Harness.putApi(tmp.getRoot(), "showfeed/oranje", feed(item(1, "O")));
        Harness.put(tmp.getRoot(), "http://api.feeds.example/api/1/hockey/all/1.0/hockey-world-cup-2014",
                "<rss><channel><title>WK</title>\n<item><title>Finale</title><link>http://wk.example/1</link>"
                        + "<description>&lt;b&gt;Sterk&lt;/b&gt; spel</description><pubDate>Sat, 12 Jul 2014 20:15:00</pubDate>"
                        + "<thumbnail>http://img.example/t.png</thumbnail><enclosure url=\"http://img.example/wk.png\"/></item>\n</channel></rss>");
        News news = start(News.class, "showfeed/headlines", feed(item(8, "A"), item(8, "B"), item(8, "C")));
        ListView list = news.getListView();
        View left = news.findViewById(R.id.btn_menu_left);
        waitForRow(list, "A");
        // The left arrow is disabled on the first tab and enabled on any later one.
        assertFalse(left.isEnabled());

        news.findViewById(R.id.btn_oranje).performClick();
        waitForRow(list, "O");
        assertEquals("ORANJE|O|12-07-2014 09:30|Kort", row(list, 0));
        assertTrue(left.isEnabled());

        // One step right of Oranje is the RHWL feed; its description loses its markup and its date
        // is rewritten to dd-MM-yyyy form.
        news.findViewById(R.id.btn_menu_right).performClick();
        waitForRow(list, "Finale");
        assertTrue(row(list, 0), row(list, 0).matches("RHWL\\|Finale\\|12-07-2014 (1[3-9]|2[0-3]):15:00\\|Sterk spel")); // 20:15 +0200, 24-hour
        // RSS items pass their link and the enclosure url attribute on to the detail intent.
        list.performItemClick(null, 0, 0);
        assertEquals(".NewsDetail|http://wk.example/1|http://img.example/wk.png", started(news, "link", "enclosure_url"));

        // Two steps left go from RHWL back past Oranje to the headlines, where the left arrow is
        // disabled again.
        left.performClick();
        left.performClick();
        waitForRow(list, "A");
        assertFalse(left.isEnabled());

        try (ServerSocket slow = new ServerSocket(0)) { // answers the oranje feed only after the KNHB tap
            // If the screen never connects, accept throws after fifteen seconds and the test fails
            // instead of hanging.
            slow.setSoTimeout(15000);
            // Routing HTTP through this socket's port sends the next feed request here, so its
            // reply can be held back until after the KNHB tap.
            System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
            news.findViewById(R.id.btn_oranje).performClick();
            // Runs the work the Oranje tap posted, so its request is under way before the KNHB tab
            // takes over.
            shadowOf(Looper.getMainLooper()).idle();
            news.findViewById(R.id.btn_knhb).performClick();
            assertEquals(View.VISIBLE, news.findViewById(R.id.about_knhb_scrollview).getVisibility());
            try (Socket s = slow.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // Reads and discards request lines up to the blank line that ends the headers,
                // then answers with a minimal HTTP/1.0 reply whose body is the Oranje feed.
                while (!request.readLine().isEmpty()) {
                }
                s.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + feed(item(1, "O"))).getBytes());
            }
        }
        // Once the late reply is handled the progress bar hides, yet the list must stay hidden
        // behind the KNHB text and the right arrow stays enabled.
        Harness.waitFor("the late feed", () -> news.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(news.findViewById(R.id.btn_menu_right).isEnabled());
    }

    /**
     * The share buttons start an intent that wraps the ACTION_SEND intent in its EXTRA_INTENT
     * extra; this returns the text that would be sent.
     */
    private static String send(Activity a, int button) {
        a.findViewById(button).performClick();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void newsDetailShowsItemWithAbsoluteLinksAndImageSharesItAndSurvivesRestart() throws Exception {
        server = Harness.server(tmp.getRoot());
        // The enclosure address holds a space and must still load.
        image("http://img.example/foto 1.png");
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), NewsDetail.class)
                .putExtra("title", "Oranje wint").putExtra("date", "12-07-2014 09:30").putExtra("category", "Oranje")
                .putExtra("description", "<p>Lees <a href=\"/nieuws/1\">meer</a>, <a href=\"foto/2\">foto</a>"
                        + " of <a href=\"http://ander.example/x\">elders</a>.</p>")
                .putExtra("enclosure_url", "http://img.example/foto 1.png").putExtra("link", "http://www.sportsite.example/nieuws/1");
        ActivityController<NewsDetail> controller = Robolectric.buildActivity(NewsDetail.class, tapped).setup();
        NewsDetail detail = controller.get();
        // The category goes to the header, and title and date to their own views.
        assertEquals("Oranje|Oranje wint|12-07-2014 09:30", text(detail, R.id.header_title) + "|" + text(detail, R.id.title)
                + "|" + text(detail, R.id.date));
        Spanned description = (Spanned) ((TextView) detail.findViewById(R.id.description)).getText();
        String links = "";
        // Collects link targets in order: links starting with a slash and bare relative ones both
        // get the item link's scheme and host, so foto/2 becomes a path from the root, not one
        // under /nieuws/; absolute links stay as they are.
        for (URLSpan link : description.getSpans(0, description.length(), URLSpan.class)) {
            links += link.getURL() + " ";
        }
        assertEquals("http://www.sportsite.example/nieuws/1 http://www.sportsite.example/foto/2 http://ander.example/x ", links);
        waitForImage(detail.findViewById(R.id.image));

        // Share and e-mail send the same text: title and link separated by a blank line.
        assertEquals("Oranje wint\n\nhttp://www.sportsite.example/nieuws/1", send(detail, R.id.btn_share));
        assertEquals("Oranje wint\n\nhttp://www.sportsite.example/nieuws/1", send(detail, R.id.btn_email));

        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // The second screen gets an empty intent, so title, category and share text must come back
        // from the saved bundle.
        NewsDetail again = Robolectric.buildActivity(NewsDetail.class, new Intent()).create(saved).get();
        assertEquals("Oranje|Oranje wint", text(again, R.id.header_title) + "|" + text(again, R.id.title));
        assertEquals("Oranje wint\n\nhttp://www.sportsite.example/nieuws/1", send(again, R.id.btn_share));
    }

    /**
     * One video with HTML in its description, a space in its image address and a date in
     * yyyy-MM-dd HH:mm:ss form.
     */
    private static final String VIDEO = "{\"responseData\":[{\"description_clean\":\"Alle <b>goals</b>\",\"link\":\"http://video.example/v1\","
            + "\"image_url\":\"http://img.example/v 1.png\",\"title\":\"Samenvatting\",\"date_created\":\"2014-07-12 09:30:00\","
            + "\"rating\":\"3.5\",\"views\":\"120\",\"duration\":\"3:05\"}]}";

    @Test
    public void videosShowErrorsRefreshOnTheMainThreadAndTapOpensDetailThatPlaysTheVideo() throws Exception {
        // A bare empty array, with no responseData object, still gives the no-items text.
        Videos videos = start(Videos.class, "showfeed/youtube", "[]");
        View refresh = videos.findViewById(R.id.btn_refresh);
        waitForText(videos, R.string.empty);
        new File(tmp.getRoot(), Constants.API_URL.substring(7) + "showfeed/youtube").delete();
        refresh.performClick();
        waitForText(videos, R.string.no_internet);

        Harness.putApi(tmp.getRoot(), "showfeed/youtube", VIDEO);
        refresh.performClick();
        ListView list = videos.getListView();
        waitForRow(list, "Samenvatting");
        assertEquals(1, list.getAdapter().getCount());
        // The date is shown as short month/day/year; the dot before AM accepts any one separator
        // character.
        assertTrue(row(list, 0), row(list, 0).matches("\\|Samenvatting\\|7/12/14 9:30.AM\\|"));

        list.performItemClick(null, 0, 0);
        // Peeking leaves the intent queued, so started can still consume it below and the same
        // intent then starts VideosDetail.
        Intent i = shadowOf(videos).peekNextStartedActivity();
        // The date extra must equal the displayed date, the third field of the flattened row.
        assertEquals(".VideosDetail|Samenvatting|Alle <b>goals</b>|http://img.example/v 1.png|http://video.example/v1|3.5|120|3:05|"
                + row(list, 0).split("\\|")[2], started(videos, "title", "description", "image", "link", "rating", "views", "duration", "date"));

        image("http://img.example/v 1.png");
        VideosDetail detail = Robolectric.buildActivity(VideosDetail.class, i).setup().get();
        // The detail strips the description's markup and puts labels before the view count and
        // duration.
        assertEquals("Video detail|Samenvatting|Alle goals|Keer bekeken: 120|Tijd: 3:05", text(detail, R.id.header_title) + "|"
                + text(detail, R.id.title) + "|" + text(detail, R.id.description) + "|" + text(detail, R.id.views) + "|" + text(detail, R.id.time));
        ImageView rating = detail.findViewById(R.id.rating);
        // Rating 3.5 selects the star_35 drawable.
        assertEquals(R.drawable.star_35, shadowOf(rating.getDrawable()).getCreatedFromResId());
        waitForImage(detail.findViewById(R.id.btn_video_image));
        // Tapping the image opens the video link with ACTION_VIEW.
        detail.findViewById(R.id.btn_video_image).performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://video.example/v1", view.getAction() + " " + view.getData());

        Harness.putApi(tmp.getRoot(), "showfeed/youtube", VIDEO.replace("Samenvatting", "Finale"));
        Harness.refreshUntilPosted(videos);
        // Right after the refresh is posted the adapter still holds the old title, until the main
        // thread applies the new rows.
        assertEquals("Samenvatting", ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
        waitForRow(list, "Finale");
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aboutAndSubscriptionShowTheirTitleAndContent() {
        // Neither screen needs a server: the about title and the subscription WebView address are
        // both fixed.
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals("Over deze applicatie", text(about, R.id.header_title));

        SubscriptionHockeyNL sub = Robolectric.buildActivity(SubscriptionHockeyNL.class).setup().get();
        assertEquals("Abonnement hockey.nl", text(sub, R.id.header_title));
        assertEquals("http://mobiel.magazines.example/39", shadowOf((WebView) sub.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void listScreenMenusOpenEachScreenHideTheirOwnAndLiveScoreOpensEvents() throws Exception {
        // Both list screens share the same menu expectations, except that each hides its own
        // entry.
        News news = start(News.class, "showfeed/headlines", feed());
        Videos videos = Robolectric.buildActivity(Videos.class).setup().get();
        for (Activity a : new Activity[] {news, videos}) {
            // Creating and then preparing a RoboMenu runs the same callbacks as the real options
            // menu, including the prepare step that can hide items.
            Menu menu = new RoboMenu(a);
            a.onCreateOptionsMenu(menu);
            a.onPrepareOptionsMenu(menu);
            String opened = "";
            for (int i = 0; i < menu.size(); i++) {
                // Every item, visible or not, is selected to check that it still starts a screen;
                // hidden ones get a dash, and the MyTeam item must carry KEY_MYTEAM true.
                a.onOptionsItemSelected(menu.getItem(i));
                Intent next = shadowOf(a).getNextStartedActivity();
                opened += (menu.getItem(i).isVisible() ? " " : " -") + next.getComponent().getShortClassName()
                        + (next.getBooleanExtra(Constants.KEY_MYTEAM, false) ? "+mine" : "");
            }
            assertEquals((a == news ? " -.News .Videos" : " .News -.Videos") + " .standenmotor.Clubs .standenmotor.MyTeam+mine"
                    + " .standenmotor.Favorites .fluittoolkit.FluitToolkit .RulesMenu .standenmotor.CompanyDistricts .About", opened);

            // The live score button opens the events list, not one particular event.
            a.findViewById(R.id.btn_livescorebord).performClick();
            assertEquals(".LiveScoreEvents", started(a));
        }
    }
}
