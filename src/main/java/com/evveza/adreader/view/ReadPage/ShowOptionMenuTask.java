/*
 * Reads the screen Y of readMenu.optionMenuAnchor and passes it to onShowOptionMenu; with no
 * anchor it passes 0, because the location array starts zeroed.
 */
package com.evveza.adreader.view.ReadPage;

class ShowOptionMenuTask implements Runnable {
    final ReadMenu readMenu;

    ShowOptionMenuTask(ReadMenu readMenu) {
        this.readMenu = readMenu;
    }

    @Override
    public void run() {
        int menuTop;
        int[] location = new int[2];
        if (readMenu.optionMenuAnchor != null) {
            readMenu.optionMenuAnchor.getLocationOnScreen(location);
        }
        menuTop = location[1];
        readMenu.readMenuListener.onShowOptionMenu(menuTop);
    }
}
