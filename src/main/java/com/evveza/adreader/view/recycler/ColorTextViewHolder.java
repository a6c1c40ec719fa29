/*
 * Holds a row view and the TextView found in it by id, and sets the text together with a color
 * that marks whether the content came from a load error.
 */
package com.evveza.adreader.view.recycler;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;

/**
 * 包含文本的降色处理ViewHolder
 */
public class ColorTextViewHolder extends RecyclerView.ViewHolder {
    protected TextView textView = null;
    public ColorTextViewHolder(View itemView, @IdRes int textViewId) {
        super(itemView);
        textView = itemView.findViewById(textViewId);
    }

    public void bindText(String text, boolean loadErr) {
        textView.setText(text);
        //如果是加载错误内容，降低字体颜色
        if (loadErr) {
            // Both branches set a color, so a recycled holder never keeps the dimmed color from an
            // earlier error row.
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.black999));
        } else  {
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.topTextColor));
        }
    }
}
