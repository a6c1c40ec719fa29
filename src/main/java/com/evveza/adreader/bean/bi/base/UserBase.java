/*
 * Adds a user id, set through a setter, to the Base fields.
 */
package com.evveza.adreader.bean.bi.base;

public class UserBase extends Base {
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
