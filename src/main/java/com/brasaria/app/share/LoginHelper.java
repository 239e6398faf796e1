/*
 * Shows a full-screen login dialog whose buttons hand off to ShareActivity's bind methods,
 * animates the three social icons in and out, and sends a third-party login to the server through
 * Requester. The dialog and its root view are built on the first showLoginDialog and reused
 * afterwards. clearLoginIcons and the animation code read dialogView, so showLoginDialog must run
 * before them. A successful login stores the user and request token in UserConfig before the
 * optional LoginResultListener is told. Failures tell the listener and show a toast.
 */
package com.brasaria.app.share;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.brasaria.app.R;
import com.brasaria.app.bean.UserInfo;
import com.brasaria.app.bean.wrapper.UserInfoWrapper;
import com.brasaria.app.common.UserConfig;
import com.brasaria.app.util.HttpCallBack;
import com.brasaria.app.util.Requester;
import com.brasaria.app.util.ToastUtil;
import com.brasaria.app.util.bitmap.ImgUtil;

import net.qiujuer.imageblurring.util.FastBlur;

public class LoginHelper {

    private ShareActivity shareActivity;
    /**
     * Recycled when the dialog is dismissed, if it is set and not yet recycled.
     */
    private Bitmap bitmapBg;
    private Dialog loginDialog;
    private ViewGroup dialogView;
    /**
     * Optional; every callback checks it for null before use.
     */
    private LoginResultListener loginResultListener;

    public LoginHelper(ShareActivity shareActivity) {
        this.shareActivity = shareActivity;
    }

    /**
     * Closes through the slide-out animation rather than at once.
     */
    public void dismissDialog() {
        clearLoginIcons();
    }

    /**
     * Passes the ShareUserInfo fields to Requester.login; the outcome arrives on the HttpCallBack
     * methods below.
     */
    public void login(LoginType loginType, ShareUserInfo shareUserInfo) {
        Requester.login(loginType, shareUserInfo.externalUid, shareUserInfo.externalName, shareUserInfo.avatar, shareUserInfo.token, shareUserInfo.other, new HttpCallBack<UserInfoWrapper>() {

            @Override
            public void onSucceed(UserInfoWrapper userInfoWrapper) {
                // The user info and token are saved before the listener runs, so the listener
                // already sees the updated UserConfig.
                UserConfig.updateUserInfo(userInfoWrapper.getData());
                UserConfig.setRequestToken(userInfoWrapper.getData().getToken());


                if (loginResultListener != null) {
                    loginResultListener.onLoginSucceed(userInfoWrapper.getData());
                }
            }

            @Override
            protected void onNetError() {
                if(loginResultListener!=null){
                    loginResultListener.onLoginFail();
                }
                ToastUtil.showShortToast("网络不通，请检查网络设置");

            }

            @Override
            protected void onServerError(UserInfoWrapper result) {
                if(loginResultListener!=null){
                    loginResultListener.onLoginFail();
                }
                // Shows the message from the server's error body.
                ToastUtil.showLongToast(result.getError().getMessage());
            }

        });
    }

    public void setLoginResultListener(LoginResultListener loginResultListener) {
        this.loginResultListener = loginResultListener;
    }

    public void showLoginDialog() {
        // The dialog, its content view and the click listeners are built only on the first call;
        // later calls reuse them.
        if (loginDialog == null) {
            loginDialog = new Dialog(shareActivity);
            dialogView = (ViewGroup) shareActivity.getLayoutInflater().inflate(R.layout.dialog_login, null);
            // requestFeature must be called before setContentView, or the window throws.
            loginDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) loginDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            loginDialog.setContentView(dialogView);
            // Sized after setContentView so the window fills the screen and the translucent root
            // covers it.
            loginDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            shareActivity.f(R.id.login_mobile, dialogView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareActivity.bindMobile();
                }
            });
            shareActivity.f(R.id.login_sina, dialogView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareActivity.bindSina();
                }
            });
            shareActivity.f(R.id.login_qq, dialogView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareActivity.bindQq();
                }
            });
            shareActivity.f(R.id.login_wexin, dialogView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareActivity.bindWechat();
                }
            });
            // A tap on the root view itself dismisses the dialog directly, without the slide-out
            // animation.
            dialogView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginDialog.dismiss();
                }
            });

        }
        // Reset on every show: alpha 80 of 255, about 31% black.
        dialogView.setBackgroundColor(Color.argb(80, 0, 0, 0));
        // Replaced on each show; frees bitmapBg when the dialog closes.
        loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (bitmapBg != null && !bitmapBg.isRecycled())
                    bitmapBg.recycle();
            }
        });
        loginDialog.show();
        // Runs after show(), and the animations are posted to a later pass of the looper.
        showLoginIcons();
    }

    public void clearLoginIcons() {
        // Posted so the animations start on a later pass of the message loop, not inside the
        // caller.
        new Handler().post(new Runnable() {

            @Override
            public void run() {

                View vSina = shareActivity.f(R.id.login_sina, dialogView);
                View vQQ = shareActivity.f(R.id.login_qq, dialogView);
                View vWeixin = shareActivity.f(R.id.login_wexin, dialogView);

                // Each icon moves from its place down by 1.2 times its parent's height, past the
                // parent's bottom edge. The mobile button is not animated.
                TranslateAnimation aSina = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1.2f);
                aSina.setDuration(500L);
                // Accelerate factors of 0.5, 0.75 and 1.0 for Sina, QQ and WeChat give the icons
                // increasingly sharp speed-ups. This staggers their motion, though all three last
                // 500 ms.
                aSina.setInterpolator(new AccelerateInterpolator(1f / 2f));
                vSina.startAnimation(aSina);

                TranslateAnimation aQQ = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1.2f);
                aQQ.setDuration(500L);
                aQQ.setInterpolator(new AccelerateInterpolator(3f / 4f));
                vQQ.startAnimation(aQQ);

                TranslateAnimation aWeixin = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1.2f);
                aWeixin.setDuration(500L);
                aWeixin.setInterpolator(new AccelerateInterpolator(4f / 4f));
                vWeixin.startAnimation(aWeixin);

                // The 500 ms delay matches the animation duration, so the dialog closes once the
                // icons have moved out.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginDialog.dismiss();

                    }
                }, 500L);

            }
        });
    }

    /**
     * Draws bkg into a bitmap half the view's measured size, washes it with faint white, blurs it
     * with radius 5, and sets the result as the view's background. Example: a view of 1080×1920 at
     * left 0, top 100 gets a 540×960 overlay. The canvas scales by 0.5 and then shifts by −50, so
     * bkg's point (0,100) lands at overlay (0,0).
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Bitmap blur(Bitmap bkg, View view) {
        long startMs = System.currentTimeMillis();

        float radius = 5;
        float scaleFactor = 2;

        ImgUtil.checkMemory();
        Bitmap overlay = null;
        try {
            overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth() / scaleFactor),
                    (int) (view.getMeasuredHeight() / scaleFactor), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(overlay);
            canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
            canvas.scale(1 / scaleFactor, 1 / scaleFactor);
            Paint paint = new Paint();
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(bkg, 0, 0, paint);
            // Alpha 30 white, drawn over the scaled image before blurring.
            canvas.drawColor(Color.argb(30, 255, 255, 255));

            overlay = FastBlur.doBlurJniArray(overlay, (int) radius, true);
            view.setBackground(new BitmapDrawable(shareActivity.getResources(), overlay));

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        bkg.recycle();
        return overlay;
    }

    private void showLoginIcons() {
        new Handler().post(new Runnable() {

            @Override
            public void run() {

                View vSina = shareActivity.f(R.id.login_sina, dialogView);
                View vQQ = shareActivity.f(R.id.login_qq, dialogView);
                View vWeixin = shareActivity.f(R.id.login_wexin, dialogView);

                // The reverse of clearLoginIcons: each icon starts 1.2 parent heights below and
                // settles in place, decelerating with factors 0.5, 0.75 and 1.0.
                TranslateAnimation aSina = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1.2f, Animation.RELATIVE_TO_SELF, 0);
                aSina.setDuration(500L);
                aSina.setInterpolator(new DecelerateInterpolator(1f / 2f));
                vSina.startAnimation(aSina);

                TranslateAnimation aQQ = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1.2f, Animation.RELATIVE_TO_SELF, 0);
                aQQ.setDuration(500L);
                aQQ.setInterpolator(new DecelerateInterpolator(3f / 4f));
                vQQ.startAnimation(aQQ);

                TranslateAnimation aWeixin = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1.2f, Animation.RELATIVE_TO_SELF, 0);
                aWeixin.setDuration(500L);
                aWeixin.setInterpolator(new DecelerateInterpolator(4f / 4f));
                vWeixin.startAnimation(aWeixin);

            }
        });
    }

    /**
     * onLoginSucceed runs after a successful response; onLoginFail runs after a network or server
     * error.
     */
    public interface LoginResultListener {
        void onLoginSucceed(UserInfo userInfo);

        void onLoginFail();
    }

}
