/*
 * Fetches the person screen's data from the server and hands it to a PersonView. The constructor
 * registers this object as the view's presenter. loadPersonInfo posts a form under a fixed tag,
 * and cancel uses that same tag to drop the pending request. Both callbacks check view for null
 * before calling it.
 */
package com.evveza.adreader.person;

import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.person.model.PersonData;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.net.HttpClient;

import java.lang.reflect.Type;
import java.util.HashMap;

public class PersonPresenterImpl implements PersonPresenter {
    PersonView view;
    /**
     * The same tag goes to the post and to cancelByTag, and this shared value is what ties cancel
     * to the load.
     */
    String requestTag = "psersonal_info";

    public PersonPresenterImpl(PersonView view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void loadPersonInfo() {
        HashMap<String, String> map = new HashMap<>();
        // The same map goes to getUrl and then to the post as the form fields, so anything getUrl
        // puts into it is sent too.
        String url = ActionUrl.getUrl(EvveZaApplication.getContext(), ActionType.getUrlPerson, map);

        ApiEngine.postFormASyncWithTag(requestTag, url, map, new ApiListener() {
            @Override
            public void onFailure(int code, String message) {
                if (view != null) {
                    // Transport failures show a fixed network-error message, not the listener's
                    // message, though the code is passed through.
                    view.loadError(code, "网络错误，请检查网络");
                }
            }

            @Override
            public void onResponse(ApiResponse response) {
                // Code 0 is success. Any other code sends the server's own code and msg to
                // loadError.
                if (response.getCode() == 0) {
                    // TypeToken captures PersonData as a Type for the typed conversion helper.
                    Type type = new TypeToken<PersonData>() {}.getType();
                    PersonData userCenterData = AppHelper.convertObjectWithType(response.getData(), type);
                    if (view != null) {
                        view.showPersonInfo(userCenterData);
                    }
                } else {
                    if (view != null) {
                        view.loadError(response.getCode(), response.getMsg());
                    }
                }
            }
        }, true);
    }

    @Override
    public void cancel() {
        // Cancels by the tag the load used. What happens when nothing is pending is up to
        // HttpClient.
        if (requestTag != null) {
            HttpClient.getInstance().cancelByTag(requestTag);
        }
    }
}
