/*
 * Full-screen splash screen. On Android M and later it first requires the write-settings
 * permission by sending the user to the system settings screen and continuing in onActivityResult.
 * After that, MainActivity opens after 1500 ms unless the user taps the promotional view, which
 * opens a campaign page in SecondaryActivity instead. activityClicked keeps the two paths from
 * both running.
 */
package com.brasaria.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.brasaria.app.R;
import com.brasaria.app.common.BaseActivity;
import com.brasaria.app.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StartupActivity extends BaseActivity {

  private boolean activityClicked = false;

  private static int REQUEST_CODE = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The full-screen flag is set before super.onCreate and setContentView so the window is
    // created without a status bar.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_startup);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (!Settings.System.canWrite(this)) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_CODE);
        // Returns early so the delayed launch is scheduled only after the user comes back from the
        // settings screen.
        return;
      }
    }

    continueActivity();
  }

  private void continueActivity() {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    String date = dateFormat.format(new Date());
    // The promotional view is made visible only on three fixed calendar days, compared as
    // yyyy-MM-dd strings in the device's local time zone.
    if (date.equals("2015-06-29") || date.equals("2015-06-30")|| date.equals("2015-07-01")) {
      f(R.id.activity).setVisibility(View.VISIBLE);
    }
    new Handler().postDelayed(new Runnable() {

    @Override
    public void run() {
      // Skips the automatic launch when a tap has already started SecondaryActivity and finished
      // the splash screen.
      if(!activityClicked){
        Intent it = new Intent(StartupActivity.this, MainActivity.class);
        startActivity(it);
        overridePendingTransition(
                android.R.anim.fade_in,android.R.anim.fade_out);
        finish();
      }
    }
    }, 1500);
  }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.activity:
                activityClicked = true;
                Intent it = SecondaryActivity.getIntent("url", "http://www.campaign.example/activity?app", this);
                startActivity(it);
                finish();
                break;
        }
    }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_CODE) {
      if (Settings.System.canWrite(this)) {
        continueActivity();
      } else {
        // If the permission is still not granted, only a toast is shown and the splash screen
        // stays, because continueActivity is never called.
        ToastUtil.showLongToast("此应用需要修改系统配置权限，请允许");
      }
    }
  }
}
