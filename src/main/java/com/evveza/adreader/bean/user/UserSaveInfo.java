package com.evveza.adreader.bean.user;

/** The logged-in user as the server sends it (autoLogin, updateSex); kept encrypted in user.yy. */
public class UserSaveInfo {
    public String userId;
    public String token;
    /** 1 when bound to a phone or WeChat account */
    public int isBind;
    /** 0 unknown, 1 girl, 2 boy */
    public int sex;
    public int status;
    public String phone;
    public String wxName;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The sex code the server uses for a stored preference name: 1 girl, 2 boy, else 0.
     */
    public int transferSex(String sexName) {
        if ("girl".equals(sexName)) {
            return 1;
        }
        if ("boy".equals(sexName)) {
            return 2;
        }
        return 0;
    }
}
