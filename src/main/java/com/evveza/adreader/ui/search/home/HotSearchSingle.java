/*
 * One ranked hot-search cell showing a rank number and a book name; HotSearchGroup creates one per
 * book and calls setData with a 1-based rank.
 */
package com.evveza.adreader.ui.search.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evveza.adreader.R;
import com.evveza.adreader.view.YYFrameLayout;

public class HotSearchSingle extends YYFrameLayout {

    private TextView numView;
    private TextView contentView;

    public HotSearchSingle(Context context) {
        this(context, null);
    }

    public HotSearchSingle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view itself, so the two text views looked up below must exist in that
        // layout.
        layoutInflater.inflate(R.layout.search_hot_single, this);
        numView = findViewById(R.id.search_hot_single_num);
        contentView = findViewById(R.id.search_hot_single_content);
    }

    /**
     * @param num     排行榜序号
     * @param content 书名
     */
    @SuppressLint("SetTextI18n")
    public void setData(int num, String content) {
        numView.setText(num + "");
        // Ranks 1, 2 and 3 each get their own background colour with white text. Any other number,
        // including 0 or a negative one, clears the background and uses dark text, which also
        // resets a cell whose rank moves out of the top three if setData is called again.
        switch (num) {
            case 1:
                numView.setBackgroundColor(getResources().getColor(R.color.color_FD454A));
                numView.setTextColor(getResources().getColor(R.color.color_white));
                break;
            case 2:
                numView.setBackgroundColor(getResources().getColor(R.color.color_FFAA00));
                numView.setTextColor(getResources().getColor(R.color.color_white));
                break;
            case 3:
                numView.setBackgroundColor(getResources().getColor(R.color.color_FFDC6C));
                numView.setTextColor(getResources().getColor(R.color.color_white));
                break;
            default:
                numView.setBackground(null);
                numView.setTextColor(getResources().getColor(R.color.black333));
                break;
        }

        contentView.setText(content);
    }
}
