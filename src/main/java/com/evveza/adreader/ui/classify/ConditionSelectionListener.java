/*
 * Receives condition-filter changes: a condition chosen, a condition removed, or all conditions
 * cleared.
 */
package com.evveza.adreader.ui.classify;

import com.evveza.adreader.bean.bookVault.BookVaultConditionSearchDataBean;

public interface ConditionSelectionListener {
    void onConditionSelected(BookVaultConditionSearchDataBean condition);

    void onConditionRemoved(BookVaultConditionSearchDataBean condition);

    void onConditionsReset();
}
