/*
 * Generic RecyclerView adapter over one list of Data. Subclasses choose a layout resource per
 * item, and that id doubles as the view type. onCreateViewHolder inflates that layout, tags the
 * root with its holder and routes clicks back through the adapter. onBindViewHolder hands the item
 * at each position to ViewHolder.bind and then onBind. The add, replace, remove and clear methods
 * change the list and then send the matching notify call, so the list and RecyclerView stay in
 * step only if changes go through them.
 */
package com.evveza.adreader.viewHolder.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 各大页面可以适用的RecyclerView适配器基类
 *
 */
public abstract class RecyclerAdapter<Data>
        extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder<Data>>
        implements View.OnClickListener, View.OnLongClickListener, AdapterCallback<Data> {
    /**
     * Handed to every holder's onBind; may be null when the shorter constructors are used.
     */
    private Context mContext;
    private IBaseListener presenter; // 传递一个空白回调用于传递无聊的信息
    /**
     * Kept as the exact list the caller passed, so outside edits to it bypass the notify calls in
     * this class.
     */
    private final List<Data> mDataList; // data数据集
    private AdapterListener<Data> mListener; // 点击回调


    public RecyclerAdapter(Context context) {
        this(context, null);
    }

    public RecyclerAdapter(Context context, IBaseListener presenter) {
        this(context, presenter, null);
    }

    /**
     * Starts with a fresh empty ArrayList, so add and remove work straight away.
     */
    public RecyclerAdapter(Context context, IBaseListener presenter, AdapterListener<Data> listener) {
        this(context, presenter, new ArrayList<Data>(), listener);
    }

    public RecyclerAdapter(Context context, IBaseListener presenter, List<Data> dataList, AdapterListener<Data> listener) {
        mDataList = dataList;
        mListener = listener;
        mContext = context;
        this.presenter = presenter;
    }

    /**
     * 点击回调监听器
     *
     * @param <Data> 泛型类型
     */
    public interface AdapterListener<Data> {
        void onItemClick(ViewHolder holder, Data data, int position);

        void onItemLongClick(ViewHolder holder, Data data);
    }

    /**
     * The viewType here is the layout id returned by getItemViewType(position, data), so the
     * layout is inflated directly from it.
     */
    @Override
    public ViewHolder<Data> onCreateViewHolder(ViewGroup parent, int viewType) {
        // 得到LayoutInflater用于将xml初始化为View
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // 把XML id为viewType的布局实例化出来
        View root = inflater.inflate(viewType, parent, false);
        // 通过子类必须实现的方法得到一个Viewholder
        ViewHolder<Data> holder = onCreateViewHolder(root, viewType);

        // 设置View的Tag父值为当前的Viewholder
        root.setTag(R.id.tag_recycler_holder, holder);
        // 设置View的点击事件为Adapter的点击事件
        root.setOnClickListener(this);
        // Both listeners are the adapter itself; onClick and onLongClick find the holder again
        // through the tag set just above.
        root.setOnLongClickListener(this);

        // 返回一个Viewholder
        holder.callback = this;
        // Setting callback lets holder.updateData reach this adapter's update method, which a
        // subclass has to supply.
        return holder;
    }

    /**
     * 创建一个ViewHolder并给出一个布局文件的资源Id
     *
     * @param root     根布局
     * @param viewType 界面类型，其实就是layout资源Id
     * @return 自己实现的ViewHolder的实例
     */
    protected abstract ViewHolder<Data> onCreateViewHolder(View root, int viewType);

    /**
     * 绑定数据到holder上，内部做了Holder的给值
     *
     * @param holder   holder
     * @param position 所在的坐标Pos
     */
    @Override
    public void onBindViewHolder(ViewHolder<Data> holder, int position) {
        // 得到需要绑定的数据
        Data data = mDataList.get(position);
        // 触发Holder的绑定方法
        holder.bind(data, position, mContext, presenter);
    }

    /**
     * 得到当前的Item的ViewType，indexViewType
     *
     * @param position 坐标
     * @return 一个int类型
     */
    @Override
    public int getItemViewType(int position) {
        // 得到当前的数据对象
        Data data = mDataList.get(position);
        // Whatever layout id the subclass returns becomes the view type, so items that share a
        // layout share recycled holders.
        return getItemViewType(position, data);
    }

    /**
     * 得到ViewType的布局类型，子类使用
     *
     * @param position 坐标
     * @param data     当前的数据
     * @return 一个xml布局实例的id
     */
    @LayoutRes
    protected abstract int getItemViewType(int position, Data data);

    /**
     * 得到当前包泛型数据个数
     *
     * @return 数量
     */
    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * 获取集合
     *
     * @return Data list
     */
    public List<Data> getItems() {
        return mDataList;
    }

    /* 局刷
     * 这里定制一个刷新局部的方法，避免整个recyclerView刷新*/
    public void notifyItemRangeChange() {
        // Rebinds every current position without reporting inserts or removals.
        notifyItemRangeChanged(0, mDataList.size());
    }


    /**
     * 重写方法，用于绑定View的点击
     *
     * @param v 被点击的View
     */
    @Override
    public void onClick(View v) {
        // Reads back the holder that onCreateViewHolder stored on the root view.
        ViewHolder viewHolder = (ViewHolder) v.getTag(R.id.tag_recycler_holder);
        if (this.mListener != null) {
            // 得到viewholder对应的坐标
            int pos = viewHolder.getAdapterPosition();
            // The adapter position is NO_POSITION while the item is being removed or the layout is
            // pending, so the click is dropped rather than indexing the list.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // 回调方法
            this.mListener.onItemClick(viewHolder, mDataList.get(pos), pos);
        }
    }

    /**
     * 长按监听
     *
     * @param v 被长按的View
     */
    @Override
    public boolean onLongClick(View v) {
        ViewHolder viewHolder = (ViewHolder) v.getTag(R.id.tag_recycler_holder);
        if (this.mListener != null) {
            // 得到viewholder对应的坐标
            int pos = viewHolder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                // Returns true even when dropped, so the long press is still consumed.
                return true;
            }
            // 回调方法
            this.mListener.onItemLongClick(viewHolder, mDataList.get(pos));
            return true;
        }
        // No listener means the long press is not consumed and the view's default handling
        // continues.
        return false;
    }

    /**
     * 插入一条数据的操作
     *
     * @param data 需要插入的数据
     */
    public void add(Data data) {
        mDataList.add(data);
        // The new item is last, so its index is size minus one; with 3 items after adding, row 2
        // is inserted.
        notifyItemInserted(mDataList.size() - 1);
    }

    /**
     * 插入一堆新数据
     *
     * @param dataList 新数据集合
     */
    public void add(Data... dataList) {
        if (dataList != null && dataList.length > 0) {
            // The start index is taken before adding; with 3 items, adding 2 gives
            // notifyItemRangeInserted(3, 2).
            int startPos = mDataList.size();
            Collections.addAll(mDataList, dataList);
            notifyItemRangeInserted(startPos, dataList.length);
        }
    }

    public void add(Collection<Data> datas) {
        // A null or empty input sends no notify call.
        if (datas != null && datas.size() > 0) {
            int startPos = mDataList.size();
            mDataList.addAll(datas);
            notifyItemRangeInserted(startPos, datas.size());
        }
    }

    /**
     * Clears first, so a null input leaves an empty list and a full refresh.
     */
    public void replace(Collection<Data> datas) {
        mDataList.clear();
        if (datas == null) {
            this.notifyDataSetChanged();
            return;
        }
        mDataList.addAll(datas);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // List.remove throws for an index outside 0..size-1, before any notify call is made.
        mDataList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * 清空所有内容
     */
    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    /**
     * 实现点击监听
     *
     * @param listener adapteListener
     */
    public void setListener(AdapterListener<Data> listener) {
        this.mListener = listener;
    }

    /**
     * 自定义的viewHolder
     *
     * @param <Data>
     */
    public static abstract class ViewHolder<Data> extends RecyclerView.ViewHolder {
        /**
         * Set in bind just before onBind, so subclasses can read it later, for example in click
         * handlers.
         */
        protected Data mData;
        /**
         * Only set when the holder is created by RecyclerAdapter.onCreateViewHolder.
         */
        private AdapterCallback<Data> callback;

        /**
         * 构造
         *
         * @param itemView 。
         */
        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * 绑定数据的触发
         *
         * @param data     数据
         * @param position 坐标
         */
        void bind(Data data, int position, Context context, IBaseListener presenter) {
            // mData is set before onBind, so onBind overrides can already read it.
            this.mData = data;
            onBind(data, position, context, presenter);
        }


        /**
         * 触发更新的回调，当你需要Holder持有的Data更新的时候需要调用
         * 这个方法，会通知到外层的Adapter，然后重新触发当前Holder的绑定
         * 更新数据的时候，需要传递一个新的Data数据进来
         *
         * @param data
         */
        public void updateData(Data data) {
            // Holders not created by the adapter have no callback, so updateData then does
            // nothing.
            if (this.callback != null) {
                this.callback.update(data, this);
            }

        }

        /**
         * 当触发绑定数据的时候的回调，必须复写
         *
         * @param data     当前的数据
         * @param position 坐标
         */
        protected abstract void onBind(Data data, int position, Context context, IBaseListener presenter);


    }
}
