/*
 * Shows a subscription page in a WebView under a fixed header and keeps all navigation inside that
 * view. Links are loaded by the custom client in the same WebView. The back key steps back through
 * the page history before it closes the screen.
 */
package com.fenravo.hockeynl;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class SubscriptionHockeyNL extends BaseActivity {
    
    /**
     * Shared by onCreate and onKeyDown. It is assigned in onCreate, before any key event can
     * arrive.
     */
    WebView webview;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        tracker.start("UA-00000000-0", Constants.GOOGLE_DISPATCH_INTERVAL, this);
        
        tracker.trackEvent("Hockey.nl Abonnement", "", null, -1);
        tracker.trackPageView("/HockeyNLAbonnemement");
        
        setContentView(R.layout.subscription_hockeynl);
        
        TextView titleHeader = (TextView) findViewById(R.id.header_title);
        titleHeader.setText("Abonnement hockey.nl");
        
        ImageButton btn_refresh = (ImageButton) findViewById(R.id.btn_refresh);
        btn_refresh.setVisibility(View.GONE);
        
        Button btn_livescorebord = (Button) findViewById(R.id.btn_livescorebord);
        btn_livescorebord.setVisibility(View.GONE);
        
        webview = (WebView) findViewById(R.id.webview);
        // JavaScript is enabled for the loaded page and every page reached from it.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl("http://mobiel.magazines.example/39");
        
        // Without this client, clicked links would be handed to the system and open outside the
        // app.
        webview.setWebViewClient(new SubscriptionHockeyNLClient());
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while history exists. On the first page it falls through
        // and closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private class SubscriptionHockeyNLClient extends WebViewClient {
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            // Returning true tells the WebView the load is handled here, because loadUrl has
            // already started it.
            return true;
        }
    }
    
}
