/*
 * Shows one rule section's title and text, received from Rules as the "title" and "description"
 * extras. After recreation both come instead from the saved state under "rules_title" and
 * "rules_description", which onSaveInstanceState writes. The refresh and live-score buttons are
 * hidden.
 */
package com.fenravo.hockeynl;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class RulesDetail extends BaseActivity {
    
    private static final String LOGTAG = "RulesDetail";
    
    private String title;
    private String description;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        tracker.start("UA-00000000-0", Constants.GOOGLE_DISPATCH_INTERVAL, this);
        
        setContentView(R.layout.rules_detail);
        
        // Saved state takes precedence over the intent, so the same text comes back after
        // recreation.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("rules_title");
            description = savedInstanceState.getString("rules_description");
        } else {
            Bundle extras = getIntent().getExtras();
            
            title = extras.getString("title");
            description = extras.getString("description");
        }
        
        TextView titleHeader = (TextView) findViewById(R.id.header_title);
        titleHeader.setText(title);
        
        TextView textViewDescription = (TextView) findViewById(R.id.description);
        textViewDescription.setText(description);
        
        ImageButton btn_refresh = (ImageButton) findViewById(R.id.btn_refresh);
        btn_refresh.setVisibility(View.GONE);
        
        Button btn_livescorebord = (Button) findViewById(R.id.btn_livescorebord);
        btn_livescorebord.setVisibility(View.GONE);
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("rules_title", this.title);
        savedInstanceState.putString("rules_description", this.description);
        super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the fields are refreshed here. The TextViews were already filled in onCreate from
        // the same saved values.
        this.title = savedInstanceState.getString("rules_title");
        this.description = savedInstanceState.getString("rules_description");
    }
    
}
