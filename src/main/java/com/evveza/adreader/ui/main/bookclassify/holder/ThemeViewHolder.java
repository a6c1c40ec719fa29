/*
 * Renders a second-level classify row. The name becomes the title, the recommend text becomes the
 * subtitle, and the first book's cover becomes the image. The root view gets tracking info and
 * forwards clicks along with the render object.
 */
package com.evveza.adreader.ui.main.bookclassify.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.util.net.ImageLoader;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.view.YYRelativeLayout;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

/**
 * 专题项
 */
public class ThemeViewHolder extends BaseViewHolder {
    /** 标题视图 */
    private TextView titleView;

    /** 副标题视图 */
    private TextView subtitleView;

    /** 标签图标 */
    private ImageView tagIcon;

    /** 封面图片视图 */
    private RoundImageView coverImage;

    public ThemeViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View rootView, Activity activity) {
        super.instantiateUI(rootView, activity);

        tagIcon = rootView.findViewById(R.id.classify_content_theme_left_tag);
        coverImage = rootView.findViewById(R.id.classify_content_theme_left_cover);
        titleView = rootView.findViewById(R.id.classify_content_theme_left_title);
        subtitleView = rootView.findViewById(R.id.classify_content_theme_left_tag0);
    }

    @Override
    public void renderView(Object renderObj, ViewHolderListener listener) {
        super.renderView(renderObj, listener);

        ClassifyRenderObj obj = (ClassifyRenderObj) renderObj;
        // A null render object returns early, so a reused holder keeps the previous row's title,
        // subtitle, cover and click handler.
        if (obj == null) {
            return;
        }

        // The item layout root must be a YYRelativeLayout, or this cast throws ClassCastException;
        // secondClassify is also dereferenced below without a null check.
        YYRelativeLayout viewImpl = (YYRelativeLayout) rootView;

        // 设置埋点信息
        viewImpl.setTrackInfoAndShow(obj.biKey,obj.biId,obj.biPreTrace,obj.biMap);

        // 设置标题、推荐语，并以第一本书的封面作为专题封面
        titleView.setText(obj.secondClassify.name);
        subtitleView.setText(obj.secondClassify.recommend);
        // When there are no books, no cover is loaded and the cover is cleared.
        if (obj.secondClassify.books != null && obj.secondClassify.books.size() > 0) {
            // Only element 0 is used: with three books, the first book's coverUrl is loaded and
            // the rest are ignored.
            ImageLoader.loadImageThumbnail(activity, obj.secondClassify.books.get(0).coverUrl, coverImage, 0.1f);
        } else {
            // Clearing matters because holders are reused, and without it a row with no books
            // would keep the previous row's cover.
            coverImage.setImageDrawable(null);
        }

        // 设置点击事件
        viewImpl.setOnClickListener((v, payload) -> {
            // The listener receives the whole ClassifyRenderObj rather than only secondClassify.
            listener.onClickListener(obj, payload);
        });
    }
}
