/*
 * Holds the sex as a String, unlike the int sex codes kept by UserSaveInfo.
 */
package com.evveza.adreader.bean.user;

public class UserSex {
    private String sex;

    public String getSex() {
        return sex;
    }
}
