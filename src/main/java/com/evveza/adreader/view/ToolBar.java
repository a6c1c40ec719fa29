/*
 * Builds a tab-style button from an inflated layout that holds a small icon, a big icon, a title,
 * a notice text and a red dot. XML attributes set it up first, and setData can then load image
 * URLs into it. A non-empty title puts the image in the small icon, while an empty title uses the
 * big one. setChecked swaps between the normal and checked image in that same view. The checked
 * image is fetched in advance so that selecting can show it without a reload.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evveza.adreader.R;

public class ToolBar extends YYRelativeLayout {

    private ImageView smallImage;
    private ImageView bigImage;
    private TextView tv_title;
    private ImageView redDot;
    private TextView tv_notice;
    /**
     * Holds the checked image preloaded by setData. It stays null until that load finishes, or
     * when setData was given no checked URL.
     */
    private Bitmap checkBitmap;

    private String normalUrl;
    private String checkUrl;
    /**
     * Kept from setData so that setChecked picks the same icon view: an empty title means the big
     * icon, and any other title means the small one.
     */
    private String title;

    public ToolBar(Context context, AttributeSet attr) {
        super(context, attr);
        TypedArray arr = context.obtainStyledAttributes(attr, R.styleable.tool_bar);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tool_bar, this);
        smallImage = findViewById(R.id.tool_bar_img);
        bigImage = findViewById(R.id.tool_bar_img_big);
        tv_title = findViewById(R.id.tool_bar_title);
        redDot = findViewById(R.id.tool_bar_reddot);
        tv_notice = findViewById(R.id.tool_bar_notice);

        // Both icons get the same background so either one can be shown.
        int drawRes = arr.getResourceId(R.styleable.tool_bar_toolBarDrawable, 0);
        String title_text = arr.getString(R.styleable.tool_bar_toolBarTitle);
        int type = arr.getInt(R.styleable.tool_bar_toolBarType, 0);
        smallImage.setBackgroundResource(drawRes);
        bigImage.setBackgroundResource(drawRes);
        tv_title.setText(title_text);
        // The notice stays hidden unless the attribute read next holds text.
        setNoticeVisiblity(GONE);
        // Reads entry 2 of the tool_bar styleable array. An empty or missing value leaves the
        // notice hidden.
        String notice = arr.getString(2);
        if (!TextUtils.isEmpty(notice)) {
            setNoticeVisiblity(VISIBLE);
            tv_notice.setText(notice);
        }

        // Type 0, which is the default, shows the small icon, and any other value shows the big
        // one. setData can switch this again later.
        if (type == 0) {
            smallImage.setVisibility(VISIBLE);
            bigImage.setVisibility(GONE);
        } else {
            smallImage.setVisibility(GONE);
            bigImage.setVisibility(VISIBLE);
        }
        // Returns the TypedArray to the framework, so no attribute may be read from arr after this
        // line.
        arr.recycle();
    }

    /**
     * Each call replaces both URLs and clears the preloaded bitmap. This stops a checked image
     * from a previous item appearing for the new one.
     */
    public void setData(String normal, String check, String title, int defaultImg) {
        normalUrl = normal;
        checkUrl = check;
        checkBitmap = null;
        this.title = title;

        if (!TextUtils.isEmpty(checkUrl)) {
            final String loadUrl = checkUrl;
            // Loads the bitmap asynchronously and keeps it only if checkUrl still equals the URL
            // this load started for. A slow load from an earlier setData call is therefore
            // dropped.
            Glide.with(getContext()).asBitmap().load(checkUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (loadUrl.equals(checkUrl)) {
                        checkBitmap = resource;
                    }
                }
            });
        }
        // Without a title the big icon shows the normal image. An empty normal URL leaves both
        // visibility and image unchanged.
        if (TextUtils.isEmpty(this.title)) {
            if (!TextUtils.isEmpty(normal)) {
                smallImage.setVisibility(View.GONE);
                bigImage.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(normal).into(bigImage);
            }
        } else {
            if (!TextUtils.isEmpty(normal)) {
                smallImage.setVisibility(View.VISIBLE);
                bigImage.setVisibility(View.GONE);
                Glide.with(getContext()).load(normal).into(smallImage);
            }
        }
        // This fallback runs only when both URLs are empty. setImg sets the small icon's
        // background whichever icon view is currently visible.
        if (TextUtils.isEmpty(normal) && TextUtils.isEmpty(check)) {
            setImg(defaultImg);
        }
        tv_title.setText(this.title);
    }

    /**
     * The state goes to both icons and the title, so selector drawables and colour lists follow
     * the selection.
     */
    public void setChecked(boolean select) {
        smallImage.setSelected(select);
        bigImage.setSelected(select);
        tv_title.setSelected(select);
        // Selecting with no checked URL keeps the current image, and deselecting with no normal
        // URL does the same.
        if (select) {
            if (!TextUtils.isEmpty(checkUrl)) {
                if (TextUtils.isEmpty(title)) {
                    // Shows the preloaded bitmap if it is ready, and otherwise loads the checked
                    // URL through Glide into the same view.
                    if (null != checkBitmap) {
                        bigImage.setImageBitmap(checkBitmap);
                    } else {
                        Glide.with(getContext()).load(checkUrl).into(bigImage);
                    }
                } else {
                    if (null != checkBitmap) {
                        smallImage.setImageBitmap(checkBitmap);
                    } else {
                        Glide.with(getContext()).load(checkUrl).into(smallImage);
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(normalUrl)) {
                if (TextUtils.isEmpty(title)) {
                    Glide.with(getContext()).load(normalUrl).into(bigImage);
                } else {
                    Glide.with(getContext()).load(normalUrl).into(smallImage);
                }
            }
        }
    }

    /**
     * Changes only the small icon's background. The icon's foreground image and the big icon are
     * left alone.
     */
    public void setImg(int drawRes) {
        smallImage.setBackgroundResource(drawRes);
    }

    public void setNoticeText(String notice) {
        tv_notice.setText(notice);
    }

    public void setNoticeVisiblity(int visiblity) {
        tv_notice.setVisibility(visiblity);
    }

    public void setRedDotVisibility(int visibility) {
        redDot.setVisibility(visibility);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    // Chained setters for the reader menu's buttons (icon, label and colour follow the theme).

    public ToolBar withTextColor(int color) {
        tv_title.setTextColor(color);
        return this;
    }

    public ToolBar withIcon(int drawRes) {
        setImg(drawRes);
        return this;
    }

    public ToolBar withText(int textRes) {
        tv_title.setText(textRes);
        return this;
    }
}
