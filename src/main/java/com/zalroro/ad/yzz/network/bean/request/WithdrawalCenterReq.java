/*
 * Request bean carrying a single int user_id, which its accessors reach only through calls to A.
 */
package com.zalroro.ad.yzz.network.bean.request;

import com.baidu.protect.sdk.A;

import java.io.Serializable;

public class WithdrawalCenterReq implements Serializable {

    public int user_id;

    public int getUser_id() {
        return A.I(-14346, this, null);
    }

    public void setUser_id(int user_id) {
        A.V(-14345, this, user_id);
    }
}
