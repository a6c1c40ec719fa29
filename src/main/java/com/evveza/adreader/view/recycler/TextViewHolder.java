/*
 * Holds a row view and the TextView looked up once by id in the constructor. bindText sets that
 * view's text.
 */
package com.evveza.adreader.view.recycler;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

/*
 * 包含文本的ViewHolder
 */
public class TextViewHolder extends RecyclerView.ViewHolder {
    protected TextView textView = null;
    public TextViewHolder(View itemView, @IdRes int textViewId) {
        super(itemView);
        textView = itemView.findViewById(textViewId);
    }

    public void bindText(String text) {
        textView.setText(text);
    }
}
