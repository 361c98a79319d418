/*
 * Shows a news screen with a scrolling row of category buttons and a list of articles for the
 * chosen category. Picking a category, by tapping it or with the arrow buttons, goes through
 * enableButtons, which records the feed key in newsItem, scrolls the button into view, logs the
 * view, requests an ad and posts the download Runnable built in initThreading. The download result
 * comes back through setFile for JSON or setXMLFile for the "rhwl" XML feed. Both rebuild
 * section_one and pass a status string to guiSetFile, which runs updateList on guiThread to bind
 * the list and open NewsDetail on a tap. The KNHB category shows a fixed scroll view instead and
 * starts no download.
 */
package com.fenravo.hockeynl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenravo.hockeynl.widgets.ExAdapter;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Activity that owns the category selection state (newsItem, selectedNewsButtonIdx) and the shared
 * section_one list. The parsing callbacks and the GUI update both read and write that state, so
 * they are always sequenced through guiThread posts.
 */
@SuppressLint("SimpleDateFormat")
public class News extends BaseMenuListActivity implements MAST.MASTInterface, MADSInterface, DownloadListInterface, View.OnClickListener {

	/**
	 * Button positions, left to right in the scrolling row. enableButtons assigns these values,
	 * and onClick steps through them with the arrows, mapping each index back to its button id.
	 */
	public static final int IDX_BTN_NEWS = 0;
	public static final int IDX_BTN_ORANJE = 1;
	public static final int IDX_BTN_RHWL = 2;
	public static final int IDX_BTN_RABOHOOFDKLASSE = 3;
	public static final int IDX_BTN_OVERGANGSKLASSE = 4;
	public static final int IDX_BTN_EERSTEKLASSE = 5;
	public static final int IDX_BTN_KIDSZONE = 6;
	public static final int IDX_BTN_KNHB = 7;
	public static final int IDX_BTN_CLUBNIEUWS = 8;
	public static final int IDX_BTN_ZAAL = 9;
	
    private static final String LOGTAG = "News";

    /**
     * Feed key of the selected category, such as "headlines" or "rhwl". enableButtons sets it
     * before startThreading posts the download, and the Runnable uses it to build the URL and
     * choose the format.
     */
    private String newsItem;
    
    private ListView list;
	private TextView emptyView;
    private String selectedNewsCategory;
	private ProgressBar loader;
	private ImageButton btn_refresh;
	private ImageButton btn_menu_left;
	private ImageButton btn_menu_right;
	private Button btn_livescorebord;
	private ScrollView about_knhb_scrollview;
	private Button selectedNewsButton;
	/**
	 * Index of the selected button. The arrows keep it between IDX_BTN_NEWS and
	 * IDX_BTN_CLUBNIEUWS, and setStatusOfLeftRightMenuArrows reads it to enable or disable the
	 * arrows.
	 */
	private int selectedNewsButtonIdx;

	/**
	 * Article rows for the list. setFile and setXMLFile clear and refill it, the KNHB branch of
	 * enableButtons clears it, and the ExAdapter built in updateList shows it.
	 */
	private final List<Map<String, ?>> section_one = new LinkedList<Map<String, ?>>();


	/**
	 * Builds one row map. The item click listener in updateList reads title, date, description,
	 * enclosure_url, category and share_url back by these exact keys, so renaming a key breaks the
	 * detail screen.
	 */
	public Map<String, ?> createObject(String title, String image, String description_short, String description, String enclosure_url, String category, String date, String share_url) {
		Map<String, String> item = new HashMap<String, String>();
		item.put("title", title);
		item.put("description_short", description_short);
		item.put("description", description);
		item.put("image", image);
		item.put("category", category);
		item.put("date", date);
		item.put("enclosure_url", enclosure_url);
		item.put("share_url", share_url);

		return item;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		tracker.start("UA-00000000-0", Constants.GOOGLE_DISPATCH_INTERVAL, this);
        
        // Must come before enableButtons below, because startThreading posts
        // updateTask[THREAD_DOWNLOAD_NO], which initThreading creates.
        initThreading();

		setContentView(R.layout.news);
		TextView headerTitle = (TextView) this.findViewById(R.id.header_title);
		headerTitle.setText("Nieuws");
		
		HorizontalScrollView sView = (HorizontalScrollView)findViewById(R.id.horizontal_scroll_menu);
		sView.setHorizontalScrollBarEnabled(false);

		// Getting all view resources
		list = getListView();
		loader = (ProgressBar) findViewById(R.id.progressbar);
		btn_refresh = (ImageButton) findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(this);
		btn_menu_left = (ImageButton) findViewById(R.id.btn_menu_left);
		btn_menu_left.setOnClickListener(this);
		btn_menu_right = (ImageButton) findViewById(R.id.btn_menu_right);
		btn_menu_right.setOnClickListener(this);
		btn_livescorebord = (Button) findViewById(R.id.btn_livescorebord);
		btn_livescorebord.setOnClickListener(this);
		
		about_knhb_scrollview = (ScrollView) findViewById(R.id.about_knhb_scrollview);
		// Hidden at start; only the KNHB branch of enableButtons makes this panel visible.
		about_knhb_scrollview.setVisibility(View.GONE);
		
		emptyView = (TextView) findViewById(android.R.id.empty);

		// Enable Button "News"
		selectedNewsButton = (Button) findViewById(R.id.btn_nieuws);
		selectedNewsButtonIdx = IDX_BTN_NEWS;
		// Initial selection with refresh=false, so the headlines category is tracked, an ad is
		// requested and the first download starts. Before layout the button widths are 0, so the
		// scroll step in enableButtons is skipped here.
		enableButtons(selectedNewsButton, false);
		
		setStatusOfLeftRightMenuArrows();
	}
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	    // Hides the menu entry that would open this same screen.
	    MenuItem item = menu.findItem(R.id.btn_news);
	    item.setVisible(false);
        return true;
    }

    @Override
	public void onClick(View v) {
		// Each arrow moves the selection one step, clamped to the range. For example, at index 8 a
		// right press leaves the index at 8, prvSelectedIdx equals the new index, and nothing is
		// reloaded.
		if(v.equals(btn_menu_left) || v.equals(btn_menu_right)) {
			int prvSelectedIdx = selectedNewsButtonIdx;
			if(v.equals(btn_menu_left)) {
				if(selectedNewsButtonIdx > IDX_BTN_NEWS) {
					selectedNewsButtonIdx--;
				}
			} else {
				if(selectedNewsButtonIdx < IDX_BTN_CLUBNIEUWS) {
					selectedNewsButtonIdx++;
				}
			}
			if(prvSelectedIdx != selectedNewsButtonIdx) {
				Button newButton = null;
				switch(selectedNewsButtonIdx) {
					case IDX_BTN_NEWS:newButton = ((Button) findViewById(R.id.btn_nieuws)); break;
					case IDX_BTN_ORANJE:newButton = ((Button) findViewById(R.id.btn_oranje)); break;
					case IDX_BTN_RHWL:newButton = ((Button) findViewById(R.id.btn_rhwl)); break;
					case IDX_BTN_RABOHOOFDKLASSE:newButton = ((Button) findViewById(R.id.btn_rabohoofdklasse)); break;
					case IDX_BTN_OVERGANGSKLASSE:newButton = ((Button) findViewById(R.id.btn_overgangsklasse)); break;
					case IDX_BTN_EERSTEKLASSE:newButton = ((Button) findViewById(R.id.btn_eersteklasse)); break;
					case IDX_BTN_KIDSZONE:newButton = ((Button) findViewById(R.id.btn_kidszone)); break;
					case IDX_BTN_KNHB:newButton = ((Button) findViewById(R.id.btn_knhb)); break;
					case IDX_BTN_CLUBNIEUWS:newButton = ((Button) findViewById(R.id.btn_clubnieuws)); break;
				}
				if(newButton != null) {
					newButton.setSelected(true);
					// Handled like a direct tap: enableButtons with refresh=false reselects,
					// tracks and downloads the new category.
					enableButtons(newButton, false);
				}
			}
			setStatusOfLeftRightMenuArrows();
		} else if(v.equals(btn_refresh)) {
			// refresh
			enableButtons(selectedNewsButton, true);
		} else if(v.equals(btn_livescorebord)) {
			// The live scoreboard is handled by the base class.
			super.startLiveScore();
		} else {		
			//set buttons default style
			enableButtons(v, false);
			
			//set status of menu arrows
			setStatusOfLeftRightMenuArrows();
		}
	}

	/**
	 * Re-enables both arrows first and then disables only the one that would step past an end.
	 * Without the reset, an arrow would stay disabled after the selection moved away from that
	 * end.
	 */
	public void setStatusOfLeftRightMenuArrows() {
		//set status of menu arrows
		btn_menu_left.setEnabled(true);
		btn_menu_right.setEnabled(true);				
		if(selectedNewsButtonIdx == IDX_BTN_NEWS) btn_menu_left.setEnabled(false);
		if(selectedNewsButtonIdx == IDX_BTN_CLUBNIEUWS) btn_menu_right.setEnabled(false);
	}

	/**
	 * Walks the nine category buttons in row order. Each one gets its click listener, the chosen
	 * one is disabled so it cannot be tapped again, and all others are enabled. Widths are summed
	 * into xPosBtn, so xPosSelectedBtn ends as the chosen button's right edge. For example, with
	 * widths 100, 120 and 90, choosing rhwl gives a right edge of 310 and a left edge of 220.
	 */
	public void enableButtons(View v, boolean refresh) {
		selectedNewsButton = (Button) v;
		
		// If v matches none of the buttons, both ad ids stay 0, so initMast is skipped and
		// newsItem keeps its old value.
		int xPosBtn=0, xPosSelectedBtn=0, selectedBtnWidth = 0, mastSiteId = 0, mastZoneId = 0;
		boolean itemEnabled = false, continueScript = true;
		
		HorizontalScrollView sView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_menu);
		
		Button buttonNews = ((Button) findViewById(R.id.btn_nieuws));
		buttonNews.setOnClickListener(this);
		itemEnabled = v.equals(buttonNews);
		buttonNews.setEnabled(!itemEnabled);
		xPosBtn += buttonNews.getWidth();
		if(itemEnabled) { newsItem = "headlines"; selectedNewsButtonIdx = IDX_BTN_NEWS; xPosSelectedBtn = xPosBtn; selectedBtnWidth = buttonNews.getWidth(); mastSiteId = 17668; mastZoneId = 54363; }
		
		Button buttonOranje = ((Button) findViewById(R.id.btn_oranje));
		buttonOranje.setOnClickListener(this);
		itemEnabled = v.equals(buttonOranje);
		buttonOranje.setEnabled(!itemEnabled);
		xPosBtn += buttonOranje.getWidth();
		if(itemEnabled) { newsItem = "oranje"; selectedNewsButtonIdx = IDX_BTN_ORANJE; xPosSelectedBtn = xPosBtn; selectedBtnWidth = buttonOranje.getWidth(); mastSiteId = 17668; mastZoneId = 54365; }
		
		Button buttonRhwl = ((Button) findViewById(R.id.btn_rhwl));
		buttonRhwl.setOnClickListener(this);
		itemEnabled = v.equals(buttonRhwl);
		buttonRhwl.setEnabled(!itemEnabled);
		xPosBtn += buttonRhwl.getWidth();
		if(itemEnabled) { newsItem = "rhwl"; selectedNewsButtonIdx = IDX_BTN_RHWL; xPosSelectedBtn = xPosBtn; selectedBtnWidth = buttonRhwl.getWidth(); mastSiteId = 17668; mastZoneId = 54365; }
		
		Button buttonHoofdklasse = ((Button) findViewById(R.id.btn_rabohoofdklasse));
		buttonHoofdklasse.setOnClickListener(this);
		itemEnabled = v.equals(buttonHoofdklasse);
		buttonHoofdklasse.setEnabled(!itemEnabled);
		xPosBtn += buttonHoofdklasse.getWidth();
		if(itemEnabled) { newsItem = "hoofdklasse"; selectedNewsButtonIdx = IDX_BTN_RABOHOOFDKLASSE; xPosSelectedBtn = xPosBtn; selectedBtnWidth = buttonHoofdklasse.getWidth(); mastSiteId = 17668; mastZoneId = 54366; }
		
		Button buttonOvergangsklasse = ((Button) findViewById(R.id.btn_overgangsklasse));
		buttonOvergangsklasse.setOnClickListener(this);
		itemEnabled = v.equals(buttonOvergangsklasse);
		buttonOvergangsklasse.setEnabled(!itemEnabled);
		xPosBtn += buttonOvergangsklasse.getWidth();
		if(itemEnabled) { newsItem = "overgangsklasse"; selectedNewsButtonIdx = IDX_BTN_OVERGANGSKLASSE; xPosSelectedBtn = xPosBtn; selectedBtnWidth = buttonOvergangsklasse.getWidth(); mastSiteId = 17668; mastZoneId = 54367; }
	
		Button buttonEersteklasse = ((Button) findViewById(R.id.btn_eersteklasse));
		buttonEersteklasse.setOnClickListener(this);
		itemEnabled = v.equals(buttonEersteklasse);
		buttonEersteklasse.setEnabled(!itemEnabled);
		xPosBtn += buttonEersteklasse.getWidth();
		if(itemEnabled) { newsItem = "eerste-klasse"; selectedNewsButtonIdx = IDX_BTN_EERSTEKLASSE; xPosSelectedBtn = xPosBtn; selectedBtnWidth = buttonEersteklasse.getWidth(); mastSiteId = 17668; mastZoneId = 54368; }
		
		Button buttonKidszone = ((Button) findViewById(R.id.btn_kidszone));
		buttonKidszone.setOnClickListener(this);
		itemEnabled = v.equals(buttonKidszone);
		buttonKidszone.setEnabled(!itemEnabled);
		xPosBtn += buttonKidszone.getWidth();
		if(itemEnabled) { newsItem = "kidszone"; selectedNewsButtonIdx = IDX_BTN_KIDSZONE; xPosSelectedBtn = xPosBtn; selectedBtnWidth = buttonKidszone.getWidth(); mastSiteId = 17668; mastZoneId = 54369; }
		
		Button buttonKnhb = ((Button) findViewById(R.id.btn_knhb));
		buttonKnhb.setOnClickListener(this);
		itemEnabled = v.equals(buttonKnhb);
		buttonKnhb.setEnabled(!itemEnabled);
		xPosBtn += buttonKnhb.getWidth();
		// The KNHB button swaps the list for the static panel and clears section_one. It notifies
		// the adapter so old rows disappear, and sets continueScript to false so no download
		// starts. Any other choice restores the list and the normal empty view.
		if(itemEnabled) { newsItem = "knhb"; selectedNewsButtonIdx = IDX_BTN_KNHB; xPosSelectedBtn = xPosBtn; selectedBtnWidth = buttonKnhb.getWidth(); about_knhb_scrollview.setVisibility(View.VISIBLE); list.setVisibility(View.GONE); list.setEmptyView(findViewById(R.id.emptytextview)); section_one.clear(); if(list.getAdapter() != null) ((BaseAdapter) list.getAdapter()).notifyDataSetChanged(); mastSiteId = 17668; mastZoneId = 54372; continueScript = false; } else { about_knhb_scrollview.setVisibility(View.GONE); list.setVisibility(View.VISIBLE); list.setEmptyView(findViewById(android.R.id.empty));} 
	
		Button buttonClubnieuws = ((Button) findViewById(R.id.btn_clubnieuws));
		buttonClubnieuws.setOnClickListener(this);
		itemEnabled = v.equals(buttonClubnieuws);
		buttonClubnieuws.setEnabled(!itemEnabled);
		xPosBtn += buttonClubnieuws.getWidth();
		if(itemEnabled) { newsItem = "clubnieuws"; selectedNewsButtonIdx = IDX_BTN_CLUBNIEUWS; xPosSelectedBtn = xPosBtn; selectedBtnWidth = buttonClubnieuws.getWidth(); mastSiteId = 17668; mastZoneId = 54371; }
	
		// Visible inner width of the scroll row. It is 0 or less before layout, in which case no
		// scrolling is attempted.
		int limitRight = (sView.getWidth()-sView.getPaddingRight())-sView.getPaddingLeft();
		if(limitRight > 0) {
			int oldX = sView.getScrollX();		
			int oldY = 0;		
			// If the right edge is past the visible area, scroll so it lines up with the right
			// side. For example, with limitRight 300, oldX 0 and a right edge of 310, the row
			// scrolls to 10.
			if(xPosSelectedBtn > oldX + limitRight) sView.smoothScrollTo(xPosSelectedBtn-limitRight, oldY);
			// If the left edge is hidden on the left, scroll to it. For example, with oldX 250 and
			// a left edge of 220 (310 − 90), the row scrolls to 220.
			if((xPosSelectedBtn - selectedBtnWidth) < oldX) sView.smoothScrollTo((xPosSelectedBtn-selectedBtnWidth), oldY);	
		}
		
		// A refresh only reloads, with no new analytics hit and no new ad request.
		if(!refresh) {
			tracker.trackEvent("Nieuws", newsItem, null, -1);
			tracker.trackPageView("/Nieuws/" + newsItem);
			
			if(mastZoneId > 0 && mastSiteId > 0) initMast(this, mastSiteId, mastZoneId);
		}
		
		if(continueScript) {
			startThreading();	
		}
	}

    private void initThreading() {
        // Cancels any pending download with interruption first, so an older request cannot deliver
        // after a newer one. The "rhwl" key uses an absolute XML feed, and every other key uses
        // the relative "showfeed/" path as JSON. The format flag matches the two parsers,
        // setXMLFile and setFile.
        updateTask[THREAD_DOWNLOAD_NO] = new Runnable() {
			@Override
			public void run() {
				if(downloadPending[THREAD_DOWNLOAD_NO]!=null) downloadPending[THREAD_DOWNLOAD_NO].cancel(true);
				try {
					String url = "";
					if(newsItem.equals("rhwl")) {
						url = "http://api.feeds.example/api/1/hockey/all/1.0/hockey-world-cup-2014";
					} else {
						url = "showfeed/"+newsItem;
					}
					String source = newsItem.equals("rhwl") ? "xml" : "json";
					DownloadFile downloadFile = new DownloadFile(News.this, url, getApplicationContext(), false, source);
					downloadPending[THREAD_DOWNLOAD_NO] = downloadThread.submit(downloadFile);
				} catch (RejectedExecutionException e) {
				}
			}
		};
	}

	/**
	 * Hides the list and shows the spinner and loading text until updateList runs.
	 */
	private void startThreading() {
		list.setVisibility(View.GONE);
		setLoaders(true);
		emptyView.setText(R.string.loading);

		// Removing the queued Runnable before posting it again means several quick taps leave only
		// one pending download start.
		guiThread.removeCallbacks(updateTask[THREAD_DOWNLOAD_NO]);
		guiThread.post(updateTask[THREAD_DOWNLOAD_NO]);
	}

	@Override
	public void setAdvertisement(ImageButton iButton) {
		guiThread.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * The callback may arrive on any thread, so the view change is posted to guiThread.
	 */
	@Override
	public void setAdvertisement(final View adView, final boolean show) {
		guiThread.post(new Runnable() {
			@Override
			public void run() {
				updateAd(adView, show);
			}
		});
	}

	/**
	 * Replaces the content of the ad container. With show=false the container is just emptied,
	 * which removes the previous ad.
	 */
	public void updateAd(View view, boolean show) {
		TableLayout tableLayout = (TableLayout) findViewById(R.id.mads_ad);
		tableLayout.removeAllViews();
		if(show) tableLayout.addView(view);
		tableLayout.requestLayout();
	}

	@Override
	public void errorDownload(final String error) {
		guiThread.post(new Runnable() {
			@Override
			public void run() {
				updateList(error);
			}
		});
	}

	@Override
	public void setFile(String result) {
        // "ioexception" and "interrupted" are status strings, not content. They skip parsing and
        // reach updateList, which shows the no-internet text.
        if(result.compareTo("ioexception")!=0 && result.compareTo("interrupted")!=0) {
        	try {
               // Converting String to JSON-Object
        	   JSONObject object = new JSONObject(result);

        	   // Getting array of items
        	   JSONArray items = object.getJSONArray("responseData");

        	   // Adding into list
        	   section_one.clear();

        	   // An empty array becomes the EMPTY_RESULT status, which updateList shows as the
        	   // empty message. section_one has already been cleared.
        	   if (items.length() == 0) {
        		   guiSetFile("EMPTY_RESULT");
        		   return;
        	   }

        	   for (int i = 0; i < items.length(); i++) {
        		   JSONObject itemFromList = items.getJSONObject(i);

        		   // A missing key or wrong type throws JSONException and aborts the whole feed at
        		   // the catch below. Rows added before the failure stay in section_one, but
        		   // updateList does not bind them for "".
        		   int type_id = itemFromList.getInt("type_id");
        		   String description_short = itemFromList.getString("description_short");
        		   String description = itemFromList.getString("description");
        		   String enclosure_url = itemFromList.getString("enclosure_url");
        		   String news_photo_thumb = itemFromList.getString("photo_thumb");
        		   String title = itemFromList.getString("title");
        		   String pubdate = itemFromList.getString("pubdate_android");
                   String share_url = itemFromList.getString("link");

                   String category = "";
        		   // Type ids not listed, such as 2 or 9, leave the category as an empty string.
        		   switch(type_id){
    		           case 1: category = "Oranje"; break;
		               case 3: category = "Overgangsklasse"; break;
		               case 4: category = "Eerste Klasse"; break;
		               case 5: category = "Kidszone"; break;
		               case 6: category = "KNHB"; break;
		               case 7: category = "Clubnieuws"; break;
		               case 8: category = "Hoofdklasse"; break;
		               case 10: category = "Zaal"; break;
        		   }
        		   
        		   section_one.add(createObject(title, news_photo_thumb, description_short, description, enclosure_url, category, pubdate, share_url));
        	   }
           } catch (JSONException e) {
        	   Log.e(LOGTAG, "JSONException", e);
        	   // An empty string tells updateList to stop the spinner without showing the list.
        	   guiSetFile("");
        	   return;
           }

           // The raw JSON is passed only as a non-empty, non-status string, which tells updateList
           // to bind section_one.
           guiSetFile(result);
       } else {
           guiSetFile(result);
       }
	}

	@Override
	public void setXMLFile(String result) {
        // Same status-string check as setFile. Parsing starts only for real feed text.
        if(result.compareTo("ioexception")!=0 && result.compareTo("interrupted")!=0) {
        	try {
       	   		/* Creates a new factory instance. */
       	   		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
       	   		factory.setNamespaceAware(false);
       	   		/* Creates a new pull parser. */
       	   		XmlPullParser parser = factory.newPullParser();
       	   		/* Sets the input string to parse. */
       	   		Reader reader = new StringReader(result);
       	   		parser.setInput(reader);
       	   		boolean done = false;

       	   		int eventType = parser.getEventType();
       	   		// Values are reset at each item start tag. Channel-level title and link tags write
       	   		// to these variables too, but the next item start clears them.
       	   		String description_short = null, description = null, enclosure_url = null, news_photo_thumb = null, title = null, pubdate = null, share_url = null;
       	   		// Every item from this feed gets the same fixed category.
       	   		String category = "RHWL";
       	   
       	   		// Adding into list
       	   		section_one.clear();

       	   		// The input format uses Locale.ENGLISH so English day and month names parse on
       	   		// devices with any default locale. The output uses the default locale.
       	   		SimpleDateFormat formatterIn = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
       	   		SimpleDateFormat formatterOut = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
       	   		while (eventType != XmlPullParser.END_DOCUMENT && !done){
       	   			String name = parser.getName();
       	   			switch (eventType){
       	   				case XmlPullParser.START_DOCUMENT:
       	   					break;
       	   				case XmlPullParser.START_TAG:
       	   					if (name.equals("item")) {
       	   						description_short = "";
       	   						description = ""; enclosure_url = ""; news_photo_thumb = ""; title = ""; pubdate = ""; share_url = "";
       	   					}
       	   					if (name.equals("title")) {
       	   						title = parser.nextText();
       	   					}
       	   					if (name.equals("link")) {
       	   						share_url = parser.nextText();
       	   					}
       	   					if (name.equals("description")) {
       	   						description = parser.nextText();
       	   						// Html.fromHtml strips the markup, so description_short is plain
       	   						// text while description keeps the HTML for the detail screen.
       	   						description_short = Html.fromHtml(description).toString();
       	   					}
       	   					if (name.equals("pubDate")) {
       	   						pubdate = parser.nextText();
       	   						try {
       	   						     // The offset is appended so the zone pattern parses the date
       	   						     // as +0200. If parsing fails, the raw pubDate text is kept.
       	   						     Date date = formatterIn.parse(pubdate + " +0200");
       	   						     pubdate = formatterOut.format(date);
       	   						} catch (ParseException e) {
       	   						     e.printStackTrace();
       	   						}
       	   					}
       	   					// Matches only an element whose name is exactly "thumbnail"; no
       	   					// namespace handling is enabled.
       	   					if (name.equals("thumbnail")) {
       	   						news_photo_thumb = parser.nextText();
       	   					}
       	   					if (name.equals("enclosure")) {
       	   						// Read from the url attribute, not from text; it is null when the
       	   						// enclosure has no url attribute.
       	   						enclosure_url = parser.getAttributeValue(null, "url");
       	   					}

       	   					break;
       	   				case XmlPullParser.END_TAG:
       	   					// Closing the channel ends the loop, and anything after it is ignored.
       	   					if (name.equals("channel")) {
       	   						done = true;
       	   					} else if (name.equals("item")) {
       	   						// The row is added when the item closes, using the values
       	   						// collected since its start tag.
       	   						section_one.add(createObject(title, news_photo_thumb, description_short, description, enclosure_url, category, pubdate, share_url));
       	   					}
       	   					break;
       	   			}
       	   			// nextText leaves the parser on the text element's END_TAG, so next() moves on
       	   			// without reading that element twice.
       	   			eventType = parser.next();
       	   		}
       	   	} catch (IOException e) {
       	   		e.printStackTrace();
       	   		// IO and parse errors both end with "", so only the spinner stops. Rows parsed
       	   		// before the error stay in section_one but are not shown.
       	   		guiSetFile("");
       	   		return;
       	   	} catch (XmlPullParserException e) {
       	   		Log.e(LOGTAG, "XmlPullParserException", e);
       	   		guiSetFile("");
       	   		return;
       	   	}
            guiSetFile(result);
       } else {
            guiSetFile(result);
       }
	}

	/**
	 * The parse callbacks end here, so updateList always touches the views from a guiThread post.
	 */
	private void guiSetFile(final String result) {
		guiThread.post(new Runnable() {
			@Override
			public void run() {
				updateList(result);
			}
		});
	}
	
	/**
	 * Checks run in a fixed order: network status strings, then an empty feed, then an empty
	 * result or the KNHB tab, and only then binding. So any other string binds whatever
	 * section_one holds.
	 */
	private void updateList(String result) {
        // If invalid feed or network error then no data
        if(result.compareTo("ioexception")==0 || result.compareTo("interrupted")==0) {
			emptyView.setText(R.string.no_internet);
			setLoaders(false);
			return;
		}

		if(result.compareTo("EMPTY_RESULT")==0) {
			emptyView.setText(R.string.empty);
			setLoaders(false);
			return;
		}

		// A parse failure, or a result that arrives after the KNHB tab was chosen, stops the spinner
		// but leaves the loading text and the hidden list.
		if (result.length() == 0 || selectedNewsButtonIdx == IDX_BTN_KNHB) {
			setLoaders(false);
			return;
		}

        /**
        * Updating list data
        */
        list.setVisibility(View.VISIBLE);

        ExAdapter sAdapter;
        // Only the headlines tab passes true to ExAdapter; all other categories pass false.
        if (selectedNewsButtonIdx == IDX_BTN_NEWS) {
        	sAdapter = new ExAdapter(News.this, R.layout.news_row, section_one, true);
        } else {
        	sAdapter = new ExAdapter(News.this, R.layout.news_row, section_one, false);
        }
        // updating list view
        list.setAdapter(sAdapter);

        // Copies six fields of the tapped row into the NewsDetail intent. The map key share_url is
        // sent under the extra name "link".
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		@SuppressWarnings("unchecked")
        		Map<String, ?> one = (Map<String, ?>) (parent.getAdapter()).getItem(position);
        		Intent i = new Intent(News.this, NewsDetail.class);
        		i.putExtra("title", one.get("title").toString());
        		i.putExtra("date", one.get("date").toString());
        		i.putExtra("description", one.get("description").toString());
        		i.putExtra("enclosure_url", one.get("enclosure_url").toString());
        		i.putExtra("category", one.get("category").toString());
        		i.putExtra("link", one.get("share_url").toString());
        		startActivity(i);
        	}
        });
		// The spinner stops only after the adapter and click listener are in place.
		setLoaders(false);
	}

    /**
     * Shows either the spinner or the refresh button, never both, so refresh cannot be tapped
     * while a download is in progress.
     */
    public void setLoaders(boolean active) {
    	if (active) {
    		loader.setVisibility(View.VISIBLE);
    		btn_refresh.setVisibility(View.GONE);
    	} else {
    		loader.setVisibility(View.GONE);
    		btn_refresh.setVisibility(View.VISIBLE);
    	}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    // Saves selectedNewsCategory under the key "headlines"; onRestoreInstanceState reads it
	    // back under the same key.
	    outState.putString("headlines", selectedNewsCategory);
	    super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		selectedNewsCategory = savedInstanceState.getString("headlines");       
	}

}
