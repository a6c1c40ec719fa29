/*
 * Plays a full-screen video ad from the shared VideoAdController on a TextureView, then replaces
 * the video with an end card. onCreate reads the orientation, skip-cap and mute extras from the
 * launching Intent, picks a layout, and derives the countdown and skip seconds from the
 * controller's duration and ad data before initViews wires views and clicks. Playback and the
 * once-per-second countdown on the main-thread handler start when the surface becomes available
 * and restart in onResume. onPause, surface destruction, showEndCard and onDestroy remove the
 * pending tick. Taps go through handleClick, which tries a deep link first, then opens a web page
 * or downloads or launches an app depending on the interact type.
 */
package com.galtedor.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.galtedor.adsdk.download.DownloadParams;
import com.galtedor.adsdk.comm.AppUtils;
import com.galtedor.adsdk.comm.DownloadManager;
import com.galtedor.adsdk.comm.image.ImageLoader;
import com.galtedor.adsdk.video.VideoAdController;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class MHFullVideoActivity extends Activity {
    private static String TAG = "MHFullVideoActivity";

    /**
     * Set from the "isMuteFlag" extra in onCreate, applied in initViews, then flipped on each tap
     * of the mute button.
     */
    private boolean muted = false;
    private int durationMs = 0; // 视频长度
    /**
     * Zero means playback is over; the surface callback and onResume only restart the countdown
     * while this is above zero, and showEndCard forces it to zero.
     */
    private int countdownSeconds = 0; // 剩余播放时间，以 s 单位
    /**
     * Decremented together with the countdown and allowed to go negative; the skip button is shown
     * once it is at or below zero.
     */
    private int skipCountdown = 0; // 可以跳过的倒计时时间，以 s 单位
    private int interactType = 0; // 交互类型 0-浏览 1-下载
    /**
     * Holds a Configuration.ORIENTATION_* value from the "orientation" extra, defaulting to
     * portrait; it selects the layout, the end-card click target and the video sizing.
     */
    private int orientation = 1; // 横竖屏
    private boolean canSkip30s = false; // 是否可以跳过 30s 以后

    /**
     * Passed, truncated to int, to reportClick in handleClick.
     */
    private float touchStartX = 0;
    private float touchStartY = 0;
    private float touchEndX = 0;
    private float touchEndY = 0;

    private TextView countdownText;
    private ImageView skipButton;
    private ImageView closeButton;
    private ImageView muteButton;
    private RelativeLayout rewardBar;
    private TextView barTitle;
    private ImageView barIcon;
    private TextView barActionText;
    private TextureView textureView;
    private RelativeLayout endCardLayout;
    private TextView endCardTitle;
    private TextView endCardDesc;
    private ImageView endCardIcon;
    private WebView endCardWebView;
    private TextView endCardAction;
    private ImageView rewardLabelIcon;
    private ImageView endCardLabelIcon;
    private LinearLayout barSecondLayout;
    private TextView barSecondTitle;
    private TextView barSecondDesc;
    private Surface surface;
    /**
     * Drives the countdown with message 0. Each tick compares the remaining seconds with fractions
     * of the duration in whole seconds to fire tracking events. Example: durationMs 20000 gives a
     * start countdown of 20, so start fires at 20, first quartile at 20000*3/4000 = 15, midpoint
     * at 10 and third quartile at 5.
     */
    private Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    //视频监测
                    if (countdownSeconds == durationMs / 1000) {
                        VideoAdController.getInstance().reportStart();
                    } else if (countdownSeconds == durationMs * 3 / 4000) {
                        VideoAdController.getInstance().reportFirstQuartile();
                    } else if (countdownSeconds == durationMs * 2 / 4000) {
                        VideoAdController.getInstance().reportMidpoint();
                    } else if (countdownSeconds == durationMs * 1 / 4000) {
                        VideoAdController.getInstance().reportThirdQuartile();
                    }
                    if (skipCountdown <= 0) {
                        skipButton.setVisibility(View.VISIBLE);
                    }
                    // At zero the end card takes over and no further tick is scheduled; otherwise
                    // the current value is shown before decrementing, so the text counts N down to
                    // 1.
                    if (countdownSeconds <= 0) {
                        showEndCard();
                    } else {
                        countdownText.setText(String.valueOf(countdownSeconds));
                        skipCountdown--;
                        countdownSeconds--;
                        countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
            }
        }
    };
    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Wraps the new SurfaceTexture so the controller can render into it; the stored
            // surface also tells onResume that a restart of the countdown is possible.
            MHFullVideoActivity.this.surface = new Surface(surface);
            VideoAdController.getInstance().setSurface(MHFullVideoActivity.this.surface);
            VideoAdController.getInstance().play();
            // Skipped after the end card has zeroed the countdown, so a recreated surface does not
            // restart ticking.
            if (countdownSeconds > 0) {
                countdownHandler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Clearing the surface keeps onResume from restarting the countdown until a new
            // surface arrives.
            MHFullVideoActivity.this.surface = null;
            countdownHandler.removeMessages(0);
            VideoAdController.getInstance().pause();
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    private String getFileNameFromUrl(String url) {
        String s = Uri.decode(url);
        if (s != null) {
            int j = s.indexOf('?');
            if (j > 0) {
                s = s.substring(0, j);
            }
            if (!s.endsWith("/")) {
                j = s.lastIndexOf('/') + 1;
                if (j > 0) {
                    s = s.substring(j);
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * Reports the click with the stored touch coordinates, then prefers the ad's deep link. Any
     * exception while parsing or launching it falls through to handleAction with the ad URL, as
     * does an empty deep link or one that no activity resolves.
     */
    private void handleClick() {
        VideoAdController.getInstance().reportClick((int) this.touchStartX, (int) this.touchStartY, (int) this.touchEndX, (int) this.touchEndY);
        String deeplink = VideoAdController.getInstance().getAdData().deep_link;
        if (deeplink != null && deeplink.length() > 0) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                boolean isInstall = false;
                // Resolution is tested before setPackage, so the app-store package restriction is
                // not part of this check.
                List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                isInstall = apps.size() > 0;
                if (isInstall) {
                    String packageName = VideoAdController.getInstance().getAdData().appstore_package_name;
                    if (packageName != null && packageName.length() > 0) {
                        intent.setPackage(packageName);
                    }
                    startActivity(intent);
                    return;
                }
            } catch (Throwable e) {
                // 打开 deeplink 失败时回退到广告落地页
            }
        }
        handleAction(VideoAdController.getInstance().getAdData().ad_url);
    }


    /**
     * With interactType 0 this opens WebViewActivity and passes the ad data's ad_url rather than
     * the url argument. Any other type resolves a package name and an .apk file name, then either
     * launches the installed app or hands the URL to DownloadManager.
     */
    private void handleAction(String url) {
        if (interactType == 0) {
            // 根据 interactType 判断是网页还是应用程序
            Intent i = new Intent(this, WebViewActivity.class);
            i.putExtra("click_url", VideoAdController.getInstance().getAdData().ad_url);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            return;
        }
        Uri uri = Uri.parse(url);
        String fsname = uri.getQueryParameter("fsname");
        String fileName = getFileNameFromUrl(url);
        String pkgName = VideoAdController.getInstance().getAdData().package_name;
        String icon = VideoAdController.getInstance().getAdData().icon_url;
        String title = VideoAdController.getInstance().getAdData().title;
        // Without a package name in the ad data, the text before the first underscore of the
        // "fsname" query parameter is used. Example: fsname "com.a.b_17" gives "com.a.b".
        if (TextUtils.isEmpty(pkgName)) {
            if (!TextUtils.isEmpty(fsname)) {
                pkgName = fsname.split("_")[0];
            } else {
                pkgName = null;
            }
        }
        // File name preference: the fsname query value, then the package name plus ".apk", then
        // the last URL path segment, then "dl.apk". A missing suffix is appended, so "game"
        // becomes "game.apk".
        if ((TextUtils.isEmpty(fsname))) {
            if ((!TextUtils.isEmpty(pkgName))) {
                fsname = pkgName + ".apk";
            } else if (!TextUtils.isEmpty(fileName)) {
                fsname = fileName;
            } else {
                fsname = null;
            }
        }
        if (TextUtils.isEmpty(fsname)) {
            fsname = "dl.apk";
        }
        if (!fsname.endsWith(".apk")) {
            fsname += ".apk";
        }
        String msg = "fsname:" + pkgName + ",fileName = " + fsname;
        DownloadParams downloadParams = new DownloadParams.Builder().setFileName(fsname).setIconUrl(icon).setUrl(url).setTitle(title).build();

        // An installed package is launched instead of downloaded; if it has no launch intent,
        // nothing happens.
        if (!TextUtils.isEmpty(pkgName) && AppUtils.isAppInstalled(MHFullVideoActivity.this, pkgName)) {
            Intent i = this.getPackageManager().getLaunchIntentForPackage(pkgName);
            if (i != null) {
                this.startActivity(i);
            }
        } else {
            DownloadManager.getInstance().startDownload(this, downloadParams);
        }
    }

    /**
     * Downloads an icon on a background thread and posts a rounded copy into its ImageView on the
     * UI thread. A failed download or decode yields null and leaves the view untouched.
     */
    private class IconLoadTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;
        int cornerRadius;

        public IconLoadTask(ImageView imageView, int cornerRadius) {
            this.imageView = imageView;
            this.cornerRadius = cornerRadius;
        }

        /**
         * Draws an opaque rounded rectangle, then composites the source with SRC_IN so only pixels
         * inside that shape survive. The paint colour only contributes its alpha as a mask.
         */
        private Bitmap toRoundedBitmap(Bitmap bitmap, int pixels) {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            canvas.drawRoundRect(rectF, pixels, pixels, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            return output;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String iconUrl = urls[0];
            Bitmap bitmap = null;
            try (InputStream in = new URL(iconUrl).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            imageView.setImageBitmap(toRoundedBitmap(bitmap, cornerRadius));
        }
    }

    private void initViews() {
        // Read here and used later by handleAction to choose between web page and download.
        interactType = VideoAdController.getInstance().getAdData().interact_type;
        endCardLayout = (RelativeLayout) findViewById(R.id.sdk_reward_endcard_rl);
        endCardIcon = (ImageView) findViewById(R.id.sdk_reward_endcard_icon);
        endCardTitle = (TextView) findViewById(R.id.sdk_reward_endcard_title);
        endCardDesc = (TextView) findViewById(R.id.sdk_reward_endcard_desc);
        endCardAction = (TextView) findViewById(R.id.sdk_reward_endcard_action);
        // Pulses the action label between 1.0x and 1.3x around its centre, reversing every 720 ms,
        // forever.
        Animation action = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        action.setDuration(720);
        action.setRepeatMode(Animation.REVERSE);
        action.setRepeatCount(Animation.INFINITE);
        endCardAction.startAnimation(action);
        barTitle = (TextView) findViewById(R.id.sdk_reward_bar_1_title);
        barSecondLayout = (LinearLayout) findViewById(R.id.sdk_reward_bar_2_ll);
        barSecondTitle = (TextView) findViewById(R.id.sdk_reward_bar_2_title);
        barSecondDesc = (TextView) findViewById(R.id.sdk_reward_bar_2_desc);
        // 设置titile & desc & icon
        String titleStr = VideoAdController.getInstance().getAdData().title;
        String descStr = VideoAdController.getInstance().getAdData().description;

            //title 或 desc 为空时单行显示另一项，否则分两行显示
        if (titleStr.length() <= 0) {
            barTitle.setVisibility(View.VISIBLE);
            barTitle.setText(descStr);
        } else if (descStr.length() <= 0) {
            barTitle.setVisibility(View.VISIBLE);
            barTitle.setText(titleStr);
        } else {
            barSecondLayout.setVisibility(View.VISIBLE);
            barSecondTitle.setText(titleStr);
            barSecondDesc.setText(descStr);
        }


        endCardTitle.setText(titleStr);
        endCardDesc.setText(descStr);

        // 如果icon为空不在底部显示
        barIcon = (ImageView) findViewById(R.id.sdk_reward_bar_icon);
        String iconUrl = VideoAdController.getInstance().getAdData().icon_url;
        // The icon URL must be non-null; when it is empty, the bar icon stays hidden and no
        // download starts. The two tasks fetch the same URL independently.
        if (iconUrl.length() > 0) {
            barIcon.setVisibility(View.VISIBLE);
            // icon圆角弧度
            int cornerRadius = 100;
            new IconLoadTask(barIcon, cornerRadius).execute(iconUrl);
            new IconLoadTask(endCardIcon, cornerRadius).execute(iconUrl);
        }

        rewardBar = (RelativeLayout) findViewById(R.id.sdk_reward_bar);
        // 设置下载与点击逻辑
        barActionText = (TextView) findViewById(R.id.sdk_reward_bar_action);
        // Other interact types keep whatever label the layout provides.
        if (interactType == 0) {
            barActionText.setText("查看详情");
            endCardAction.setText("查看详情");
        } else if (interactType == 1) {
            barActionText.setText("立即下载");
            endCardAction.setText("立即下载");
        }
        rewardBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick();
            }
        });
        // Click type 0 makes only the icon, title, description and action label clickable.
        // Otherwise, the whole end-card image area is clickable: the single image in portrait or
        // the three-image row in landscape.
        if (VideoAdController.getInstance().getAdData().endCardClickType == 0) {
            endCardIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick();
                }
            });
            endCardTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick();
                }
            });
            endCardDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick();
                }
            });
            endCardAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick();
                }
            });
        } else {

            // A value of 1 is Configuration.ORIENTATION_PORTRAIT.
            if (orientation == 1) {
                findViewById(R.id.sdk_reward_endcard_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleClick();
                    }
                });
            } else {
                findViewById(R.id.sdk_reward_endcard_iv_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleClick();
                    }
                });
            }
        }
        endCardWebView = (WebView) findViewById(R.id.sdk_reward_endcard_wb);
        // 设置跳过按钮
        countdownText = (TextView) findViewById(R.id.sdk_reward_countdown);
        countdownText.setVisibility(View.VISIBLE);
        skipButton = (ImageView) findViewById(R.id.sdk_reward_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showEndCard reports completion first, so a skip produces both a complete and a
                // skip event.
                showEndCard();
                VideoAdController.getInstance().reportSkip();
            }
        });
        rewardLabelIcon = (ImageView) findViewById(R.id.sdk_reward_label_iv);
        endCardLabelIcon = (ImageView) findViewById(R.id.sdk_reward_endcard_label_iv);
        textureView = (TextureView) findViewById(R.id.sdk_texture_view);
        textureView.setSurfaceTextureListener(surfaceListener);
        // 横屏适配
        int videoWidth = VideoAdController.getInstance().getVideoWidth();
        int videoHeight = VideoAdController.getInstance().getVideoHeight();
        // Portrait video on a landscape screen fills the height and scales the width. Example:
        // device height 1080 and video 720x1280 give a width of 1080*720/1280 = 607.
        if (this.orientation == Configuration.ORIENTATION_LANDSCAPE && videoWidth < videoHeight) {
            // video 竖屏，android横屏, height铺满设备高度，width = 设备高度 * 视频宽度 / 视频高度
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            int deviceHeight = outMetrics.heightPixels;
            ViewGroup.LayoutParams params = textureView.getLayoutParams();
            params.width = deviceHeight * VideoAdController.getInstance().getVideoWidth() / VideoAdController.getInstance().getVideoHeight();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            textureView.setLayoutParams(params);
        } else if (this.orientation == Configuration.ORIENTATION_PORTRAIT && videoWidth > videoHeight) {
            // video 横屏，android竖屏, width从设备宽度调整，height从视频调整 height = width * 视频高度 / 视频宽度
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            int deviceWidth = outMetrics.widthPixels;
            ViewGroup.LayoutParams params = textureView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = deviceWidth * videoHeight / videoWidth;
            textureView.setLayoutParams(params);
        }

        closeButton = (ImageView) findViewById(R.id.sdk_reward_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                VideoAdController.getInstance().reportClose();
            }
        });
        muteButton = (ImageView) findViewById(R.id.sdk_reward_mute);
        // Selected means sound on; the selected state is always the opposite of muted.
        muteButton.setSelected(true);
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (muted) {
                    VideoAdController.getInstance().unmute();
                    muteButton.setSelected(true);
                } else {
                    VideoAdController.getInstance().mute();
                    muteButton.setSelected(false);
                }
                muted = !muted;
            }
        });

        //按传入的静音标志设置初始声音状态
        if (muted) {
            VideoAdController.getInstance().mute();
            muteButton.setSelected(false);
        } else {
            VideoAdController.getInstance().unmute();
            muteButton.setSelected(true);
        }
    }

    /**
     * Stops the tick, reports completion and zeroes the countdown so later surface or resume
     * callbacks do not restart it. It then swaps the player controls for the close button and
     * end-card label and releases the player.
     */
    private void showEndCard() {
        countdownHandler.removeMessages(0);
        VideoAdController.getInstance().reportComplete();
        countdownSeconds = 0;
        countdownText.setVisibility(View.INVISIBLE);
        skipButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        muteButton.setVisibility(View.INVISIBLE);
        rewardLabelIcon.setVisibility(View.INVISIBLE);
        endCardLabelIcon.setVisibility(View.VISIBLE);
        rewardBar.setVisibility(View.GONE);
        VideoAdController.getInstance().release();

        String logoUrl = VideoAdController.getInstance().getAdData().imageUrl;
        String shakingUrl1 = VideoAdController.getInstance().getAdData().endCardImageUrl;
        String htmlContent = VideoAdController.getInstance().getAdData().endCardHtml;
        // End-card content is chosen in this order: endCardImageUrl, then endCardHtml, then
        // imageUrl. All three must be non-null, and when all are empty only the control changes
        // above take effect.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            LinearLayout layout = (LinearLayout) findViewById(R.id.sdk_reward_endcard_iv_ll);
            if (shakingUrl1.length() > 0) {
                layout.setVisibility(View.VISIBLE);
                endCardLayout.setVisibility(View.VISIBLE);
                ImageView leftImageView = (ImageView) findViewById(R.id.sdk_reward_endcard_left_iv);
                ImageView midImageView = (ImageView) findViewById(R.id.sdk_reward_endcard_mid_iv);
                ImageView rightImageView = (ImageView) findViewById(R.id.sdk_reward_endcard_right_iv);
                // Landscape loads the same image into three views side by side.
                new ImageLoader(leftImageView).load(shakingUrl1);
                new ImageLoader(midImageView).load(shakingUrl1);
                new ImageLoader(rightImageView).load(shakingUrl1);
            } else if (htmlContent.length() > 0) {
                endCardWebView.setVisibility(View.VISIBLE);
                endCardWebView.loadData(htmlContent, "text/html", "utf-8");
            } else if (logoUrl.length() > 0) {
                layout.setVisibility(View.VISIBLE);
                endCardLayout.setVisibility(View.VISIBLE);
                ImageView leftImageView = (ImageView) findViewById(R.id.sdk_reward_endcard_left_iv);
                ImageView midImageView = (ImageView) findViewById(R.id.sdk_reward_endcard_mid_iv);
                ImageView rightImageView = (ImageView) findViewById(R.id.sdk_reward_endcard_right_iv);
                new ImageLoader(leftImageView).load(logoUrl);
                new ImageLoader(midImageView).load(logoUrl);
                new ImageLoader(rightImageView).load(logoUrl);
            }

        }else if(orientation == Configuration.ORIENTATION_PORTRAIT){
            ImageView imageView = (ImageView) findViewById(R.id.sdk_reward_endcard_iv);
            //竖屏显示
            if (shakingUrl1.length() > 0) {
                imageView.setVisibility(View.VISIBLE);
                endCardLayout.setVisibility(View.VISIBLE);
                new ImageLoader(imageView).load(shakingUrl1);
            } else if (htmlContent.length() > 0) {
                endCardWebView.setVisibility(View.VISIBLE);
                endCardWebView.loadData(htmlContent, "text/html", "utf-8");
            } else if (logoUrl.length() > 0) {
                imageView.setVisibility(View.VISIBLE);
                endCardLayout.setVisibility(View.VISIBLE);
                new ImageLoader(imageView).load(logoUrl);
            }
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before setContentView because orientation selects both the layout and
        // the locked screen orientation.
        orientation = getIntent().getIntExtra("orientation",Configuration.ORIENTATION_PORTRAIT);
        canSkip30s = getIntent().getBooleanExtra("isSkip30s",false);
        muted = getIntent().getBooleanExtra("isMuteFlag",false);
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            setContentView(R.layout.mh_activity_full_video_portrait);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            setContentView(R.layout.mh_activity_full_video_landscape);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (VideoAdController.getInstance() == null || VideoAdController.getInstance().getAdData() == null) {
            finish();
            return;
        }
        durationMs = VideoAdController.getInstance().getDuration();
        // Integer division drops partial seconds, so 15900 ms counts down from 15.
        countdownSeconds = durationMs / 1000;
        skipCountdown = VideoAdController.getInstance().getAdData().skipTimeMs / 1000;
        // A skip time of zero makes the skip button appear only when the countdown ends. Example:
        // 45000 ms with no skip time gives 45 seconds, capped to 30 when "isSkip30s" is true.
        if (skipCountdown == 0) {
            skipCountdown = countdownSeconds ;
        }
        if (canSkip30s && (skipCountdown > 30)) {
            skipCountdown = 30;
        }
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick stops the handler from touching views after the activity is
        // gone.
        countdownHandler.removeMessages(0);
        VideoAdController.getInstance().release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key means the activity is not left via back; the close button
        // finishes it.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player and the countdown follow the activity lifecycle: paused here, resumed in onResume.
        countdownHandler.removeMessages(0);
        VideoAdController.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VideoAdController.getInstance().play();
        // Restarts ticking only with a live surface and time remaining. Removing first keeps a
        // tick that is already pending from being doubled into two loops.
        if (surface != null && countdownSeconds > 0) {
            countdownHandler.removeMessages(0);
            countdownHandler.sendEmptyMessage(0);
        }
    }

}
