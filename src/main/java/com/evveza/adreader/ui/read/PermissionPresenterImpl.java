/*
 * Fetches the permission list for a PermissionView. The constructor registers itself as the view's
 * presenter. loadPermissions sends an empty form POST to the URL through HttpClient. The response
 * string is parsed with Gson into a map of OutlineItem, which goes to showPermissionList, and a
 * failure goes to loadError with the error code and message.
 */
package com.evveza.adreader.ui.read;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.ui.read.model.OutlineItem;
import com.evveza.adreader.util.net.HttpClient;

import java.util.HashMap;

public class PermissionPresenterImpl implements PermissionPresenter {

    PermissionView view;

    public PermissionPresenterImpl(PermissionView view) {

        this.view = view;
        // The view stores this presenter, so a view only needs to construct the presenter to be
        // linked with it.
        view.setPresenter(this);
    }

    @Override
    public void loadPermissions(Context context, String url) {
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> headers = new HashMap<>();
        HttpClient.getInstance().postForm(context, url, params, headers, new HttpClient.ResponseListener() {
            @Override
            public void onFailure(int error, String msg, Object vs) {
                if (view != null) {
                    view.loadError(error, msg);
                }
            }

            @Override
            public void onResponse(Object response, Object vs) {
                Gson gson = new Gson();
                // The response is cast to a String and read as a JSON object whose values map to
                // OutlineItem fields.
                HashMap<String, OutlineItem> map = gson.fromJson((String) response, new TypeToken<HashMap<String, OutlineItem>>() {
                }.getType());
                if (view != null) {
                    view.showPermissionList(map);
                }
            }
        });
    }
}
