package com.evveza.adreader.view.ReadPage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.util.ClickThrottle;

import java.util.HashMap;

/**
 * 📖 阅读器封面视图 (CoverView)
 * 
 * <p>在阅读器中展示书籍封面、书名、作者与版权信息，并带有听书（TTS）按钮。</p>
 * 
 * <h3>📌 听书按钮显示逻辑：</h3>
 * <ul>
 *     <li><b>VIP 或 免广告期内：</b> 在 {@link #bringToFront()} 被调用时，
 *         若用户为 VIP，或当前时间仍在免广告时间戳之前，直接隐藏 (GONE) 听书按钮。</li>
 *     <li><b>其他情况：</b> 通过 {@link Handler#sendEmptyMessageDelayed(int, long)}
 *         在 3s 后自动隐藏听书按钮。</li>
 * </ul>
 */
public class CoverView extends RelativeLayout {
    /**
     * Set only by the two-argument constructor from the hosting context; with the one-argument
     * constructor it stays null, so button taps only log the click event.
     */
    private CoverView.TtsClickListener listener;
    /**
     * Assigned in bindBook; until then it is null, so hide requests from the handler or from
     * bringToFront have no icon to act on.
     */
    private ImageView ttsIcon;
    /**
     * Set by release; once true, bringToFront no longer posts the delayed hide message.
     */
    private boolean released;
    /**
     * Guards the show event so each instance sends it on its first bringToFront only.
     */
    private boolean statReported;
    /**
     * Zero until bindBook runs; setVisibility sends its event only when this is positive.
     */
    private int bookId;

    // 消息 0：隐藏听书按钮
    @SuppressLint("HandlerLeak")
    private Handler hideHandler = new Handler() {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            // Other message codes are ignored, and nothing happens if bindBook has not yet bound
            // the icon.
            if (msg.what == 0 && ttsIcon != null) {
                CoverView.this.ttsIcon.setVisibility(View.GONE);
            }
        }
    };

    public interface TtsClickListener {
        void clickListenButton();
    }

    /**
     * True while the current time is before the stored reward timestamp; for example a stored
     * value of 5000 with a clock of 4000 gives true, and any stored value at or below the clock
     * gives false.
     */
    private boolean isWithinFreePeriod() {
        long freeUntil = AppPrefs.getTtsRewardVideoViewTime();
        return System.currentTimeMillis() < freeUntil;
    }

    @Override // android.view.View, android.view.ViewParent
    public void bringToFront() {
        super.bringToFront();
        // 上报封面展示曝光 (12-19-1)
        if (!statReported) {
            BiLogManager.getInstance().saveEvent("12-19-1", "show", new HashMap<>());
            statReported = true;
        }

        // VIP 或处于免广告期时关闭听书入口
        if (AppPrefs.isVipValid() || isWithinFreePeriod()) {
            // The early return happens only when the icon is bound; with ttsIcon still null, the
            // VIP and reward cases fall through to the released check and the delayed hide.
            if (ttsIcon != null) {
                ttsIcon.setVisibility(View.GONE);
                return;
            }
        }

        if (released) {
            return;
        }

        // Each call queues another message, so repeated calls produce several hides, each three
        // seconds after its call, all with the same effect.
        this.hideHandler.sendEmptyMessageDelayed(0, 3000L);
    }

    /**
     * Sets the flag first, then drops every pending message and callback of hideHandler, so no
     * queued hide fires afterwards.
     */
    public void release() {
        released = true;
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Looks the icon up by id on each call instead of using ttsIcon, so it acts on the inflated
     * layout even before bindBook has run.
     */
    public void hideTtsIcon() {
        findViewById(R.id.iv_tts_icon).setVisibility(View.GONE);
    }

    /**
     * The hosting context must implement TtsClickListener, since the cast throws
     * ClassCastException otherwise; the layout is inflated into this view, so every findViewById
     * below depends on this constructor having run.
     */
    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listener = (TtsClickListener) context;
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.book_cover_for_reader, this);
    }

    /**
     * Creates the view without inflating the cover layout or setting the listener.
     */
    public CoverView(Context context) {
        super(context);
    }

    public void bindBook(BookShelfItem item, int backgroundColor, int textColor, int selectedPosition, boolean isParchment, boolean isNight) {
        if (item == null) return;
        try {
            bookId = item.getBookId();
            TextView bookNameTv = (TextView) findViewById(R.id.tv_bookname);
            TextView authorTv = (TextView) findViewById(R.id.tv_book_author);
            TextView copyrightTv = (TextView) findViewById(R.id.tv_copyright);
            TextView adultTv = (TextView) findViewById(R.id.tv_adult_tip);
            TextView statementTv = (TextView) findViewById(R.id.tv_statement);
            ttsIcon = (ImageView) findViewById(R.id.iv_tts_icon);
            // A new click listener replaces the previous one on each bind; the tap is forwarded to
            // the listener before the click event is logged.
            ttsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.clickListenButton();
                    }
                    // 点击封面听书按钮上报 (12-19-1 click)
                    BiLogManager.getInstance().saveEvent("12-19-1", "click", new HashMap<>());
                }
            });

            bookNameTv.setTextColor(textColor);
            authorTv.setTextColor(textColor);
            copyrightTv.setTextColor(textColor);
            statementTv.setTextColor(textColor);
            adultTv.setTextColor(textColor);

            bookNameTv.setText(item.getBookName());
            authorTv.setText(item.getAuthor());

            RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_root);
            View coverBg = findViewById(R.id.rl_cover_bg);
            // Parchment mode ignores backgroundColor and fades the cover backdrop to 30% opacity;
            // the other branch restores full opacity so switching back does not keep the fade.
            if (isParchment) {
                rl.setBackgroundResource(R.drawable.parchment);
                coverBg.setBackgroundResource(R.drawable.cover_bg2);
                coverBg.setAlpha(0.3f);
            } else {
                coverBg.setAlpha(1f);
                rl.setBackgroundColor(backgroundColor);
                // The colour is turned into a hex string and matched against four fixed values,
                // giving positions 0 to 3; any other colour keeps -1, matches no case in the next
                // switch, and leaves the backdrop drawable as it was.
                String bgColor = AppUtils.toHex(backgroundColor, getContext());
                int colorPosition = -1;
                switch (bgColor) {
                    case "ffceead3":
                        colorPosition = 0;
                        break;
                    case "fff5f5f5":
                        colorPosition = 1;
                        break;
                    case "fff4e1e7":
                        colorPosition = 2;
                        break;
                    case "ff393431":
                        colorPosition = 3;
                        break;
                }
                switch (colorPosition) {
                    case 0:
                        coverBg.setBackgroundResource(R.drawable.cover_bg1);
                        break;
                    case 1:
                        coverBg.setBackgroundResource(R.drawable.cover_bg3);
                        break;
                    case 2:
                        coverBg.setBackgroundResource(R.drawable.cover_bg4);
                        break;
                    case 3:
                        coverBg.setBackgroundResource(R.drawable.cover_bg5);
                        break;
                }
            }
            View maskIcon = findViewById(R.id.mask_icon);
            View maskCover = findViewById(R.id.mask_cover);
            // Runs after the mode branches, so the night drawable replaces whatever backdrop they
            // set, and shows both mask views; the day branch hides the masks but does not reset
            // the listen button image.
            if (isNight) {
                maskIcon.setVisibility(VISIBLE);
                maskCover.setVisibility(VISIBLE);
                coverBg.setBackgroundResource(R.drawable.cover_bg_night);
                ttsIcon.setImageResource(R.drawable.tts_button_night);
            } else {
                maskIcon.setVisibility(GONE);
                maskCover.setVisibility(GONE);
            }

            String copyright = item.getCopyrightName();
            if (copyright == null || copyright.length() <= 0) {
                findViewById(R.id.rl_icon).setVisibility(GONE);
                findViewById(R.id.rl_copyright).setVisibility(GONE);
            } else {
                findViewById(R.id.rl_icon).setVisibility(VISIBLE);
                findViewById(R.id.rl_copyright).setVisibility(VISIBLE);
                copyrightTv.setText("本书由"+ copyright +"授权进行电子制作和发行");
            }
            ImageView coverImage = (ImageView)findViewById(R.id.iv_cover);
            // Glide shows the default cover until the image has loaded.
            Glide.with(getContext()).load(item.getBookCover()).placeholder(R.drawable.default_cover).into(coverImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * INVISIBLE and GONE both count as not visible.
     */
    public boolean isCoverVisible() {
        return this.getVisibility() == View.VISIBLE;
    }

    /**
     * Posts the same delayed hide as bringToFront but checks neither released nor the VIP and
     * reward conditions.
     */
    public void scheduleAutoHide() {
        if (hideHandler != null) {
            hideHandler.sendEmptyMessageDelayed(0, 3000L);
        }
    }

    @Override // android.view.View
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Calls made before bindBook (bookId 0) and any non-VISIBLE value log nothing; the event,
        // with data built from the bound book id, is also sent only when
        // ClickThrottle.isFastClick() returns true.
        if (bookId > 0 && visibility == View.VISIBLE) {
            if (ClickThrottle.isFastClick()) {
                BiLogManager.getInstance().saveEvent("12-26-2", "show",
                        BiLogManager.getInstance().generateData(bookId, "", ""));
            }
        }
    }
}
