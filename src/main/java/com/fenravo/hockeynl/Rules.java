/*
 * Shows one of two rule books from the bundled gamedata plist as a list of rule sections, and
 * opens RulesDetail for the tapped one. The rule set comes from the "typeOfRules" extra that
 * RulesMenu sets: "0" picks the field rules and any other value picks the indoor ones. The value
 * is kept across recreation under "type_of_rules". onCreate sets up the views and posts the parse
 * task. That task fills section_one and then posts updateList, which binds the rows to the list.
 * Each row is a map with "name" and "description", the two extras RulesDetail reads back.
 */
package com.fenravo.hockeynl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.fenravo.hockeynl.widgets.SeparatedListAdapter;
import com.fenravo.hockeynl.widgets.SingleTitleAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Rules extends BaseMenuListActivity implements MADSInterface {
    
    private static final String LOGTAG = "Rules";
    
    /**
     * Rows for the single list section. The parse task fills them before updateList wraps them in
     * a SingleTitleAdapter, and each map holds the keys written by createObject.
     */
    private final List<Map<String, ?>> section_one = new LinkedList<Map<String, ?>>();
    
    private PListXMLParser parser;
    
    private SeparatedListAdapter sAdapter;
    private ListView list;
    
    /**
     * Rule set selector: "0" for the field rules, anything else for the indoor ones. It picks the
     * tracking, the advert, the header text and the plist key.
     */
    private String typeOfRules;
    
    /**
     * Builds one row map. "name" is shown as the row title, and on a tap both keys are copied into
     * the RulesDetail intent.
     */
    public Map<String, ?> createObject(String title, String description) {
        Map<String, String> item = new HashMap<String, String>();
        item.put("name", title);
        item.put("description", description);
        
        return item;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // After recreation the saved value wins. A fresh start needs the "typeOfRules" extra,
        // because getExtras() is dereferenced directly.
        if (savedInstanceState != null) {
            typeOfRules = savedInstanceState.getString("type_of_rules");
        } else {
            typeOfRules = getIntent().getExtras().getString("typeOfRules");
        }
        
        tracker.start("UA-00000000-0", Constants.GOOGLE_DISPATCH_INTERVAL, this);
        
        if (typeOfRules.equalsIgnoreCase("0")) {
            tracker.trackEvent("Veldreglement", "", null, -1);
            tracker.trackPageView("/Veldreglement/Veld");
            // The advert is set up only for the field rules.
            initMads("Rules", this, "MADS_KEY_PLACEHOLDER", "MADS_ZONE_PLACEHOLDER", this);
        } else {
            tracker.trackEvent("Veldreglement", "Zaal", null, -1);
            tracker.trackPageView("/Veldreglement/Zaal");
        }
        
        sAdapter = new SeparatedListAdapter(this, R.layout.section_header);
        setContentView(R.layout.rules);
        
        TextView titleHeader = (TextView) findViewById(R.id.header_title);
        
        if (typeOfRules.equalsIgnoreCase("0")) {
            titleHeader.setText("Spelreglement veld");
        } else {
            titleHeader.setText("Spelreglement zaal");
        }
        
        list = getListView();
        
        ImageButton btn_refresh = (ImageButton) findViewById(R.id.btn_refresh);
        btn_refresh.setVisibility(View.GONE);
        
        Button btn_livescorebord = (Button) findViewById(R.id.btn_livescorebord);
        btn_livescorebord.setVisibility(View.GONE);
        
        // The Handler is created on the thread running onCreate, so the posted parse task runs on
        // that thread after onCreate returns.
        guiThread = new Handler();
        initThreading();
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The rules entry is hidden on the rules screen itself. Returning true still lets the menu
        // show.
        MenuItem item = menu.findItem(R.id.btn_rules);
        item.setVisible(false);
        return true;
    }
    
    private void initThreading() {
        updateTask[THREAD_DOWNLOAD_NO] = new Runnable() {
            
            @Override
            public void run() {
                // The rules ship with the app as a raw plist resource, so no network is needed.
                InputStream is = getApplicationContext().getResources().openRawResource(R.raw.gamedata);
                parser = new PListXMLParser();
                PListXMLHandler handler = new PListXMLHandler();
                parser.setHandler(handler);
                try {
                    parser.parse(is);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
                PList actualPList = ((PListXMLHandler) parser.getHandler()).getPlist();
                // Root Node
                Dict rootElement = (Dict) actualPList.getRootElement();
                
                String rulesType;
                // Maps the selector to the root key: "0" reads the "rules" dict, and any other
                // value reads "rules_zaal".
                if (typeOfRules.equalsIgnoreCase("0")) {
                    rulesType = "rules";
                } else {
                    rulesType = "rules_zaal";
                }
                
                // rules
                Dict rulesDict = (Dict) rootElement.getConfigurationObject(rulesType);
                
                // Each key of this dict becomes one row title, and the rows follow this map's
                // iteration order.
                Map<String, PListObject> configMap = rulesDict.getConfigMap();
                Set<String> keys = configMap.keySet();
                Iterator<String> it = keys.iterator();
                while (it.hasNext()) {
                    
                    String key = it.next();
                    
                    Array array = (Array) configMap.get(key);
                    
                    // Each value is an array whose first element is the array of rule strings.
                    // Later elements are not read.
                    Array rules = (Array) array.get(0);
                    
                    StringBuilder retVal = new StringBuilder();
                    
                    // Every rule is followed by a blank line. For example, rules "A" and "B" give
                    // "A\n\nB\n\n", trailing break included.
                    for (int i = 0; i < rules.size(); i++) {
                        com.longevitysoft.android.xml.plist.domain.String rule = (com.longevitysoft.android.xml.plist.domain.String) rules
                                .get(i);
                        retVal.append(rule.getValue() + "\n\n");
                    }
                    
                    section_one.add(createObject(key, retVal.toString()));
                    
                }
                
                // Posted rather than called, so the list is bound in a later message after this
                // task has finished.
                guiSetFile();
            }
        };
        
        // Removing the task first keeps a repeated call from queuing it twice.
        guiThread.removeCallbacks(updateTask[THREAD_DOWNLOAD_NO]);
        guiThread.post(updateTask[THREAD_DOWNLOAD_NO]);
    }
    
    private void guiSetFile() {
        guiThread.post(new Runnable() {
            public void run() {
                updateList();
            }
        });
    }
    
    /**
     * Adds the rows as one untitled section and wires taps to RulesDetail. It runs once per parse.
     */
    private void updateList() {
        
        SingleTitleAdapter exone = new SingleTitleAdapter(this, R.layout.single_title_row, section_one);
        sAdapter.addSection("", exone);
        
        list.setAdapter(sAdapter);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Adapter adapter = parent.getAdapter();
                // The item is a row map from createObject, so both keys read below are present.
                Map<String, ?> one = (Map<String, ?>) adapter.getItem(position);
                Intent i = new Intent(Rules.this, RulesDetail.class);
                i.putExtra("title", one.get("name").toString());
                i.putExtra("description", one.get("description").toString());
                startActivity(i);
            }
        });
        
    }
    
    /**
     * Empty, because this screen places no advert button.
     */
    @Override
    public void setAdvertisement(ImageButton advertisement) {}
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved under a different key than the incoming extra. onCreate checks this key first.
        savedInstanceState.putString("type_of_rules", this.typeOfRules);
        super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.typeOfRules = savedInstanceState.getString("type_of_rules");
    }
    
}
