/*
 * Loads classifies, optionally preselecting one by id, and selects channels.
 */
package com.evveza.adreader.ui.main.bookclassify;

public interface BookClassifyPresenter {

    void loadClassifies(String selectedClassifyId);

    void selectChannel(int channelId);
}
