/*
 * Callbacks a matrix screen receives: the parsed response on success, otherwise an error code and
 * message.
 */
package com.evveza.adreader.matrix;

import com.evveza.adreader.ui.BaseView;
import com.evveza.adreader.matrix.bean.MatrixResponse;

public interface MatrixView extends BaseView<MatrixPresenter> {
    void loadSuccess(MatrixResponse matrixResponse);

    void loadError(int code, String msg);
}
