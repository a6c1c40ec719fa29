/*
 * Shows a book's detail text in a fixed-size dialog whose colors follow the reader's theme.
 * newInstance packs the tag, text, background color and theme flags into fragment arguments, and
 * onCreate reads them back. onViewCreated then fills in the text, applies the theme and wires the
 * close button. The host context must implement OnCloseListener; it is held from onAttach to
 * onDetach and is told the tag when the close button is used.
 */
package com.evveza.adreader.ui.detail;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.blankj.utilcode.util.SizeUtils;
import com.evveza.adreader.R;
import com.evveza.adreader.ui.dialog.BaseDialogFragment;
import com.evveza.adreader.util.ClickThrottle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BookDetailDialog extends BaseDialogFragment {

    /**
     * tag selects the layout in getLayoutId and is passed back to the listener on close; bgColor
     * is compared for exact equality in applyTheme.
     */
    String tag;
    String detail;
    private boolean parchment;
    private boolean night;
    private int bgColor;

    OnCloseListener listener;

    /**
     * The values are kept in an arguments Bundle, so they survive fragment recreation, which plain
     * fields would not.
     */
    public static BookDetailDialog newInstance(String tag, String detail, int bgColor, boolean parchment, boolean night) {
        BookDetailDialog fragment = new BookDetailDialog();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        args.putString("detail", detail);
        args.putInt("bgcolor", bgColor);
        args.putBoolean("parchment", parchment);
        args.putBoolean("night", night);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement OnCloseListener throws a RuntimeException
        // right here.
        if (!(context instanceof OnCloseListener)) {
            throw new RuntimeException(context.toString() + " must implement ConfirmDialogInteractionListener");

        } else {
            listener = (OnCloseListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tag = getArguments().getString("tag");
            detail = getArguments().getString("detail");
            bgColor = getArguments().getInt("bgcolor");
            // The defaults apply only when the arguments lack a key: parchment true, night false,
            // bgColor 0. newInstance always writes all of these keys.
            parchment = getArguments().getBoolean("parchment", true);
            night = getArguments().getBoolean("night", false);
        }
        setStyle(STYLE_NO_TITLE, R.style.dialog);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here, so a close click after detach skips the callback.
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (null != dialog) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The window is fixed at 280 by 390 dp, converted to pixels, and this is reapplied on
            // every start.
            dialog.getWindow().setLayout(SizeUtils.dp2px(280), SizeUtils.dp2px(390));
        }
    }

    @Override
    public int getLayoutId() {
        // Only "tag_book_detail" maps to a layout; a null, empty or any other tag returns 0.
        if (TextUtils.isEmpty(tag)) {
            return 0;
        }
        switch (tag) {
            case "tag_book_detail":
                return R.layout.dialog_read_book_detail;
            default:
                break;
        }
        return 0;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pressing back or touching outside the window dismisses the dialog, but only the close
        // button notifies the listener.
        setCancelable(true);
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }
        applyTheme(view);
        ((TextView)view.findViewById(R.id.tv_detail)).setText(detail);
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            // Throttled by view id, so a rapid double tap dismisses and notifies only once.
            if (ClickThrottle.isRepeatClick(v.getId())) {
                return;
            }
            // Dismissal is requested before the listener is told this dialog's tag.
            dismissSafely();
            if (listener != null) {
                listener.closeDetail(tag);
            }
        });
    }

    /**
     * Picks the background, text color, scroll thumb and close icon. Parchment is checked first,
     * then bgColor is matched exactly against four values, and night overrides everything last.
     * For example, parchment=true with night=true ends with the night values. With no match and
     * night false, all four stay 0: the background turns transparent, the icon is cleared, and
     * getDrawable(0) throws inside the try, so the default thumb is kept.
     */
    private void applyTheme(@NonNull View view) {
        int bg = 0;
        int textColor = 0;
        int scrollBg = 0;
        int closeRes = 0;
        if (parchment) {
            bg = 0xffffedc8;
            textColor = 0xffac915b;
            scrollBg = R.drawable.bg_book_detail_scroll_thumb_ac915b;
            closeRes = R.drawable.icon_read_detail_parchment_close;
        } else if (bgColor == 0xfff5f5f5) {
            bg = 0xffffffff;
            textColor = 0xff666666;
            scrollBg = R.drawable.bg_book_detail_scroll_thumb_666666;
            closeRes = R.drawable.icon_read_detail_gray_close;
        } else if (bgColor == 0xfff4e1e7) {
            bg = 0xfffff1f4;
            textColor = 0xffb5858d;
            scrollBg = R.drawable.bg_book_detail_scroll_thumb_b5858d;
            closeRes = R.drawable.icon_read_detail_pink_close;
        } else if (bgColor == 0xffceead3) {
            bg = 0xffe8f9ed;
            textColor = 0xff68916e;
            scrollBg = R.drawable.bg_book_detail_scroll_thumb_6b916e;
            closeRes = R.drawable.icon_read_detail_green_close;
        } else if (bgColor == 0xff393431) {
            bg = 0xff353433;
            textColor = 0xff77726f;
            scrollBg = R.drawable.bg_book_detail_scroll_thumb_77726f;
            closeRes = R.drawable.icon_read_detail_night_close;
        }
        //日间切夜间需要特殊处理
        if (night) {
            bg = 0xff353433;
            textColor = 0xff77726f;
            scrollBg = R.drawable.bg_book_detail_scroll_thumb_77726f;
            closeRes = R.drawable.icon_read_detail_night_close;
        }

        // The ns_bg background must be a GradientDrawable; any other drawable makes this cast
        // throw outside the try.
        GradientDrawable bgDraw = (GradientDrawable)view.findViewById(R.id.ns_bg).getBackground();
        bgDraw.setColor(bg);
        ImageView closeImg = view.findViewById(R.id.iv_close);
        closeImg.setImageResource(closeRes);
        TextView detailTv = view.findViewById(R.id.tv_detail);
        detailTv.setTextColor(textColor);
        //滑动条样式修改
        NestedScrollView nsScroll = view.findViewById(R.id.ns_scroll);
        // The thumb can only be swapped through private View internals; any reflection failure,
        // such as a missing field or method or blocked access, is caught and printed, and the
        // default thumb stays.
        try {
            //通过反射获取mScrollCache属性
            @SuppressLint("SoonBlockedPrivateApi")
            Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
            mScrollCacheField.setAccessible(true);
            Object mScrollCache = mScrollCacheField.get(nsScroll);//获得mScrollCache实例

            @SuppressLint("SoonBlockedPrivateApi")
            Field scrollBarField = mScrollCache.getClass().getDeclaredField("scrollBar");//ScrollCacheDeclaredField
            //Make sure you call this before access!
            scrollBarField.setAccessible(true);

            Object scrollBar = scrollBarField.get(mScrollCache);//获取ScrollBar实例
            //修改背景图
            @SuppressLint("SoonBlockedPrivateApi")
            Method setVerticalThumbMethod = scrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
            setVerticalThumbMethod.setAccessible(true);
            setVerticalThumbMethod.invoke(scrollBar, getResources().getDrawable(scrollBg));//修改ScrollBar背景图
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Implemented by the host context; closeDetail receives the tag this dialog was created with.
     */
    public interface OnCloseListener {
        /**
         * 关闭详情弹框
         * @param tag
         */
        void closeDetail(String tag);

    }
}
