/*
 * Feeds a RecyclerView with records of one kind plus optional footer rows. Every data row gets the
 * single view type fixed at construction (0 VipViewHolder with SendRecord, 1 RechargeRecord, 2
 * BookConsumeRecord, 3 ChapterConsumeRecord). onBindViewHolder casts each item to the class that
 * type implies, so apart from footers the list may only hold records of that class. Footers are
 * plain BaseRecord entries whose ids select the tips or error layout. Each data row's position is
 * written into its view tag on bind, and the click listeners read it back to pass the tapped
 * record to the RecordListener.
 */
package com.evveza.adreader.ui.record;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.ui.record.m.BaseRecord;
import com.evveza.adreader.ui.record.m.BookConsumeRecord;
import com.evveza.adreader.ui.record.m.ChapterConsumeRecord;
import com.evveza.adreader.ui.record.m.RechargeRecord;
import com.evveza.adreader.ui.record.m.SendRecord;
import com.evveza.adreader.util.ClickThrottle;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<BaseRecord> items;
    private RecordListener listener;
    // footer items are marked by the record ids "-1" (load error) and "-2" (tips)
    private int errorFooterType = -1;
    private int tipsFooterType = -2;
    /**
     * View type shared by every non-footer row. It must be 0 to 3, the only data values
     * onCreateViewHolder handles.
     */
    private int recordType;

    /**
     * Implemented by the host screen. It receives row taps, taps on a consumption row's cover, and
     * taps on the error footer.
     */
    interface RecordListener {
        void onItemClick(BaseRecord record);

        void onBookClick(BaseRecord record);

        void onRetry();
    }


    /**
     * Returns "" for an empty list. That value matches neither footer id, so a caller checking for
     * a footer marker finds none.
     */
    public String getLastItemId() {
        if (items.size() == 0) {
            return "";
        }
        return items.get(items.size() - 1).recordId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Footer ids are checked first. Any other id, including null, makes a data row of
        // recordType.
        if ("-2".equals(items.get(position).recordId)) {
            return tipsFooterType;
        } else if ("-1".equals(items.get(position).recordId)) {
            return errorFooterType;
        }
        return this.recordType;
    }

    public void appendItems(List<? extends BaseRecord> items) {
        if (items == null) {
            return;
        }
        this.items.addAll(items);
        // notifyDataSetChanged rebinds every row, which also rewrites the position tags that the
        // click listeners depend on.
        notifyDataSetChanged();
    }

    /**
     * Used for the footer markers, which always go at the end, after all loaded records.
     */
    public void addItem(BaseRecord record) {
        this.items.add(record);
        notifyDataSetChanged();
    }

    public void removeLastItem() {
        // Does nothing on an empty list. Callers check the last id first, so only a footer gets
        // removed.
        if (this.items.size() > 0) {
            this.items.remove(this.items.size() - 1);
            notifyDataSetChanged();
        }
    }

    public void setItems(List<? extends BaseRecord> items) {
        // Replaces the whole list, so any footer present is dropped along with the old records.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public RecordAdapter(int recordType, RecordListener listener) {
        this.items = new ArrayList<>();
        this.recordType = recordType;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int index) {
        // Footer holders are skipped because they have no data to show and need no position tag.
        if (!(viewHolder instanceof ErrorViewHolder) && !(viewHolder instanceof TipsViewHolder)) {
            if (viewHolder instanceof VipViewHolder) {
                bindVip((VipViewHolder) viewHolder, (SendRecord) items.get(index));
            } else if (viewHolder instanceof RechargeViewHolder) {
                bindRecharge((RechargeViewHolder) viewHolder, (RechargeRecord) items.get(index));
            } else if (viewHolder instanceof ConsumeViewHolder) {
                bindConsume((ConsumeViewHolder) viewHolder, (BookConsumeRecord) items.get(index));
            } else if (viewHolder instanceof ChapterViewHolder) {
                bindChapter((ChapterViewHolder) viewHolder, (ChapterConsumeRecord) items.get(index));
            }
            // The row index is stored as a string tag, and the click listeners parse it back. For
            // example, tag "4" resolves to items.get(4).
            viewHolder.itemView.setTag(String.valueOf(index));
        }
    }

    private void bindChapter(ChapterViewHolder viewHolder, ChapterConsumeRecord item) {
        viewHolder.titleView.setText(item.chapterName);
        viewHolder.timeView.setText(item.createTime);
        viewHolder.sourceView.setText(item.payTypeDesc);
    }

    private void bindConsume(ConsumeViewHolder viewHolder, BookConsumeRecord item) {
        viewHolder.titleView.setText(item.bookName);
        viewHolder.amountView.setText(viewHolder.itemView.getContext().getString(R.string.yue_coin_coin_format, item.totalCost));
        viewHolder.timeView.setText(viewHolder.itemView.getContext().getString(R.string.last_time_format, item.updateTime));
        // Rows with isSent == 1 hide the arrow, and the activity's onItemClick also ignores taps
        // on them. Both branches must set visibility because holders are recycled.
        if (item.isSent == 1) {
            viewHolder.arrowView.setVisibility(View.GONE);
        } else {
            viewHolder.arrowView.setVisibility(View.VISIBLE);
        }
        // Glide shows default_cover until the image arrives, and first shows a thumbnail at 10% of
        // the full size.
        Glide.with(viewHolder.itemView.getContext()).load(item.bookPic).placeholder(R.drawable.default_cover).thumbnail(0.1f).into(viewHolder.coverView);
    }

    private void bindRecharge(RechargeViewHolder viewHolder, RechargeRecord item) {
        viewHolder.titleView.setText(viewHolder.itemView.getContext().getString(R.string.yue_coin_coin_format, item.amount));
        viewHolder.timeView.setText(viewHolder.itemView.getContext().getString(R.string.recharge_time_format, item.createTime));

        // Empty descriptions hide their views. Both branches set visibility because a recycled
        // holder may still be hidden from an earlier row.
        if (TextUtils.isEmpty(item.payPlatDesc)) {
            viewHolder.sourceView.setVisibility(View.GONE);
        } else {
            viewHolder.sourceView.setVisibility(View.VISIBLE);
            viewHolder.sourceView.setText(item.payPlatDesc);
        }

        if (TextUtils.isEmpty(item.payAmountDesc)) {
            viewHolder.amountView.setVisibility(View.GONE);
        } else {
            viewHolder.amountView.setVisibility(View.VISIBLE);
            viewHolder.amountView.setText(item.payAmountDesc);
        }

    }

    private void bindVip(VipViewHolder viewHolder, SendRecord item) {
        viewHolder.titleView.setText(viewHolder.itemView.getContext().getString(R.string.vip_buy_days_format, item.sendTypeDesc));
        viewHolder.timeView.setText(viewHolder.itemView.getContext().getString(R.string.buy_time_format, item.insertTime));
        // Applies the same hide-when-empty rule as bindRecharge, here to payTypeDesc and
        // payAmountDesc.
        if (TextUtils.isEmpty(item.payTypeDesc)) {
            viewHolder.sourceView.setVisibility(View.GONE);
        } else {
            viewHolder.sourceView.setVisibility(View.VISIBLE);
            viewHolder.sourceView.setText(item.payTypeDesc);
        }

        if (TextUtils.isEmpty(item.payAmountDesc)) {
            viewHolder.amountView.setVisibility(View.GONE);
        } else {
            viewHolder.amountView.setVisibility(View.VISIBLE);
            viewHolder.amountView.setText(item.payAmountDesc);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Footer types are matched first. They are negative, so they never collide with the data
        // types 0 to 3.
        if (viewType == errorFooterType) {
            return new ErrorViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_book_store_item_load_error, viewGroup, false));
        } else if (viewType == tipsFooterType) {
            return new TipsViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_book_store_item_tips, viewGroup, false));

        } else if (viewType == 0) {
            return new VipViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_record_vip, viewGroup, false));
        } else if (viewType == 1) {
            return new RechargeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_record_recharge, viewGroup, false));
        } else if (viewType == 2) {
            return new ConsumeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_record_cons, viewGroup, false));
        } else if (viewType == 3) {
            return new ChapterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_record_book_chapter, viewGroup, false));
        }
        // Reached only when recordType lies outside 0 to 3.
        return null;
    }

    class VipViewHolder extends BaseItemViewHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView sourceView;
        public TextView amountView;

        public VipViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.tv_title);
            this.timeView = itemView.findViewById(R.id.tv_time);
            this.sourceView = itemView.findViewById(R.id.tv_source);
            this.amountView = itemView.findViewById(R.id.tv_amount);
        }
    }

    class RechargeViewHolder extends BaseItemViewHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView sourceView;
        public TextView amountView;

        public RechargeViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.tv_title);
            this.timeView = itemView.findViewById(R.id.tv_time);
            this.sourceView = itemView.findViewById(R.id.tv_source);
            this.amountView = itemView.findViewById(R.id.tv_amount);
        }
    }

    class ConsumeViewHolder extends BaseItemViewHolder {
        public TextView titleView;
        public TextView timeView;
        public ImageView coverView;
        public TextView amountView;
        public ImageView arrowView;

        public ConsumeViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.tv_title);
            this.timeView = itemView.findViewById(R.id.tv_time);
            this.coverView = itemView.findViewById(R.id.iv_cover);
            this.amountView = itemView.findViewById(R.id.tv_amount);
            this.arrowView = itemView.findViewById(R.id.iv_right_arrow);
            // The cover gets its own listener, so a tap on it reports onBookClick instead of the
            // row's onItemClick. It reads the row tag through itemView because the clicked view
            // here is the cover, not the row. No listener is attached when listener is null at
            // construction.
            if (listener != null) {
                this.coverView.setOnClickListener(new ClickThrottle.ThrottledClickListener(view -> {
                    int index = Integer.parseInt(itemView.getTag().toString());
                    // Ignores taps whose stored index is past the end, for example a tag left over
                    // from before the list was replaced with fewer items.
                    if (index >= items.size()) {
                        return;
                    }
                    listener.onBookClick(items.get(index));
                }));
            }

        }
    }

    class ChapterViewHolder extends BaseItemViewHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView sourceView;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.tv_title);
            this.timeView = itemView.findViewById(R.id.tv_time);
            this.sourceView = itemView.findViewById(R.id.tv_source);
        }
    }

    /**
     * Base for all data rows: tapping the whole row reports onItemClick for the record at its
     * tagged position. With a null listener, no click listener is attached.
     */
    class BaseItemViewHolder extends RecyclerView.ViewHolder {
        public BaseItemViewHolder(View itemView) {
            super(itemView);
            if (listener != null) {
                itemView.setOnClickListener(new ClickThrottle.ThrottledClickListener(view -> {
                    int index = Integer.parseInt(view.getTag().toString());
                    if (index >= items.size()) return;
                    listener.onItemClick(items.get(index));
                }));
            }
        }
    }

    /**
     * Holds the static tips layout; nothing is bound to it.
     */
    class TipsViewHolder extends RecyclerView.ViewHolder {
        public TipsViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Tapping the error footer asks the listener to retry, so this holder needs no position.
     */
    class ErrorViewHolder extends RecyclerView.ViewHolder {
        public ErrorViewHolder(View itemView) {
            super(itemView);
            if (listener != null) {
                itemView.setOnClickListener(new ClickThrottle.ThrottledClickListener(view -> listener.onRetry()));
            }
        }
    }
}
