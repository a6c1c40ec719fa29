package com.evveza.adreader.view.ReaderPage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.model.BookShelfItem;

import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.util.Logger;

public class BookCoverForReader extends RelativeLayout {
    /**
     * Inflates nothing; the child views bindBook looks up are absent on a cover built here.
     */
    public BookCoverForReader(Context context) {
        super(context);
    }

    public BookCoverForReader(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflator =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflator.inflate(R.layout.layout_book_cover_reader, this);
    }

    //这里的bgColor是阅读器配置的背景颜色，此处也用于设置封面页的背景颜色；
    //textColor是阅读器配置的文字颜色，此处也用于设置封面页的文字颜色
    //bgStyle未使用
    //当readFlg为true时显示左右两侧的提示图标并更换底部背景，为false则隐藏提示图标
    //isNightMode表示是否为夜间模式，即header和背景的样式
    public void bindBook(BookShelfItem bookShelfItem, int bgColor, int textColor, int bgStyle,
                         boolean isNightMode, boolean readFlg) {
        // Any exception, such as a missing view or a null item, is printed and stops binding at
        // that step, leaving the cover partly updated.
        try {
            TextView tvBookTitle = findViewById(R.id.tvBookTitle);
            TextView tvAuthorName = findViewById(R.id.tvAuthorName);
            TextView tvAnnounce = findViewById(R.id.tvAnnounce);
            TextView tvTag = findViewById(R.id.tvTag);

            tvBookTitle.setTextColor(textColor);
            tvAuthorName.setTextColor(textColor);
            tvAnnounce.setTextColor(textColor);
            tvTag.setTextColor(textColor);

            tvBookTitle.setText(bookShelfItem.getBookName());
            tvAuthorName.setText(bookShelfItem.getAuthor());

            RelativeLayout rlBookCoverTop = findViewById(R.id.rlBookCoverTop);
            RelativeLayout rlBookCoverBottom = findViewById(R.id.rlBookCoverBottom);

            if (isNightMode) {
                rlBookCoverTop.setBackgroundResource(R.drawable.bg_book_cover_top_night);
                rlBookCoverBottom.setBackgroundResource(R.drawable.cloudy_daymode);
                rlBookCoverBottom.setAlpha(0.3f);
            } else {
                // Alpha is restored because the same cover may have been bound in night mode
                // before.
                rlBookCoverBottom.setAlpha(1.0f);
                rlBookCoverTop.setBackgroundColor(bgColor);
                String colorInfo = AppUtils.toHex(bgColor, getContext());
                Logger.log("BookCoverForReader", "colorInfo:" + colorInfo);
                // Compares the string from AppUtils.toHex with four fixed color strings; any other
                // value leaves the footer background as an earlier binding set it.
                switch (colorInfo) {
                    case "ffceead3":
                        rlBookCoverBottom.setBackgroundResource(R.drawable.cloudy_style1);
                        break;
                    case "fff5f5f5":
                        rlBookCoverBottom.setBackgroundResource(R.drawable.cloudy_style2);
                        break;
                    case "fff4e1e7":
                        rlBookCoverBottom.setBackgroundResource(R.drawable.cloudy_style3);
                        break;
                    case "ff393431":
                        rlBookCoverBottom.setBackgroundResource(R.drawable.cloudy_style4);
                        break;
                }
            }

            View ivSlideBackRight = findViewById(R.id.ivSlideBackRight);
            View ivSlideBackLeft = findViewById(R.id.ivSlideBackLeft);
            // Runs after the night/day branch, so when readFlg is true bg_read_first replaces
            // whichever footer background was chosen there.
            if (readFlg) {
                ivSlideBackRight.setVisibility(View.VISIBLE);
                ivSlideBackLeft.setVisibility(View.VISIBLE);
                //TODO 改变样式
                rlBookCoverBottom.setBackgroundResource(R.drawable.bg_read_first);
            } else {
                ivSlideBackRight.setVisibility(View.GONE);
                ivSlideBackLeft.setVisibility(View.GONE);
            }


            String copyrightName = bookShelfItem.getCopyrightName();
            if (copyrightName != null && copyrightName.length() > 0) {
                findViewById(R.id.rlBookAnnounceContent).setVisibility(View.VISIBLE);
                findViewById(R.id.rlBookAnnounce).setVisibility(View.VISIBLE);
                tvAnnounce.setText("本书由" + copyrightName + "授权进行电子制作和发行");
            } else {
                findViewById(R.id.rlBookAnnounceContent).setVisibility(View.GONE);
                findViewById(R.id.rlBookAnnounce).setVisibility(View.GONE);
            }

            ImageView ivBookCover = findViewById(R.id.ivBookCover);
            Logger.log("BookCoverForReader", "load BookCover start time:" + System.currentTimeMillis());
            // Glide loads the cover asynchronously and shows the placeholder until it arrives, so
            // the logged time marks only the request.
            Glide.with(getContext()).load(bookShelfItem.getBookCover())
                    .placeholder(R.drawable.picture)
                    .into(ivBookCover);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks only this view's own visibility flag, not whether a parent is hidden.
     */
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }
}
