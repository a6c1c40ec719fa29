/*
 * Declares the operations a login handler provides: phone, password and WeChat login, phone and
 * WeChat binding, code sending, logout, cancelling and error display.
 */
package com.evveza.adreader.ui.user.account;

public interface LoginCallback {
    void bindPhone(String code, String phone);

    void loginByPassword(String name, String password);

    void loginByPhone(String code, String phone);

    void sendPhoneCode(String phone);

    void sendBindCode(String phone);

    void loginByWeChatCode(String code);

    void logout();

    void bindWeChat(boolean isBind);

    void cancel();

    void showError(String message);
}
