/*
 * Empty marker type passed from RecyclerAdapter into each holder's onBind.
 */
package com.evveza.adreader.viewHolder.base;

public interface IBaseListener {
}
