/*
 * Shows one news article whose title, category, date, HTML body, image URL and share link come
 * either from the launching intent's extras or from the state saved by onSaveInstanceState.
 * onCreate fills the views, rewrites the body's paragraphs and relative links, and then calls
 * initThreading. initThreading posts a task to guiThread that fetches the image through
 * ImageThreadLoader. The click handlers pass the article title, with or without the link, to
 * Utils.share or to an e-mail intent.
 */
package com.fenravo.hockeynl;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenravo.hockeynl.utils.ImageThreadLoader;
import com.fenravo.hockeynl.utils.Utils;

import java.net.MalformedURLException;

public class NewsDetail extends BaseActivity {
	private static final String LOGTAG = "NewsDetail";
	private ProgressBar loader;
	
	private ImageThreadLoader imageLoader;
	private String title;
	private String description;
	private String date;
	/**
	 * Spaces are replaced by %20 in onCreate before the URL is used or saved.
	 */
	private String enclosure_url;
	private String category;
	/**
	 * Read from the "link" extra on first launch but saved and restored under the key "share_url".
	 */
	private String share_url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		tracker.start("UA-XXXXXXXX-X", Constants.GOOGLE_DISPATCH_INTERVAL, this);

		setContentView(R.layout.news_detail);

		loader = (ProgressBar) findViewById(R.id.progressbar);

		// A saved bundle takes priority over the intent, so rotation keeps the values already
		// processed, and the replacements below then find nothing more to change.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			enclosure_url = savedInstanceState.getString("enclosure_url");
			description = savedInstanceState.getString("description");
			category = savedInstanceState.getString("category");
			date = savedInstanceState.getString("date");
			share_url = savedInstanceState.getString("share_url");
			
		} else {
			final Bundle extras = getIntent().getExtras();
			title = extras.getString("title");
			enclosure_url = extras.getString("enclosure_url");
			description = extras.getString("description");
			category = extras.getString("category");
			date = extras.getString("date");
			share_url = extras.getString("link");
		}

        tracker.trackEvent("Nieuws", "Detail", title, -1);
        tracker.trackPageView("/Nieuws/Detail/" + title);

        TextView titleHeader =(TextView) findViewById(R.id.header_title);
        titleHeader.setText(category);

		/*
		 * Escape spaces in the image URL.
		 */
		enclosure_url = enclosure_url.replace(" ", "%20");

		TextView textViewTitle = (TextView) findViewById(R.id.title);
		textViewTitle.setText(title);

		TextView textViewDescription = (TextView) findViewById(R.id.description);
		
		// Without this movement method the URLSpans produced by Html.fromHtml are drawn but do not
		// respond to taps.
		textViewDescription.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Paragraph tags become line breaks, so "<p>A</p><p>B</p>" ends up as "A<br/>B<br/>"
		// before it is parsed.
		description = description.replace("<p>", "");
		description = description.replace("</p>", "<br/>");
		
		textViewDescription.setText(correctLinkPaths(Html.fromHtml(description)));
				
		TextView textViewDate = (TextView) findViewById(R.id.date);
		textViewDate.setText(date);
		
		ImageButton btn_refresh = (ImageButton) findViewById(R.id.btn_refresh);
		btn_refresh.setVisibility(View.GONE);

		Button btn_livescorebord = (Button) findViewById(R.id.btn_livescorebord);
		btn_livescorebord.setVisibility(View.GONE);

		imageLoader = new ImageThreadLoader(getBaseContext());

		initThreading();
	}
	
	public Spanned correctLinkPaths(Spanned spantext) {
		Object[] spans = spantext.getSpans(0, spantext.length(), Object.class);
		
		for (Object nextSpan : spans) {
			int start = spantext.getSpanStart(nextSpan);
			int end = spantext.getSpanEnd(nextSpan);
			int flags = spantext.getSpanFlags(nextSpan);
			
			if (nextSpan instanceof URLSpan) {
				URLSpan origUrlSpan = (URLSpan) nextSpan;
				URLSpan newUrlSpan = origUrlSpan;
				
				// Relative links are made absolute
				if (!origUrlSpan.getURL().startsWith("http")) {
					if (origUrlSpan.getURL().startsWith("/"))
						 newUrlSpan = new URLSpan("http://www.sportsite.example" + origUrlSpan.getURL());
					else
						newUrlSpan = new URLSpan("http://www.sportsite.example/" + origUrlSpan.getURL());
				}
					
				((Spannable) spantext).removeSpan(nextSpan);
				((Spannable) spantext).setSpan(newUrlSpan, start, end, flags);
			}
		}
		
		return spantext;
	}

	/**
	 * The spinner is shown here and hidden by the posted task once loadImage has returned.
	 */
	private void initThreading() {
		loader.setVisibility(View.VISIBLE);

		updateTask[THREAD_DOWNLOAD_NO] = new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				final ImageView imageView = (ImageView) findViewById(R.id.image);

				try {
					// A non-null return is drawn at once, while a null return leaves the drawing
					// to the listener callback when the download finishes.
					bitmap = imageLoader.loadImage(enclosure_url,
							new ImageThreadLoader.ImageLoadedListener() {
								public void imageLoaded(Bitmap imageBitmap) {
									imageView.setImageBitmap(imageBitmap);
								}
							});
				} catch (MalformedURLException e) {
				}

				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}

				loader.setVisibility(View.GONE);
			}
		};
		

		guiThread.removeCallbacks(updateTask[THREAD_DOWNLOAD_NO]);
		guiThread.post(updateTask[THREAD_DOWNLOAD_NO]);
	}

	public void onClickedShare(View view) {
		shareArticle();
	}

	/**
	 * Unlike the other share buttons, this one sends only the title, without share_url.
	 */
	public void onClickedFacebook(View view) {
		Utils.share(this, "sportsite.example Standenmotor", title);
	}

	public void onClickedEmail(View view) {
		shareArticle();
	}

	/**
	 * The sendToAddress argument is not placed in the intent, so the user picks the recipient in
	 * the chosen app. If no app can handle ACTION_SEND, the exception is only logged.
	 */
	public void sendViaEmail(String sendToAddress) {
		try {
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "sportsite.example Standenmotor");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hoi\n\nIk wil je graag attenderen op het volgende bericht op sportsite.example: " + title + "\n\n" + share_url + "\n\nMeer hockeynieuws vind je op sportsite.example");
			startActivity(emailIntent);

		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}

	}

	public void onClickedTwitter(View view) {
		shareArticle();
	}
	
	public void shareArticle() {
		Log.i(LOGTAG, title + "\n\n" + share_url);
		Utils.share(this, "sportsite.example Standenmotor", title + "\n\n" + share_url);
	}

	/**
	 * The stored description and enclosure_url are the already rewritten versions.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("title", this.title);
		savedInstanceState.putString("description", this.description);
		savedInstanceState.putString("date", this.date);
		savedInstanceState.putString("enclosure_url", this.enclosure_url);
		savedInstanceState.putString("category", this.category);
		savedInstanceState.putString("share_url", this.share_url);

		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Only the fields are reloaded here, because onCreate has already filled the views from the
	 * same bundle.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		this.title = savedInstanceState.getString("title");
		this.description = savedInstanceState.getString("description");
		this.date = savedInstanceState.getString("date");
		this.enclosure_url = savedInstanceState.getString("enclosure_url");
		this.category = savedInstanceState.getString("category");
		this.share_url = savedInstanceState.getString("share_url");
	}
}
