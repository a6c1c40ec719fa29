package com.evveza.adreader.viewHolder.search;

import com.evveza.adreader.ui.search.model.SearchResultData;
import com.evveza.adreader.ui.search.model.SuggestItem;

import java.util.List;

/**
 * One row of the search lists (history, suggestions, results). type is the adapter's view type;
 * each list fills only the fields its rows show.
 */
public class SearchRenderObject {
    public int type;
    /** Trace of the search page, put in front of each click trace. */
    public String trace;
    /** Suggestion row: position in this result set, the suggestion and the typed word. */
    public int bookIndex;
    public SuggestItem bookInfo;
    public String associateWord;
    /** History row: the searched word and its position. */
    public String searchName;
    public int searchNameIndex;
    /** Result row: the book; recommendation row: the recommended books. */
    public SearchResultData.ResultBook listBean;
    public List<SearchResultData.RecommendBook> recommendList;
    /** Position in the result page and the sort the page was loaded with. */
    public int resultIndex;
    public String sortValue;
}
