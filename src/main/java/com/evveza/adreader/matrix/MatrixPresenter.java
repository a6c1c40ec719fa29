/*
 * Contract for requesting one page of matrix items for an ad position.
 */
package com.evveza.adreader.matrix;

public interface MatrixPresenter {
    void loadMatrixList(int adsPosId,int page, int psize);
}
