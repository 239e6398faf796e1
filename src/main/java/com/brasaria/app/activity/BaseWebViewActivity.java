/*
 * Hosts a BaseWebView that shows bundled HTML pages and links them to native code. initWebView
 * installs a "LocalStorage" object backed by SQLite and an "Android" object whose methods handle
 * navigation, toasts, QQ/WeChat login, WeChat pay and the loading dialog. Those methods run on a
 * WebView background thread, so they hand work to the main-thread handler or to runOnUiThread.
 * Results go back to the page through loadUrl of javascript: URLs that call page functions such as
 * loginSuccess, getuiid and awarding. Subclasses must bind views before calling initWebView, and
 * they can override afterGetTitle.
 */
package com.brasaria.app.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.brasaria.app.R;
import com.brasaria.app.common.BaseActivity;
import com.brasaria.app.common.BaseWebView;
import com.brasaria.app.common.JsWebChromeClient;
import com.brasaria.app.common.LocalStorage;
import com.brasaria.app.share.ShareActivity;
import com.brasaria.app.share.ShareDialog;
import com.brasaria.app.util.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class BaseWebViewActivity extends ShareActivity {

    /**
     * These values serve both as broadcast actions for the IntentFilters in onResume and as the
     * cases matched in the receiver.
     */
    public static final String BROAD_GETUI_ID = "getuiid";
    public static final String BROAD_ZHONG_JIANG = "awarding";

    /**
     * Message codes that the JavaScript bridge posts to handler, so the matching work runs on the
     * main thread.
     */
    private static final int TYPE_RELOAD = 1;
    private static final int TYPE_TOMAIN = 2;
    private static final int TYPE_LOGIN_QQ = 3;
    private static final int TYPE_LOGIN_WX = 4;
    private static final int TYPE_PAY_WX = 5;

    @BaseActivity.id(R.id.webView)
    protected BaseWebView webView;
    @BaseActivity.id(R.id.swipe_ctn)
    protected SwipeRefreshLayout swiper;

    /**
     * Static, so every instance of every subclass shares one client; it is created on the first QQ
     * login request.
     */
    protected static Tencent tencent;

    /**
     * Kept as a field so the click listener created in shareUrl can dismiss the dialog it belongs
     * to.
     */
    private Dialog shareDialog;
    /**
     * Created on the first showLoading call and reused after that; null until then.
     */
    private ProgressDialog loadingDialog;


    /**
     * Serialises the whole WeChat auth response with fastjson into the loginSuccess call; a
     * failure is only logged, so the page then gets no callback.
     */
    @Override
    protected void onWechatCodeObtain(SendAuth.Resp authResp) {
        try {
            webView.loadUrl("javascript:loginSuccess({type: 'weixin', content:"+ JSON.toJSONString(authResp)+"})");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only the share button; subclasses override this and pass other clicks on to it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_share:
                shareUrl();
                break;
        }
    }

    /**
     * Builds a new dialog on every call and replaces the stored reference; each option dismisses
     * the dialog first and then calls a ShareActivity helper, and the two WeChat entries differ
     * only in the final boolean.
     */
    private void shareUrl(){
        shareDialog = ShareDialog.getShareDialog(BaseWebViewActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                switch (v.getId()){
                    case R.id.share_weixin_friends:
                        shareUrlToWeixin("title","","http://192.168.1.110:6060/assets/img/icon_share.png","url",true);
                        break;
                    case R.id.share_weixin:
                        shareUrlToWeixin("title","","http://192.168.1.110:6060/assets/img/icon_share.png","url",false);
                        break;
                    case R.id.share_weibo:
                        shareToWeibo("title","","http://192.168.1.110:6060/assets/img/icon_share.png","url");
                        break;
                    case R.id.share_qq:
                        shareToQq("title","","http://192.168.1.110:6060/assets/img/icon_share.png","url");
                        break;
                    case R.id.share_qq_zone:
                        shareToQqZone("title","","http://192.168.1.110:6060/assets/img/icon_share.png","url");
                        break;
                    case R.id.share_url:
                        shareCopyUrl("url");
                        break;
                }
            }
        });
        shareDialog.show();
    }
    /**
     * Needs webView and swiper to be bound already, so subclasses call it after loadView and
     * before loading any page.
     */
    @SuppressLint("JavascriptInterface")
    protected void initWebView() {
        WebSettings webSettings = webView.getSettings();

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Points WebView database storage at the "databases" folder inside the app's data
        // directory, the parent of getFilesDir().
        webSettings.setDatabasePath(getFilesDir().getParentFile().getPath() + "/databases/");
        // Gives page scripts a window.LocalStorage object whose calls read and write the SQLite
        // table behind LocalStorageJavaScriptInterface.
        webView.addJavascriptInterface(new LocalStorageJavaScriptInterface(getApplicationContext()), "LocalStorage");
        webView.setWebChromeClient(new JsWebChromeClient());
        webView.setScrollChangeListener(new BaseWebView.ScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Pull-to-refresh is allowed only when the page is scrolled to the very top;
                // otherwise a downward swipe would start a refresh instead of scrolling the page
                // up.
                if(t==0){
                    swiper.setEnabled(true);
                }else {
                    swiper.setEnabled(false);
                }
            }
        });
        // Exposed to page scripts as window.Android; every method receives one string argument,
        // which is JSON where it is parsed.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void jspage(String content){
                try {
                    JSONObject object = new JSONObject(content);
                    String page = object.getString("page");
                    String params = object.getString("params");
                    int mainTab = MainActivity.getPageTab(page);
                    if(mainTab!=-1){
                        Message msg = Message.obtain();
                        msg.what = TYPE_TOMAIN;
                        msg.arg1 = mainTab;
                        handler.sendMessage(msg);
                    }else{
                        Intent intent = SecondaryActivity.getIntent(page, params, BaseWebViewActivity.this);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void jsinfo(String content){
                try {
                    JSONObject object = new JSONObject(content);
                    String info = object.getString("info");
                    ToastUtil.showLongToast(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void jssaidan(String content){
            }

            @JavascriptInterface
            public void jsqqlogin(String content){
                handler.sendEmptyMessage(TYPE_LOGIN_QQ);
            }

            @JavascriptInterface
            public void jswxlogin(String content){
                handler.sendEmptyMessage(TYPE_LOGIN_WX);
            }

            @JavascriptInterface
            public void jswxpay(String content){
                Message msg = Message.obtain();
                msg.obj = content;
                msg.what = TYPE_PAY_WX;
                handler.sendMessage(msg);
            }

            @JavascriptInterface
            public void jsloading(String content){
                 showLoading();
            }

            @JavascriptInterface
            public void jsloaded(String content){
                cancelLoading();
            }

        }, "Android");
        // onPageFinished passes the document title to afterGetTitle; both it and onReceivedError
        // stop the refresh spinner so it cannot keep spinning after a load ends or fails.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                afterGetTitle(view.getTitle());
                swiper.setRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                swiper.setRefreshing(false);
            }
        });
        swiper.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
    }

    protected void loadPageHtml(String page, String params){
        webView.loadUrl("file:///android_asset/html/"+page+".html" + (params.isEmpty() ? "" : "?") + params);
    }

    protected void loadPageHtml(String page){
        loadPageHtml(page, "");
    }

    /**
     * Hook called after each page load finishes; the default ignores the title.
     */
    protected void afterGetTitle(String title){

    }

    private void cancelLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing if showLoading has never created the dialog.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
    private void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(BaseWebViewActivity.this);
                    loadingDialog.setMessage("加载中...");
                }
                loadingDialog.show();
            }
        });
    }

    @SuppressLint("JavascriptInterface")
    private void loadErrorHtml() {
        webView.clearHistory();
        // Registers a bridge object under the same "Android" name, replacing the one from
        // initWebView with an object that only offers jsreload; a WebView exposes the change on
        // the next page load.
        webView.addJavascriptInterface(new Object(){

            @JavascriptInterface
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void jsreload(String content){
                handler.sendEmptyMessage(TYPE_RELOAD);
            }

        }, "Android");
    }

    /**
     * Loads the current URL again, so the query string is kept.
     */
    protected void reload() {
        webView.loadUrl(webView.getUrl());
    }

    /**
     * Built while the activity is being created on the main thread, so messages posted from bridge
     * threads are handled on the main thread, one at a time and in order.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case TYPE_RELOAD:
                    reload();
                    break;
                case TYPE_TOMAIN:
                    int mainTab = msg.arg1;
                    // Only SecondaryActivity and MainActivity are handled; any other concrete
                    // subclass would fail the cast below.
                    if(BaseWebViewActivity.this instanceof SecondaryActivity){
                        ((SecondaryActivity)BaseWebViewActivity.this).gotoHome(mainTab);
                    }else{
                        ((MainActivity)BaseWebViewActivity.this).switchMainTab(mainTab);
                    }
                    break;
                case TYPE_LOGIN_QQ:
                    if(tencent==null){
                        tencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
                    }
                    // On success the page receives {type: 'qq', content: <QQ response>}; errors
                    // and cancellation are only shown as toasts.
                    tencent.login(BaseWebViewActivity.this, "all",new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("type","qq");
                                jsonObject.put("content", o);
                                webView.loadUrl("javascript:loginSuccess("
                                        + jsonObject.toString() + ")");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(UiError uiError) {
                            ToastUtil.showLongToast(uiError.errorMessage);
                        }

                        @Override
                        public void onCancel() {
                            ToastUtil.showLongToast("qq授权取消");
                        }
                    });
                    break;
                case TYPE_LOGIN_WX:
                    bindWechat();
                    break;
                case TYPE_PAY_WX:
                    try {
                        // Every key is required and is copied one to one into the WeChat PayReq. A
                        // missing key or bad JSON throws, and the catch shows a failure toast, so
                        // nothing is sent. The pay result comes back through ShareActivity.
                        JSONObject json = new JSONObject(msg.obj.toString());
                        PayReq payReq  = new PayReq();
                        payReq.appId		= json.getString("appid");
                        payReq.partnerId	= json.getString("partnerid");
                        payReq.prepayId	  = json.getString("prepayid");
                        payReq.nonceStr	  = json.getString("noncestr");
                        payReq.timeStamp  = json.getString("timestamp");
                        payReq.packageValue= json.getString("package");
                        payReq.sign		    = json.getString("sign");
                        wechat.sendReq(payReq);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showLongToast("支付失败");
                    }
                    break;
            }
        }
    };

  /**
   * Stores web-style localStorage key/value pairs in "local_storage_table": the key goes in _id,
   * and values are read from column index 1. Every call opens the database and closes it again.
   */
  private class LocalStorageJavaScriptInterface {
      private Context mContext;
      private LocalStorage localStorageDBHelper = null;
      private SQLiteDatabase database = null;

      LocalStorageJavaScriptInterface(Context c) {
          mContext = c;
          localStorageDBHelper =  LocalStorage.getInstance(mContext);
      }

      @JavascriptInterface
      public String getItem(String key) {
          // Returns null for a null key or a missing row, which the page sees as null.
          String item = null;
          if (key!=null) {
              database = localStorageDBHelper.getReadableDatabase();
              Cursor cursor = database.query("local_storage_table", null, "_id = ?",
                      new String[]{key}, null, null, null);
              if (cursor.moveToFirst()) {
                  // Reads the second column of the table; the query asks for all columns.
                  item = cursor.getString(1);
              }
              cursor.close();
              database.close();
          }

          return item;
      }
      @JavascriptInterface
      public void setItem(String key, String value) {
          // A null key or value is ignored, so a null can never be stored; the existing value,
          // read first, decides between update and insert so each key has at most one row.
          if (key!=null && value!=null) {
              // getItem closes its own database before this reopens it for writing.
              String oldValue = getItem(key);
              database = localStorageDBHelper.getWritableDatabase();
              ContentValues values = new ContentValues();
              values.put("_id", key);
              values.put("value", value);
              if (oldValue!=null) {
                  database.update("local_storage_table", values, "_id = ?", new String[]{key});
              } else {
                  database.insert("local_storage_table", null, values);
              }
              database.close();
          }
      }
      @JavascriptInterface
      public void removeItem(String key) {
          // Removing a key that does not exist deletes no rows and does nothing else.
          if (key!=null) {
              database = localStorageDBHelper.getWritableDatabase();
              database.delete("local_storage_table", "_id = ?", new String[]{key});
              database.close();
          }
      }
      @JavascriptInterface
      public void clear() {
          database = localStorageDBHelper.getWritableDatabase();
          // Deletes every row; there is no key filter.
          database.delete("local_storage_table", null, null);
          database.close();
      }
  }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action){
                case BROAD_GETUI_ID:
                    // String.valueOf turns a missing "id" extra into the text "null", which is
                    // then passed as a quoted JS string rather than as JS null.
                    webView.loadUrl("javascript:getuiid({id:"+toJsString(String.valueOf(intent.getStringExtra("id")))+"})");
                    break;
                case BROAD_ZHONG_JIANG:
                    webView.loadUrl("javascript:awarding()");
                    break;
            }
        }
    };

    private static String toJsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same receiver is registered once per action; the single unregisterReceiver in
        // onPause removes both registrations.
        registerReceiver(broadcastReceiver, new IntentFilter(BROAD_GETUI_ID));
        registerReceiver(broadcastReceiver, new IntentFilter(BROAD_ZHONG_JIANG));
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * The WebView is detached from its parent and its children are removed before destroy; this
     * requires the WebView to still have a parent.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ViewGroup)webView.getParent()).removeView(webView);
        webView.removeAllViews();
        webView.destroy();
    }
}
