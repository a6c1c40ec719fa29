/*
 * Wraps a row view and its TextView found by id. The three-argument constructor replaces only the
 * text's left padding, with a dp value converted to pixels.
 */
package com.evveza.adreader.view.recycler;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.util.AppHelper;

/*
 * 支持给内部文字控件设置偏移量的ViewHolder
 */
public class PaddedTextViewHolder extends RecyclerView.ViewHolder {
    protected TextView textView = null;
    public PaddedTextViewHolder(View itemView, @IdRes int textViewId) {
        super(itemView);
        textView = itemView.findViewById(textViewId);
    }
    public PaddedTextViewHolder(View itemView, @IdRes int textViewId, int leftPadding) {
        this(itemView, textViewId);
        // A negative leftPadding or a missing TextView leaves the padding unchanged. For example,
        // 20 becomes AppHelper.dpToPx(20) pixels on the left.
        if (textView != null && leftPadding >= 0) {
            textView.setPadding(AppHelper.dpToPx(leftPadding), textView.getPaddingTop(), textView.getPaddingRight(),
                    textView.getPaddingBottom());
        }
    }
    public void bindText(String text) {
        textView.setText(text);
    }
}
