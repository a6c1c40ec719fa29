/*
 * Callbacks through which AccountPresenter reports loading state, login and logout outcomes, and
 * verification-code sends to the screen.
 */
package com.evveza.adreader.ui.user.account;

import com.evveza.adreader.bean.user.UserSaveInfo;

public interface AccountView {
    void loginResult(UserSaveInfo userSaveInfo, int loginType);
    void logoutResult(boolean success, int code, String message);
    void loading(boolean isLoading);
    void loginFail(boolean isResponse, int loginType, int code, String message);

    void phoneCode(boolean success, int code, String message);
}
