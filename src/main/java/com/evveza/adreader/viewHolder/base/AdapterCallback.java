/*
 * Contract the adapter implements so a holder can hand it new data.
 */
package com.evveza.adreader.viewHolder.base;

/**
 * 数据适配器与Holder之间交流的借口
 *
 */
public interface AdapterCallback<Data> {
    void update(Data data, RecyclerAdapter.ViewHolder<Data> holder);
}
