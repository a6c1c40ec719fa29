/*
 * Response bean with a title, a notice, an int free_time, a DetailBean of five strings and a list
 * of ButtonsBean. Each button holds an int target and a title. Code reaches detail or button text
 * in two hops, such as getDetail().getTitle() or getButtons().get(0).getTitle(), and should check
 * each hop for null. Accessors at every level call A with the instance.
 */
package com.zalroro.ad.yzz.network.bean.response;

import com.baidu.protect.sdk.A;

import java.io.Serializable;
import java.util.List;

public class LeaveAdPageRes implements Serializable {

    public String title;
    public String notice;
    /**
     * An int that reads 0 when it was never set, the same as an explicit zero.
     */
    public int free_time;
    public DetailBean detail;
    /**
     * May be null or empty. Calling get(0) without checking throws NullPointerException or
     * IndexOutOfBoundsException respectively.
     */
    public List<ButtonsBean> buttons;

    /**
     * Unchecked cast: the element type is not verified here, only when a ButtonsBean is read from
     * the list.
     */
    public List<ButtonsBean> getButtons() {
        return (List<ButtonsBean>) A.L(-14421, this, null);
    }

    public DetailBean getDetail() {
        return (DetailBean) A.L(-14424, this, null);
    }

    public int getFree_time() {
        return A.I(-14423, this, null);
    }

    public String getNotice() {
        return (String) A.L(-14418, this, null);
    }

    public String getTitle() {
        return (String) A.L(-14417, this, null);
    }

    public void setButtons(List<ButtonsBean> buttons) {
        A.V(-14420, this, buttons);
    }

    public void setDetail(DetailBean detail) {
        A.V(-14419, this, detail);
    }

    public void setFree_time(int free_time) {
        A.V(-14510, this, free_time);
    }

    public void setNotice(String notice) {
        A.V(-14509, this, notice);
    }

    public void setTitle(String title) {
        A.V(-14512, this, title);
    }

    /**
     * Same fields as UpRpNumbersRes.PopupContentBean.ButtonsBean, but a separate class. Neither
     * can be assigned to the other, and converting between them needs a field-by-field copy.
     */
    public static class ButtonsBean implements Serializable {

        /**
         * A plain int. This class gives no meaning to particular values, and anything the setter
         * receives is passed on to A.V.
         */
        public int target;
        public String title;

        public int getTarget() {
            return A.I(-14407, this, null);
        }

        public String getTitle() {
            return (String) A.L(-14402, this, null);
        }

        public void setTarget(int target) {
            A.V(-14401, this, target);
        }

        public void setTitle(String title) {
            A.V(-14404, this, title);
        }
    }

    /**
     * Has the same five string fields as UpRpNumbersRes.PopupContentBean.DetailBean, listed in a
     * different order, yet it is a distinct type. A change to one is not reflected in the other.
     */
    public static class DetailBean implements Serializable {


        public String cash_desc;
        public String cash_notice;
        public String notice;
        public String title;
        public String ad_desc;

        public String getAd_desc() {
            return (String) A.L(-14403, this, null);
        }

        public String getCash_desc() {
            return (String) A.L(-14430, this, null);
        }

        public String getCash_notice() {
            return (String) A.L(-14429, this, null);
        }

        public String getNotice() {
            return (String) A.L(-14432, this, null);
        }

        public String getTitle() {
            return (String) A.L(-14431, this, null);
        }

        public void setAd_desc(String ad_desc) {
            A.V(-14426, this, ad_desc);
        }

        public void setCash_desc(String cash_desc) {
            A.V(-14425, this, cash_desc);
        }

        public void setCash_notice(String cash_notice) {
            A.V(-14428, this, cash_notice);
        }

        public void setNotice(String notice) {
            A.V(-14427, this, notice);
        }

        public void setTitle(String title) {
            A.V(-14422, this, title);
        }
    }
}
