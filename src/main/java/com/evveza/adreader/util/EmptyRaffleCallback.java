/*
 * Result-dialog callback that overrides nothing; the constructor argument is ignored.
 */
package com.evveza.adreader.util;

import com.evveza.adreader.view.dlg.RaffleResultDialog;

class EmptyRaffleCallback implements RaffleResultDialog.RaffleResultCallback {
    EmptyRaffleCallback(RaffleDialogListener raffleDialogListener) {
    }
}
