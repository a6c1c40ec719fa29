/*
 * Shows one coupon inside a FrameLayout: the subclass supplies a layout that the constructor
 * inflates, and the three text views with the shared coupon ids are looked up from it. Setting the
 * ad stores it and fills the value, validity and description texts. The ad's type picks the
 * description and validity wording, and the numbers come from the ad's coupon info, falling back
 * to "0" when there is none.
 */
package com.hihonor.adsdk.base.widget.coupon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.hihonor.adsdk.base.R;
import com.hihonor.adsdk.base.api.BaseAd;
import com.hihonor.adsdk.base.bean.CouponInfo;
import com.hihonor.adsdk.common.log.AdLogger;
import com.hihonor.adsdk.common.res.ResourceFormatter;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Objects;

/**
 * 描述：优惠券结构布局基类View
 */
public abstract class BaseCouponView extends FrameLayout {

    /**
     * 每分钟的秒数
     */
    public static final int SECOND_PER_MINUTE_STR = 60;

    private static final String TAG = "BaseCouponView";

    /**
     * 优惠券标题文本
     */
    public TextView tvCouponDes;

    /**
     * 优惠券数值
     */
    public TextView tvCouponValue;

    /**
     * 优惠券有效期
     */
    public TextView tvCouponValidDate;

    /**
     * 广告基本数据
     */
    public BaseAd mBaseAd;

    /**
     * BaseCouponView
     *
     * @param context context
     */
    public BaseCouponView(Context context) {
        this(context, null);
    }

    /**
     * BaseCouponView
     *
     * @param context context
     * @param attrs   attrs
     */
    public BaseCouponView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * BaseCouponView
     *
     * @param context      context
     * @param attrs        attrs
     * @param defStyleAttr defStyleAttr
     */
    public BaseCouponView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs before the layout is inflated, so an override can read attributes but must not
        // touch the text views. Because it is called from the constructor chain, it also runs
        // before any subclass field initializers.
        initAttribute(context, attrs, defStyleAttr);
        // Inflates getLayoutId() into this view, looks up the text views and then calls
        // initView(), so getLayoutId() is also called during construction.
        init(context, attrs, defStyleAttr);
    }

    /**
     * double数字转换为字符串
     *
     * @param value 需要转换的double数值
     * @return 转换后的字符串
     */
    private String getValueDoubleToString(double value) {
        AdLogger.log(TAG, "getValueDoubleToString value is " + value);
        // Whole numbers print without a decimal part, e.g. 10.0 gives "10", and Locale.ROOT keeps
        // the digits ASCII.
        if (value == (long) value) {
            return String.format(Locale.ROOT, "%d", (long) value);
        } else {
            // Other values keep at most two decimals, e.g. 9.5 gives "9.5" and 3.456 gives "3.46";
            // DecimalFormat here uses the default locale's separator.
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            return decimalFormat.format(value);
        }
    }

    /**
     * 优惠券初始化
     *
     * @param context      上下文
     * @param attrs        属性值
     * @param defStyleAttr 默认样式
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, getLayoutId(), this);

        // Any id missing from the subclass layout leaves its field null, and the bind methods then
        // skip that view after logging.
        tvCouponDes = findViewById(R.id.honor_ads_coupon_des);
        tvCouponValue = findViewById(R.id.honor_ads_coupon_value);
        tvCouponValidDate = findViewById(R.id.honor_ads_coupon_valid_date);

        initView();
    }

    /**
     * initAttribute
     *
     * @param context      context
     * @param attrs        attrs
     * @param defStyleAttr defStyleAttr
     */
    public void initAttribute(Context context, AttributeSet attrs, int defStyleAttr) {
    }

    /**
     * 初始化View
     */
    public void initView() {

    }

    /**
     * 布局文件ID，子类需要实现
     *
     * @return 布局ID
     */
    @LayoutRes
    public abstract int getLayoutId();

    /**
     * 绑定优惠券标题文本
     */
    public void bindCouponDes() {
        AdLogger.log(TAG, "bindCouponDes");
        if (Objects.isNull(tvCouponDes)) {
            AdLogger.log(TAG, "bindCouponDes couponDes is null");
            return;
        }
        tvCouponDes.setText(getCouponDescText());
    }

    /**
     * 绑定优惠券有效期文本
     */
    public void bindCouponValidDate() {
        AdLogger.log(TAG, "bindCouponValidDate");
        if (Objects.isNull(tvCouponValidDate)) {
            AdLogger.log(TAG, "bindCouponValidDate couponValidDate is null");
            return;
        }
        tvCouponValidDate.setText(getCouponValidTimeText());
    }

    /**
     * 绑定优惠券价值
     */
    public void bindCouponValueView() {
        AdLogger.log(TAG, "bindCouponValueView");
        if (Objects.isNull(tvCouponValue)) {
            AdLogger.log(TAG, "bindCouponValueView couponValue is null");
            return;
        }
        tvCouponValue.setText(getCouponValue());
    }

    /**
     * 获取优惠券描述文本
     *
     * @return String
     */
    public String getCouponDescText() {
        // With no ad there is nothing to pick the wording from, so the text is empty.
        if (Objects.isNull(mBaseAd)) {
            AdLogger.log(TAG, "getCouponDes mBaseAd is null");
            return "";
        }
        // Type 2 shows only the amount, types 1, 3, 4 and 5 show the threshold and the amount, and
        // any other type yields an empty string.
        switch (mBaseAd.getAdType()) {
            case 2:
                return ResourceFormatter.format(R.string.ads_coupon_des_amount, getCouponValue());

            case 1:
            case 3:
            case 4:
            case 5:
                return ResourceFormatter.format(R.string.ads_coupon_desc_discount_rule, getCouponThreshold(),
                        getCouponValue());
            default:
                break;

        }
        return "";
    }

    /**
     * 获取优惠券信息
     *
     * @return CouponInfo
     */
    @Nullable
    public final CouponInfo getCouponInfo() {
        // A null ad and null coupon info both reach callers as null; the getters below turn that
        // into "0".
        return mBaseAd == null ? null : mBaseAd.getCouponInfo();
    }

    /**
     * 获取合法的使用门槛
     *
     * @return double格式转换为String格式的优惠券使用门槛值
     */
    public final String getCouponThreshold() {
        // Missing coupon info gives "0"; otherwise the threshold is formatted like the value, e.g.
        // 100.0 gives "100".
        return getCouponInfo() == null ? "0" : getValueDoubleToString(getCouponInfo().getCouponThreshold());
    }

    /**
     * 获取优惠券有效时间，默认转换为分钟。
     *
     * @return 优惠券有效时间
     */
    public final String getCouponTime() {
        // Divides the coupon time by 60 before printing, e.g. 600 gives "10"; missing coupon info
        // gives "0".
        return getCouponInfo() == null ? "0" : String.valueOf(getCouponInfo().getCouponTime() / SECOND_PER_MINUTE_STR);
    }

    /**
     * 获取优惠券有效时间文本
     *
     * @return String value
     */
    public String getCouponValidTimeText() {
        if (Objects.isNull(mBaseAd)) {
            AdLogger.log(TAG, "getCouponTimeByAdType mBaseAd is null");
            return "";
        }
        // Type 2 uses the valid-after-claim wording and types 1, 3, 4 and 5 use the plain
        // valid-time wording, both fed the minute value from getCouponTime(); other types give an
        // empty string.
        switch (mBaseAd.getAdType()) {
            case 2:
                return ResourceFormatter.format(R.string.ads_coupon_valid_after_claim, getCouponTime());

            case 1:
            case 3:
            case 4:
            case 5:
                return ResourceFormatter.format(R.string.ads_coupon_valid_time, getCouponTime());
            default:
                break;

        }
        return "";
    }

    /**
     * 获取合法的优惠券面值
     *
     * @return double格式转换为String格式的优惠券面值
     */
    public final String getCouponValue() {
        // Missing coupon info gives "0", so the value view and the amount wording still show a
        // number.
        return getCouponInfo() == null ? "0" : getValueDoubleToString(getCouponInfo().getCouponValue());
    }

    /**
     * 设置广告基本数据
     *
     * @param baseAd 广告基本数据
     */
    public void setBaseAd(BaseAd baseAd) {
        AdLogger.log(TAG, "setBaseAd");
        // A null ad is only logged, not rejected: it is stored and the views are rebound, which
        // leaves the value as "0" and the validity and description texts empty.
        if (baseAd == null) {
            AdLogger.log(TAG, "setBaseAd but baseAd is null");
        }
        this.mBaseAd = baseAd;
        // All three views are rebound on every call, so calling again with another ad replaces
        // every text.
        bindCouponValueView();
        bindCouponValidDate();
        bindCouponDes();
    }
}
