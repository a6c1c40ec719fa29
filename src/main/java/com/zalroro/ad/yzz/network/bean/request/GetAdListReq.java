/*
 * Request bean holding a single int, ad_list_id. Its getter and setter call A with the instance
 * instead of reading or writing the public field.
 */
package com.zalroro.ad.yzz.network.bean.request;

import com.baidu.protect.sdk.A;

import java.io.Serializable;

public class GetAdListReq implements Serializable {

    public int ad_list_id;

    public int getAd_list_id() {
        return A.I(-14376, this, null);
    }

    public void setAd_list_id(int ad_list_id) {
        A.V(-14375, this, ad_list_id);
    }
}
