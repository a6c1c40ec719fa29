/*
 * Receives events from a book-vault filter screen: tab and sort changes, condition picks and
 * removals, the assembled filter parameters, refresh state, and error or loading signals.
 */
package com.evveza.adreader.ui.classify;

import com.evveza.adreader.bean.bookVault.BookVaultConditionSearchDataBean;

import java.util.HashMap;

public interface VaultFilterListener {
    void onTabChanged(int position, boolean isManualScroll);

    void onSortChanged(boolean sortAscending, int sortType);

    void onConditionSelected(BookVaultConditionSearchDataBean conditionItem);

    void onConditionRemoved(BookVaultConditionSearchDataBean conditionItem);

    void onFilterResult(HashMap filterParams);

    void onRefreshState(boolean start);

    void showError(String message);

    void hideLoading();
}
