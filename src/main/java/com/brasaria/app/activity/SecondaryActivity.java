/*
 * Shows one page outside the tab bar. If the page is "url", params holds a full URL that is loaded
 * directly; otherwise a bundled HTML page is loaded with params as its query string. Back steps
 * through web history first, and finishing while this is the task root starts MainActivity so the
 * app does not simply close. After a WeChat payment, the page name decides where the user goes
 * next.
 */
package com.brasaria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brasaria.app.R;
import com.brasaria.app.common.BaseActivity;

public class SecondaryActivity extends BaseWebViewActivity {

    public static final String PAGE = "Page";
    public static final String PARAMS = "params";

    @BaseActivity.id(R.id.topbar)
    private FrameLayout topbar;

    @BaseActivity.id(R.id.txt_title)
    protected TextView tvTitle;

    private String page;
    private String params;

    /**
     * Both extras are read in onCreate; page must not be null, because it is compared with equals
     * there.
     */
    public static Intent getIntent(String page, String params, Context context){
        Intent it = new Intent(context, SecondaryActivity.class);
        it.putExtra(PAGE, page);
        it.putExtra(PARAMS, params);
        return it;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;
            // Jumps to tab 0 of MainActivity, using the same path the bridge's TAB_MAIN messages
            // use.
            case R.id.btn_home:
                gotoHome(0);
        }
    }

    public void gotoHome(int mainTab){
        Intent intent = MainActivity.getIntent(mainTab, this);
        // CLEAR_TOP removes the activities above an existing MainActivity in the task, so
        // returning home does not leave secondary pages stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        loadView();

        page = getIntent().getStringExtra(PAGE);
        params = getIntent().getStringExtra(PARAMS);
        initWebView();

        // For "url" the params string is used as the address itself, not as a query string.
        if(page.equals("url")){
            webView.loadUrl(params);
        }else{
            loadPageHtml(page, params);
        }
    }


    protected void afterGetTitle(String title){
        tvTitle.setText(title);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public void finish(){
        // When no activity lies below this one, MainActivity is started first so closing this page
        // leads to the main screen.
        if(isTaskRoot()){
            Intent it = new Intent(this, MainActivity.class);
            startActivity(it);
        }
        super.finish();
    }

    protected void onWechatPaySuccess(){
        super.onWechatPaySuccess();
        // A "charge" page returns to the "main_geren" tab (index 4); a "pay" page opens
        // "pay_result" in a new SecondaryActivity and closes itself, so back does not return to
        // payment.
        if(page.equals("charge")){
            gotoHome(MainActivity.getPageTab("main_geren"));
        }else if(page.equals("pay")){
            Intent intent = getIntent("pay_result", "", this);
            startActivity(intent);
            finish();
        }
    }
}
