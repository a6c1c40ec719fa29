/*
 * Fetches one page of matrix items and reports the outcome to a MatrixView. The constructor links
 * the view and the presenter both ways. loadMatrixList builds string form parameters, resolves the
 * URL for the getMatrixList action and posts the request asynchronously under a fixed tag. A
 * response with code 0 has its data converted into a MatrixResponse and passed to loadSuccess,
 * while any other code or a transport failure goes to loadError, each only after checking that the
 * view is not null.
 */
package com.evveza.adreader.matrix;

import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.matrix.bean.MatrixResponse;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.AppHelper;

import java.util.HashMap;
import java.util.Map;

public class MatrixPresenterImpl implements MatrixPresenter {

    /**
     * Passed as the request tag on every post this presenter makes.
     */
    String tag = "matrix_info";

    MatrixView view;

    public MatrixPresenterImpl(MatrixView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadMatrixList(int adsPosId, int page, int psize) {
        Map<String, String> params = new HashMap<>();
        // The map holds strings only, so each number is sent as its decimal text; page 2 becomes
        // "2".
        params.put("adsPosId", adsPosId + "");
        params.put("page", page + "");
        params.put("psize", psize + "");
        String url = ActionUrl.getUrl(EvveZaApplication.getContext(), ActionType.getMatrixList, params);
        ApiEngine.postFormASyncWithTag(tag, url, params, new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
                if (null != view) {
                    view.loadError(code, msg);
                }
            }

            @Override
            public void onResponse(ApiResponse response) {
                if (response.getCode() == 0) {
                    MatrixResponse matrixResponse = (MatrixResponse) AppHelper.convertObjectWithType(response.getData(), new TypeToken<MatrixResponse>() {
                    }.getType());
                    if (null != view) {
                        view.loadSuccess(matrixResponse);

                    }
                } else {
                    if (null != view) {
                        view.loadError(response.getCode(), response.getMsg());
                    }
                }
            }
        }, true);
    }
}
