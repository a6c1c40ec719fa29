/*
 * Request bean with three int fields: user_id, total_rp and is_active. Each field has a getter and
 * a setter that call A with the instance instead of touching the field directly.
 */
package com.zalroro.ad.yzz.network.bean.request;

import com.baidu.protect.sdk.A;

import java.io.Serializable;

public class LeaveAdPageReq implements Serializable {

    /**
     * These fields are plain ints that start at 0, so an unset value cannot be told apart from an
     * explicit zero.
     */
    public int user_id;
    public int total_rp;
    public int is_active;

    public int getIs_active() {
        return A.I(-14392, this, null);
    }

    public int getTotal_rp() {
        return A.I(-14391, this, null);
    }

    public int getUser_id() {
        return A.I(-14386, this, null);
    }

    public void setIs_active(int is_active) {
        A.V(-14385, this, is_active);
    }

    public void setTotal_rp(int total_rp) {
        A.V(-14388, this, total_rp);
    }

    public void setUser_id(int user_id) {
        A.V(-14387, this, user_id);
    }

}
