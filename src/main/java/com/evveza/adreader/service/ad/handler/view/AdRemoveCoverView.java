/*
 * Shows a cover over an ad offering ways to drop ads: opening VIP, watching a reward video,
 * trading coins, or hiding the content, plus a close control. The attribute constructor reads the
 * style, picks the screen or banner layout and wires the buttons through initViews. Callers set a
 * listener and scene with setListenerAndScene before show, because scene picks which analytics
 * event each show and click records. show decides which buttons appear from its arguments, a
 * stored fault-tolerant record and the AdContent held in the R.id.remove_ad_content tag, and
 * clicks pass scene and that same tag to the listener.
 */
package com.evveza.adreader.service.ad.handler.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.evveza.adreader.R;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.read.FaultTolerantBean;
import com.evveza.adreader.util.ClickThrottle;

import java.util.HashMap;

public class AdRemoveCoverView extends RelativeLayout {
    /**
     * Both style values select the screen layout and make the close control visible; 15 is also
     * the default when the style attribute is absent.
     */
    public final static int STYLE_SCREEN = 15;
    public final static int STYLE_INS_LAYER = 42;
    private TextView vipButton;
    private TextView rewardButton;
    /**
     * Public, so outside code can reach the coin label directly; show rewrites its text and
     * visibility on every call.
     */
    public TextView coinButton;
    private TextView uninsButton;
    private View closeButton;
    private View maskView;
    /**
     * Set once in the attribute constructor; 5 selects the dark icon set and keeps the cover up
     * after a hide-content click, while any other value uses the white icons.
     */
    private int style;
    private RemoveAdActionListener actionListener;
    /**
     * Caller-supplied context code; 5, 42, 15 and 3 each map to their own analytics events in show
     * and trackClick, and any other value logs nothing but still reaches the listener.
     */
    int scene = 0;


    /**
     * Inflates nothing and leaves every child field null; only the attribute constructor builds
     * the layout that show and the setters work on.
     */
    public AdRemoveCoverView(Context context) {
        super(context);
    }

    /**
     * Recomputes which offers are visible each time the cover is presented, so repeated calls can
     * both reveal and hide a button. For example coinNum 100 and vipTime 3 show the coin button
     * with both numbers in its label, while coinNum 0 hides it whatever vipTime is.
     */
    public void show(int coinNum, int vipTime, boolean adAvailable) {
        if (scene == 5) {
            BiLogManager.getInstance().saveEvent("12-3-5", "show", new HashMap<>());
        } else if (scene == 42) {
            BiLogManager.getInstance().saveEvent("12-27-1", "show", new HashMap<>());
        } else if (scene == 15) {
            BiLogManager.getInstance().saveEvent("12-3-1", "show", new HashMap<>());
        } else if (scene == 3) {
            BiLogManager.getInstance().saveEvent("12-3-17", "show", new HashMap<>());
        }
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        // Only scenes 5 and 3 follow the reader's night setting; a missing setting counts as day,
        // and other scenes leave the mask as it was.
        if (scene == 5 || scene == 3) {
            setMaskVisible(readSettingInfo != null && readSettingInfo.isNight());
        }
        boolean uninsAvailable = false;
        // The hide-content offer depends on the ad that outside code stored in the tag; a missing
        // tag, a non-AdContent tag or a showDislike other than 1 keeps it hidden.
        Object object = getTag(R.id.remove_ad_content);
        if (object != null && object instanceof AdContent) {
            AdContent adContent = (AdContent) object;
            if (adContent.showDislike == 1) {
                uninsAvailable = true;
            }
        }
        // Zero or negative coin counts hide the exchange offer and log nothing.
        if (coinNum > 0) {
            if (scene == 5) {
                BiLogManager.getInstance().saveEvent("12-3-8", "show", new HashMap<>());
            } else if (scene == 42) {
                BiLogManager.getInstance().saveEvent("12-27-4", "show", new HashMap<>());
            } else if (scene == 15) {
                BiLogManager.getInstance().saveEvent("12-3-4", "show", new HashMap<>());
            } else if (scene == 3) {
                BiLogManager.getInstance().saveEvent("12-3-20", "show", new HashMap<>());
            }
            coinButton.setText(coinNum + "金币兑换" + vipTime + "天vip");
            coinButton.setVisibility(VISIBLE);
        } else {
            coinButton.setVisibility(GONE);
        }
        // Any stored fault-tolerant record hides the reward-video offer even when an ad is
        // available.
        FaultTolerantBean faultTolerantBean = AppPrefs.getFaultTolerantRecord();
        if (adAvailable && faultTolerantBean == null) {
            if (scene == 5) {
                BiLogManager.getInstance().saveEvent("12-3-7", "show", new HashMap<>());
            } else if (scene == 42) {
                BiLogManager.getInstance().saveEvent("12-27-3", "show", new HashMap<>());
            } else if (scene == 15) {
                BiLogManager.getInstance().saveEvent("12-3-3", "show", new HashMap<>());
            } else if (scene == 3) {
                BiLogManager.getInstance().saveEvent("12-3-19", "show", new HashMap<>());
            }
            // The label quotes the ad-free interval that AdManager2 reports, in minutes.
            int minutes = AdManager2.getInstance().getAdIntervalMinutes();
            rewardButton.setText("看视频免" + minutes + "分钟广告");
            rewardButton.setVisibility(VISIBLE);
        } else {
            rewardButton.setVisibility(GONE);
        }

        if (uninsAvailable) {
            if (scene == 5) {
                BiLogManager.getInstance().saveEvent("12-3-14", "show", new HashMap<>());
            } else if (scene == 15) {
                BiLogManager.getInstance().saveEvent("12-3-13", "show", new HashMap<>());
            } else if (scene == 42) {
                BiLogManager.getInstance().saveEvent("12-27-5", "show", new HashMap<>());
            } else if (scene == 3) {
                BiLogManager.getInstance().saveEvent("12-3-21", "show", new HashMap<>());
            }
            uninsButton.setVisibility(VISIBLE);
        } else {
            uninsButton.setVisibility(GONE);
        }
    }

    /**
     * Loads the icon set for the current style and gives each drawable its intrinsic size, because
     * setCompoundDrawables uses the bounds already set on the drawable.
     */
    private void refreshIcons() {
        Drawable vipDrawable;
        Drawable rewardDrawable;
        Drawable coinDrawable;
        // Style 5 uses dark icons and gives the hide-content button an icon; other styles use
        // white icons and underline the hide-content text instead of adding an icon.
        if (style == 5) {
            vipDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_openvip_black, null);
            rewardDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_reward_black, null);
            coinDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_coin_ex_black, null);
            Drawable uninsDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_unins_black, null);
            uninsDrawable.setBounds(0, 0, uninsDrawable.getIntrinsicWidth(), uninsDrawable.getIntrinsicHeight());
            uninsButton.setCompoundDrawables(uninsDrawable, null, null, null);
        } else {
            vipDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_openvip_white, null);
            rewardDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_reward_white, null);
            coinDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_coin_ex_white, null);
            // setFlags replaces every paint flag, so anti-aliasing has to be set again after it.
            uninsButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            uninsButton.getPaint().setAntiAlias(true);
        }
        vipDrawable.setBounds(0, 0, vipDrawable.getIntrinsicWidth(), vipDrawable.getIntrinsicHeight());
        rewardDrawable.setBounds(0, 0, rewardDrawable.getIntrinsicWidth(), rewardDrawable.getIntrinsicHeight());
        coinDrawable.setBounds(0, 0, coinDrawable.getIntrinsicWidth(), coinDrawable.getIntrinsicHeight());
        vipButton.setCompoundDrawables(vipDrawable, null, null, null);
        rewardButton.setCompoundDrawables(rewardDrawable, null, null, null);
        coinButton.setCompoundDrawables(coinDrawable, null, null, null);
    }

    /**
     * Must run after inflation, since it looks up every child by id; clicks read scene, listener
     * and tag at click time, so later setListenerAndScene or tag changes take effect.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void initViews(int style) {
        vipButton = findViewById(R.id.tv_rm_ad_dlg_vip);
        rewardButton = findViewById(R.id.tv_rm_ad_dlg_reward);
        coinButton = findViewById(R.id.tv_rm_ad_dlg_coin);
        uninsButton = findViewById(R.id.tv_rm_ad_dlg_unins);
        closeButton = findViewById(R.id.tv_rm_ad_dlg_close);
        maskView = findViewById(R.id.rm_ad_dlg_mask);
        refreshIcons();
        // The close control is only made visible for the two screen styles; otherwise it keeps the
        // visibility the layout gives it.
        if (style == STYLE_SCREEN || style == STYLE_INS_LAYER) {
            closeButton.setVisibility(View.VISIBLE);
        }
        vipButton.setOnClickListener(v -> {
            // A click that ClickThrottle reports as too fast is dropped before anything else
            // happens.
            if (ClickThrottle.isFastClick()) {
                return;
            }
            // Without a listener the click is ignored entirely, including its analytics event.
            if (actionListener != null) {
                trackClick(scene, v.getId());
                actionListener.clickOpenVipButton(scene, getTag(R.id.remove_ad_content));
            }
        });
        rewardButton.setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (actionListener != null) {
                trackClick(scene, v.getId());
                actionListener.clickRewardVideo(scene, getTag(R.id.remove_ad_content));
            }
        });
        coinButton.setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (actionListener != null) {
                trackClick(scene, v.getId());
                actionListener.clickExchangeVip(scene, getTag(R.id.remove_ad_content));
            }
        });
        uninsButton.setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (actionListener != null) {
                trackClick(scene, v.getId());
                actionListener.clickUnInterested(scene, getTag(R.id.remove_ad_content));
                // Style 5 keeps the cover visible after a hide-content click; other styles hide it
                // right after notifying the listener.
                if (style != 5) {
                    setVisibility(GONE);
                }
            }
        });
        closeButton.setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            // Close only hides this view; the listener is not told.
            setVisibility(GONE);
        });
    }

    /**
     * Returns this for chaining; with no mask view found, the call changes nothing.
     */
    public AdRemoveCoverView setMaskVisible(boolean visible) {
        if (maskView != null) {
            if (visible) {
                maskView.setVisibility(VISIBLE);
            } else {
                maskView.setVisibility(GONE);
            }
        }
        return this;
    }

    /**
     * Both values are read later by show and by every click, so this must come before either.
     */
    public AdRemoveCoverView setListenerAndScene(RemoveAdActionListener listener, int scene) {
        this.actionListener = listener;
        this.scene = scene;
        return this;
    }

    /**
     * The reward, coin and hide-content buttons reuse the same event keys that show logs for them,
     * with click instead of show as the action; the VIP button's events appear only here.
     */
    private void trackClick(int scene, int vId) {
        if (vId == R.id.tv_rm_ad_dlg_vip) {
            if (scene == 5) {
                BiLogManager.getInstance().saveEvent("12-3-6", "click", new HashMap<>());
            } else if (scene == 42) {
                BiLogManager.getInstance().saveEvent("12-27-2", "click", new HashMap<>());
            } else if (scene == 15) {
                BiLogManager.getInstance().saveEvent("12-3-2", "click", new HashMap<>());
            } else if (scene == 3) {
                BiLogManager.getInstance().saveEvent("12-3-18", "click", new HashMap<>());
            }
        } else if (vId == R.id.tv_rm_ad_dlg_reward) {
            if (scene == 5) {
                BiLogManager.getInstance().saveEvent("12-3-7", "click", new HashMap<>());
            } else if (scene == 42) {
                BiLogManager.getInstance().saveEvent("12-27-3", "click", new HashMap<>());
            } else if (scene == 15) {
                BiLogManager.getInstance().saveEvent("12-3-3", "click", new HashMap<>());
            } else if (scene == 3) {
                BiLogManager.getInstance().saveEvent("12-3-19", "click", new HashMap<>());
            }
        } else if (vId == R.id.tv_rm_ad_dlg_coin) {
            if (scene == 5) {
                BiLogManager.getInstance().saveEvent("12-3-8", "click", new HashMap<>());
            } else if (scene == 42) {
                BiLogManager.getInstance().saveEvent("12-27-4", "click", new HashMap<>());
            } else if (scene == 15) {
                BiLogManager.getInstance().saveEvent("12-3-4", "click", new HashMap<>());
            } else if (scene == 3) {
                BiLogManager.getInstance().saveEvent("12-3-20", "click", new HashMap<>());
            }
        } else if (vId == R.id.tv_rm_ad_dlg_unins) {
            if (scene == 5) {
                BiLogManager.getInstance().saveEvent("12-3-14", "click", new HashMap<>());
            } else if (scene == 15) {
                BiLogManager.getInstance().saveEvent("12-3-13", "click", new HashMap<>());
            } else if (scene == 42) {
                BiLogManager.getInstance().saveEvent("12-27-5", "click", new HashMap<>());
            } else if (scene == 3) {
                BiLogManager.getInstance().saveEvent("12-3-21", "click", new HashMap<>());
            }
        }
    }

    /**
     * Reads attribute index 0 as style and index 1 as big mode, then recycles the TypedArray once
     * both are read.
     */
    public AdRemoveCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdRemoveDlg);
        style = typedArray.getInt(0, STYLE_SCREEN);
        boolean bigMode = typedArray.getBoolean(1, false);
        typedArray.recycle();

        // Styles 15 and 42 use the screen layout; every other value falls back to the banner
        // layout.
        int layoutId = style == STYLE_SCREEN || style == STYLE_INS_LAYER ?
                R.layout.layout_remove_ad_screen : R.layout.layout_remove_ad_banner;
        inflate(getContext(), layoutId, this);
        initViews(style);
        // For styles other than 5, a throttled tap on the cover outside its buttons hides it.
        if (style != 5) {
            applyBigMode(bigMode);
            setOnClickListener(v -> {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                setVisibility(GONE);
            });
        }
    }

    /**
     * Lets the host switch big mode after inflation; ScreenPageAdHighLightView.adjustLayout calls
     * this when the orientation changes.
     */
    public void setBigMode(boolean bigMode) {
        applyBigMode(bigMode);
    }

    private void applyBigMode(boolean bigMode) {
    }

    /**
     * Each callback receives the current scene and the view's R.id.remove_ad_content tag as an
     * untyped object.
     */
    public interface RemoveAdActionListener {
        // 去广告
        void clickRewardVideo(int scene, Object object);

        // 开通vip
        void clickOpenVipButton(int scene, Object object);

        // 金币兑换
        void clickExchangeVip(int scene, Object object);

        void showRemovePopWindow(int scene, AdContent adContent, View anchor);

        // 屏蔽本内容
        void clickUnInterested(int scene, Object object);
    }
}
