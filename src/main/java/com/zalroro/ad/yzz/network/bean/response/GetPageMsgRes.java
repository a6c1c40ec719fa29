/*
 * Response bean that bundles one page's data. It holds user_id and tpl_id as ints, a list of
 * AdListBean, and three nested parts: PicUrlListBean with five strings, ConfBean with six int
 * settings plus one string, and a TplDataBean. Reading takes two hops. First call getConf(),
 * getPic_url_list() or getTpl_data(), then call that part's own getters. Each first hop can yield
 * null if the part was never set. All accessors, nested ones included, call A with the instance
 * rather than touching the fields.
 */
package com.zalroro.ad.yzz.network.bean.response;

import com.baidu.protect.sdk.A;

import java.io.Serializable;
import java.util.List;

public class GetPageMsgRes implements Serializable {

    public int user_id;
    public int tpl_id;
    /**
     * May be null or empty, and callers need to handle both before indexing. When the bean is
     * serialized, the actual List implementation stored here must itself be Serializable, or a
     * NotSerializableException is thrown.
     */
    public List<AdListBean> ad_list;
    public PicUrlListBean pic_url_list;
    public ConfBean conf;
    public TplDataBean tpl_data;

    /**
     * Unchecked cast: only the List type is checked here, and a wrong element type shows up later
     * as ClassCastException when an element is read as AdListBean.
     */
    public List<AdListBean> getAd_list() {
        return (List<AdListBean>) A.L(-14453, this, null);
    }

    public ConfBean getConf() {
        return (ConfBean) A.L(-14456, this, null);
    }

    public PicUrlListBean getPic_url_list() {
        return (PicUrlListBean) A.L(-14455, this, null);
    }

    public TplDataBean getTpl_data() {
        return (TplDataBean) A.L(-14450, this, null);
    }

    public int getTpl_id() {
        return A.I(-14449, this, null);
    }

    public int getUser_id() {
        return A.I(-14452, this, null);
    }

    public void setAd_list(List<AdListBean> ad_list) {
        A.V(-14451, this, ad_list);
    }

    public void setConf(ConfBean conf) {
        A.V(-14414, this, conf);
    }

    public void setPic_url_list(PicUrlListBean pic_url_list) {
        A.V(-14413, this, pic_url_list);
    }

    public void setTpl_data(TplDataBean tpl_data) {
        A.V(-14416, this, tpl_data);
    }

    public void setTpl_id(int tpl_id) {
        A.V(-14415, this, tpl_id);
    }

    public void setUser_id(int user_id) {
        A.V(-14410, this, user_id);
    }

    /**
     * Static nested, so it carries no reference to GetPageMsgRes. Code can pass it around or
     * serialize it on its own.
     */
    public static class PicUrlListBean implements Serializable {

        public String init_top;
        public String regular_top;
        public String thbg_icon;
        public String txbg_icon;
        public String global;

        /**
         * Each String getter casts the result of A.L. A non-String result throws
         * ClassCastException at this call.
         */
        public String getGlobal() {
            return (String) A.L(-14435, this, null);
        }

        public String getInit_top() {
            return (String) A.L(-14462, this, null);
        }

        public String getRegular_top() {
            return (String) A.L(-14461, this, null);
        }

        public String getThbg_icon() {
            return (String) A.L(-14464, this, null);
        }

        public String getTxbg_icon() {
            return (String) A.L(-14463, this, null);
        }

        public void setGlobal(String global) {
            A.V(-14458, this, global);
        }

        public void setInit_top(String init_top) {
            A.V(-14457, this, init_top);
        }

        public void setRegular_top(String regular_top) {
            A.V(-14460, this, regular_top);
        }

        public void setThbg_icon(String thbg_icon) {
            A.V(-14459, this, thbg_icon);
        }

        public void setTxbg_icon(String txbg_icon) {
            A.V(-14454, this, txbg_icon);
        }
    }

    /**
     * Six int settings and one string. The int fields read 0 until they are set, so a zero here
     * looks the same as a value that was never supplied.
     */
    public static class ConfBean implements Serializable {

        public int leave_limit_re;
        public int browse_trigger_sec;
        public int feed_trigger_sec;
        public int has_logo;
        /**
         * Although it reads like a flag, this is an int, so any int value is accepted and no
         * boolean conversion happens in this class.
         */
        public int show_donwload_toast;
        public int install_trigger_sec;
        /**
         * The field and accessor names, including their spelling, form this class's API and its
         * Serializable form. Renaming them breaks callers and changes the computed
         * serialVersionUID.
         */
        public String donwload_toast;

        /**
         * Int getters return the result of A.I directly, with no cast, unlike the String getters,
         * which cast the result of A.L.
         */
        public int getBrowse_trigger_sec() {
            return A.I(-14445, this, null);
        }

        public String getDonwload_toast() {
            return (String) A.L(-14448, this, null);
        }

        public int getFeed_trigger_sec() {
            return A.I(-14447, this, null);
        }

        public int getHas_logo() {
            return A.I(-14442, this, null);
        }

        public int getInstall_trigger_sec() {
            return A.I(-14441, this, null);
        }

        public int getLeave_limit_re() {
            return A.I(-14444, this, null);
        }

        public int getShow_donwload_toast() {
            return A.I(-14443, this, null);
        }

        public void setBrowse_trigger_sec(int browse_trigger_sec) {
            A.V(-14438, this, browse_trigger_sec);
        }

        public void setDonwload_toast(String donwload_toast) {
            A.V(-14437, this, donwload_toast);
        }

        public void setFeed_trigger_sec(int feed_trigger_sec) {
            A.V(-14440, this, feed_trigger_sec);
        }

        public void setHas_logo(int has_logo) {
            A.V(-14439, this, has_logo);
        }

        public void setInstall_trigger_sec(int install_trigger_sec) {
            A.V(-14434, this, install_trigger_sec);
        }

        public void setLeave_limit_re(int leave_limit_re) {
            A.V(-14433, this, leave_limit_re);
        }

        public void setShow_donwload_toast(int show_donwload_toast) {
            A.V(-14436, this, show_donwload_toast);
        }
    }
}
