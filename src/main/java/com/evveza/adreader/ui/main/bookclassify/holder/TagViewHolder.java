/*
 * Renders a tag-group row. The group name becomes the title, and a gender icon chosen from
 * obj.gender appears only for style 2. The root view gets tracking info and forwards clicks along
 * with the render object.
 */
package com.evveza.adreader.ui.main.bookclassify.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.view.YYRelativeLayout;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

/**
 * 这是分类标签项
 */
public class TagViewHolder extends BaseViewHolder {
    /** 标题文本视图 */
    private TextView titleView;

    /** 标签图标 */
    private ImageView tagIcon;

    public TagViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View rootView, Activity activity) {
        super.instantiateUI(rootView, activity);

        tagIcon = rootView.findViewById(R.id.classify_content_tag_left_tag);
        titleView = rootView.findViewById(R.id.classify_content_tag_left_title);
    }

    @Override
    public void renderView(Object renderObj, ViewHolderListener listener) {
        super.renderView(renderObj, listener);

        // A null render object returns after base rendering, so a reused holder keeps the previous
        // row's text, icon and click handler.
        ClassifyRenderObj obj = (ClassifyRenderObj) renderObj;
        if (obj == null) {
            return;
        }

        // 设置埋点信息
        YYRelativeLayout viewImpl = (YYRelativeLayout) rootView;
        viewImpl.setTrackInfoAndShow(obj.biKey,obj.biId,obj.biPreTrace,obj.biMap);

        // tagGroup must be non-null here, because it is dereferenced without a check.
        titleView.setText(obj.tagGroup.groupName);

        // For example, style 2 with gender 21 shows book_classify_nv_tag_small, while any other
        // style hides the icon whatever the gender.
        if (obj.tagGroup.style == 2) {
            tagIcon.setVisibility(View.VISIBLE);
            // For a gender other than 11, 21 or 31, the icon is hidden.
            if (obj.gender == 11) {
                tagIcon.setBackgroundResource(R.drawable.book_classify_nan_tag_small);
            } else if (obj.gender == 21) {
                tagIcon.setBackgroundResource(R.drawable.book_classify_nv_tag_small);
            } else if (obj.gender == 31) {
                tagIcon.setBackgroundResource(R.drawable.book_classify_cb_tag_small);
            } else {
                tagIcon.setVisibility(View.GONE);
            }
        } else {
            tagIcon.setVisibility(View.GONE);
        }

        viewImpl.setOnClickListener((v, payload) -> {
            // The listener receives the whole ClassifyRenderObj rather than only the tag group.
            listener.onClickListener(obj, payload);
        });
    }
}
