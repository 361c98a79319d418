/*
 * Offers a two-row menu, field hockey and indoor hockey, and opens Rules with the matching rule
 * set. The rows are built in onCreate and bound at once by updateList. A tap passes the row's
 * "type" value as the "typeOfRules" extra, which Rules reads as "0" for field and anything else as
 * indoor. It reuses the rules layout with its own header text and hides the refresh and live-score
 * buttons.
 */
package com.fenravo.hockeynl;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenravo.hockeynl.widgets.SeparatedListAdapter;
import com.fenravo.hockeynl.widgets.SingleTitleAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RulesMenu extends BaseMenuListActivity implements MADSInterface {
    
    private static final String LOGTAG = "RulesMenu";
    
    /**
     * Fixed rows. Each map carries "name" for display and "type" for the rule set selector.
     */
    private final List<Map<String, ?>> section_one = new LinkedList<Map<String, ?>>();
    
    private SeparatedListAdapter sAdapter;
    private ListView list;
    
    public Map<String, ?> createObject(String title, String type) {
        Map<String, String> item = new HashMap<String, String>();
        item.put("name", title);
        item.put("type", type);
        
        return item;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        tracker.start("UA-00000000-0", Constants.GOOGLE_DISPATCH_INTERVAL, this);
        
        tracker.trackEvent("Veldreglement", "", null, -1);
        tracker.trackPageView("/Veldreglement");
        
        sAdapter = new SeparatedListAdapter(this, R.layout.section_header);
        setContentView(R.layout.rules);
        
        TextView titleHeader = (TextView) findViewById(R.id.header_title);
        titleHeader.setText("Spelreglement");
        
        list = getListView();
        
        ImageButton btn_refresh = (ImageButton) findViewById(R.id.btn_refresh);
        btn_refresh.setVisibility(View.GONE);
        
        Button btn_livescorebord = (Button) findViewById(R.id.btn_livescorebord);
        btn_livescorebord.setVisibility(View.GONE);
        
        // The type strings must match what Rules tests, where only "0" selects the field rules and
        // "1" falls into the indoor branch.
        section_one.add(createObject("Veldhockey", "0"));
        section_one.add(createObject("Zaalhockey", "1"));
        
        updateList();
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The rules menu entry is hidden here, since this screen is the way into the rules.
        MenuItem item = menu.findItem(R.id.btn_rules);
        item.setVisible(false);
        return true;
    }
    
    /**
     * Wraps the two rows in one untitled section and sets the tap handler. Unlike Rules, it is
     * called directly from onCreate with no posting.
     */
    private void updateList() {
        
        SingleTitleAdapter exone = new SingleTitleAdapter(this, R.layout.single_title_row, section_one);
        sAdapter.addSection("", exone);
        
        list.setAdapter(sAdapter);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Adapter adapter = parent.getAdapter();
                Map<String, ?> one = (Map<String, ?>) adapter.getItem(position);
                Intent i = new Intent(RulesMenu.this, Rules.class);
                // Forwards the selector as text. Rules reads it with getString under this same
                // key.
                i.putExtra("typeOfRules", one.get("type").toString());
                startActivity(i);
            }
        });
        
    }
    
    @Override
    public void setAdvertisement(ImageButton advertisement) {}
    
}
