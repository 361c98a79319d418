/*
 * Shows a full-screen green, yellow or red card whose colour is chosen from the integer "cardId"
 * extra, and closes itself when its close button is tapped.
 */
package com.fenravo.hockeynl.fluittoolkit;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fenravo.hockeynl.BaseActivity;
import com.fenravo.hockeynl.Constants;
import com.fenravo.hockeynl.R;
import com.fenravo.hockeynl.fluittoolkit.models.Game;

public class DisplayCardActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Colours are "#RRGGBB" strings that Color.parseColor turns into ints.
	 */
	public static final String COLOR_GREEN 	= "#3A8936";
	public static final String COLOR_YELLOW = "#E2DA08";
	public static final String COLOR_RED 	= "#DD2B22";
	
	private RelativeLayout layoutDisplayCard;
	private Button buttonCloseActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fluittoolkit_display_card);
		
		tracker.start("UA-00000000-0", Constants.GOOGLE_DISPATCH_INTERVAL, this);
		
		layoutDisplayCard = (RelativeLayout) findViewById(R.id.layout_display_card);
		buttonCloseActivity = (Button) findViewById(R.id.button_close_activity);
		
		
		
		// The id is compared with Game's card constants; any other value leaves the layout's own
		// background in place.
		int cardId = getIntent().getExtras().getInt("cardId");
		switch (cardId) {
		case Game.CARD_GREEN:
			layoutDisplayCard.setBackgroundColor(Color.parseColor(COLOR_GREEN));
			break;
		case Game.CARD_YELLOW:
			layoutDisplayCard.setBackgroundColor(Color.parseColor(COLOR_YELLOW));
			break;
		case Game.CARD_RED:
			layoutDisplayCard.setBackgroundColor(Color.parseColor(COLOR_RED));
			break;
		}
		
		buttonCloseActivity.setOnClickListener(this);

	}

	public void onClick(View v) {
		switch (v.getId()){
		// Only the close button registers this listener, so finish() simply returns to the
		// previous screen.
		case R.id.button_close_activity:
			finish();
			break;
		}
	}

}
