/*
 * Binds one tag-filter header row: a title, a fold checkbox, a divider and an AutoLineLayout of
 * tags. The constructor wires the checkbox and the layout callbacks once. bindTags later sets the
 * title, the tag data and the listener those callbacks forward to. Each callback reads the
 * listener field when it fires, so events go to whichever listener was bound last. Until the first
 * bind they are dropped.
 */
package com.evveza.adreader.ui.classify.rank;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;
import com.evveza.adreader.ui.classify.VaultFilterListener;
import com.evveza.adreader.ui.classify.view.AutoLineLayout;
import com.evveza.adreader.ui.main.bookclassify.model.BookClassify;
import com.evveza.adreader.util.AppHelper;

import java.util.HashMap;
import java.util.List;

class TagGroupViewHolder extends RecyclerView.ViewHolder {
    protected AutoLineLayout tagLayout;
    TextView tagTips;
    CheckBox foldCheck;
    /**
     * Stays null until bindTags runs, so every callback checks it before use.
     */
    VaultFilterListener listener;
    View tagLine;

    public TagGroupViewHolder(View itemView) {
        super(itemView);
        tagLayout = itemView.findViewById(R.id.al_layout);
        tagTips = itemView.findViewById(R.id.tv_tag_tips);
        tagLine = itemView.findViewById(R.id.v_tag_line);
        foldCheck = itemView.findViewById(R.id.cb_fold_tag);
        // The checked state is applied to the tag layout first and then reported through
        // onRefreshState.
        foldCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (tagLayout != null) {
                tagLayout.setState(isChecked);
            }
            if (listener != null) {
                listener.onRefreshState(isChecked);
            }
        });
        // Each callback below only forwards to the current listener, apart from onLayoutFinished,
        // which adjusts the fold checkbox itself.
        tagLayout.setConfig(AppHelper.dpToPx(60.0F), 2, new AutoLineLayout.TagListener() {
            @Override
            public void showLimitNotice(String content) {
                if (listener != null) {
                    // The message shown is always the classify_tag_limit_notice string resource;
                    // the content argument is not passed on.
                    listener.showError(tagLayout.getContext().getResources().getString(R.string.classify_tag_limit_notice));
                }
            }

            @Override
            public void onTagsChanged(HashMap<String, String> filters) {
                if (listener != null) {
                    listener.onFilterResult(filters);
                }
            }

            @Override
            public void onExpandStateChanged(boolean isExpand, int expandHeight) {
                if (listener != null) {
                    listener.onSortChanged(isExpand, expandHeight);
                }
            }

            @Override
            public void onLayoutFinished(boolean needShowBtn, int marginRight) {
                // The checkbox becomes visible each time layout finishes.
                foldCheck.setVisibility(View.VISIBLE);
                // The right margin is only changed when it is positive and the checkbox sits in a
                // ConstraintLayout. Calling setLayoutParams afterwards makes the new margin take
                // effect.
                if (marginRight > 0) {
                    ViewGroup.LayoutParams lp = foldCheck.getLayoutParams();
                    if (lp != null && lp instanceof androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) {
                        androidx.constraintlayout.widget.ConstraintLayout.LayoutParams clp = (androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) lp;
                        if (clp.rightMargin != marginRight) {
                            clp.rightMargin = marginRight;
                        }
                        foldCheck.setLayoutParams(clp);
                    }
                }
            }

            @Override
            public void onTagSelected(int tagItemIndex, boolean isSelect) {
                if (listener != null) {
                    listener.onTabChanged(tagItemIndex, isSelect);
                }
            }
        });
    }

    /**
     * Null or empty tags hide the divider and the tag layout, but setTagData still receives them.
     * Non-empty tags make those views visible again.
     */
    public void bindTags(List<BookClassify.TagFilter.FilterOption> tags, VaultFilterListener listener, HashMap<String, String> filters, String title) {
        // The title is set even when there are no tags, so the tips text always reflects the
        // latest bind.
        tagTips.setText(title);
        // The listener is stored before the tag data is set, so any callback raised while applying
        // the tags already reaches it.
        this.listener = listener;
        if (tags == null || tags.size() == 0) {
            tagLine.setVisibility(View.GONE);
            tagLayout.setVisibility(View.GONE);
        } else {
            tagLine.setVisibility(View.VISIBLE);
            tagLayout.setVisibility(View.VISIBLE);
        }
        tagLayout.setTagData(tags, filters);
    }
}
