/*
 * Holds a String pub and a list of AppBean entries, each of which is an app_id and supplier pair.
 * Both the outer bean and the nested type implement Serializable, so they serialize together.
 */
package com.zalroro.ad.yzz.network.bean.response;

import com.baidu.protect.sdk.A;

import java.io.Serializable;
import java.util.List;

/**
 * 广告配置列表response bean
 */
public class AdConfigBean implements Serializable {

    public String pub;

    public List<AppBean> app;

    public String getPub() {
        return (String) A.L(-14343, this, null);
    }

    /**
     * The cast is unchecked: at runtime only List is verified. An element of the wrong type fails
     * later, with ClassCastException, where that element is read.
     */
    public List<AppBean> getApp() {
        return (List<AppBean>) A.L(-14344, this, null);
    }

    public void setPub(String pub) {
        A.V(-14337, this, pub);
    }

    public void setApp(List<AppBean> app) {
        A.V(-14338, this, app);
    }

    /**
     * Static nested, so an AppBean holds no reference to an enclosing AdConfigBean and serializes
     * on its own.
     */
    public static class AppBean implements Serializable {

        public String app_id;
        public String supplier;

        public String getApp_id() {
            return (String) A.L(-14348, this, null);
        }

        public String getSupplier() {
            return (String) A.L(-14347, this, null);
        }

        public void setApp_id(String app_id) {
            A.V(-14342, this, app_id);
        }

        public void setSupplier(String supplier) {
            A.V(-14341, this, supplier);
        }
    }
}
