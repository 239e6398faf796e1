/*
 * Main screen with a bottom tab bar. Each tab index selects both a child of the tab container and
 * the bundled HTML page at the same index in TAB_PAGES. switchMainTab updates the selection state,
 * the top bar colour and visibility, and loads the page. The first tab comes from the launch
 * intent, the page's jspage calls can switch tabs through getPageTab, and the back button returns
 * to tab 0 before allowing exit.
 */
package com.brasaria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasaria.app.R;
import com.brasaria.app.common.BaseActivity;
import com.brasaria.app.common.MyApp;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends BaseWebViewActivity {

    public static final String TAB = "Tab";
    /**
     * The order must match the order of the tab views in R.id.tabs, because indexes are shared
     * between the two.
     */
    private static String[] TAB_PAGES = {"index", "main_zxkj", "main_faxian", "main_gwc", "main_geren"};

    @BaseActivity.id(R.id.tabs)
    private ViewGroup tabCtns;
    @BaseActivity.id(R.id.txt_title)
    private TextView tvTitle;
    @BaseActivity.id(R.id.topbar)
    private View topBar;
    @BaseActivity.id(R.id.topbar_border)
    private View topBarBorder;

    private long lastBackPressed;
    /**
     * Stays -1 until the first switch, so the first switchMainTab call always loads a page;
     * getChildAt(-1) returns null, so no old tab is cleared.
     */
    private int cMainTab = -1;

    /**
     * Linear search by exact name; -1 means the page is not a tab, and callers then open
     * SecondaryActivity. Example: "main_faxian" returns 2.
     */
    public static int getPageTab(String page){
        for(int i=0;i<TAB_PAGES.length;i++){
            if(TAB_PAGES[i].equals(page))
                return i;
        }
        return -1;
    }

    public static Intent getIntent(int tab, Context context){
        Intent it = new Intent(context, MainActivity.class);
        it.putExtra(TAB, tab);
        return it;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        loadView();

        // umeng
        checkUpdate();

        initWebView();

        // Opens tab 0 when the intent carries no tab extra.
        int tab = getIntent().getIntExtra(TAB, 0);
        switchMainTab(tab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(TAB_PAGES[cMainTab]=="main_gwc"){
            reload();
        }
    }

    protected void afterGetTitle(String title){
        tvTitle.setText(title);
    }

    @Override
    public void onBackPressed() {
        // From any other tab, back returns to tab 0. On tab 0, a second press within 2000 ms
        // finishes the activity, and otherwise the time of the press is recorded and a hint is
        // shown.
        if(cMainTab != 0){
            switchMainTab(0);
        }else if(System.currentTimeMillis() - lastBackPressed < 2000){
            finish();
        }else{
            lastBackPressed = System.currentTimeMillis();
            showToast("再次点击退出应用");
        }
    }

    private void checkUpdate() {
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
    }

    @Override
    public void onClick(View view) {
        // A click on a direct child of the tab container is a tab click, and that child's index is
        // the tab number; all other clicks go to the base handler.
        if(view.getParent()==tabCtns){
            int tab = tabCtns.indexOfChild(view);
            switchMainTab(tab);
        } else {
            super.onClick(view);
        }
    }

    public void switchMainTab(int tab){
        // Selecting the current tab again does nothing, so the page is not reloaded.
        if(cMainTab != tab){
            int tabNum = TAB_PAGES.length;

            ViewGroup oldTabContainer = (ViewGroup)tabCtns.getChildAt(cMainTab);
            if(oldTabContainer != null) {
                // Each tab container's first two children carry the selected state together.
                oldTabContainer.getChildAt(0).setSelected(false);
                oldTabContainer.getChildAt(1).setSelected(false);
            }
            cMainTab = tab;
            ViewGroup tabContainer = (ViewGroup)tabCtns.getChildAt(cMainTab);
            tabContainer.getChildAt(0).setSelected(true);
            tabContainer.getChildAt(1).setSelected(true);

            if(tab==0){
                topBar.setBackgroundColor(MyApp.getMyTheme().getMainColor());
                tvTitle.setTextColor(Color.WHITE);
            } else {
                topBar.setBackgroundColor(MyApp.getMyTheme().getThemeColor(R.attr.titlebar_color));
                tvTitle.setTextColor(Color.BLACK);
            }

            // With 5 tabs, tab 0 hides only the border, tab 4 hides both the bar and the border,
            // and tabs 1–3 show both.
            topBarBorder.setVisibility(tab == 0 || tab == tabNum - 1 ? View.GONE : View.VISIBLE);
            topBar.setVisibility(tab == tabNum - 1 ? View.GONE : View.VISIBLE);

            String page = TAB_PAGES[tab];
            loadPageHtml(page);
        }
    }
}
