package com.evveza.adreader.viewHolder.bookVault;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the filter result list: type 0 the filter header (list holds the filter groups),
 * type 1 a book (list holds the book), 100 the end tip, 101 the load-error row. orderBy is the
 * sort the row was loaded with.
 */
public class BookVaultConditionRenderObject {
    public int type;
    public String orderBy;
    public List<Object> list = new ArrayList<>();
}
