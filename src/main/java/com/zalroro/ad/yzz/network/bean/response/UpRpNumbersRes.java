/*
 * Response bean with an int amount, a notice string, an int is_popup and a PopupContentBean.
 * PopupContentBean nests a title, a notice, a DetailBean and a list of ButtonsBean, so button text
 * sits three hops down: getPopup_content().getButtons().get(0).getTitle(). It mirrors
 * LeaveAdPageRes's top-level title, notice, detail and buttons, but all of its types are separate
 * classes. Every accessor, at every nesting level, calls A with the instance.
 */
package com.zalroro.ad.yzz.network.bean.response;

import com.baidu.protect.sdk.A;

import java.io.Serializable;
import java.util.List;

public class UpRpNumbersRes implements Serializable{

    public int amount;
    public String notice;
    /**
     * An int rather than a boolean, reading 0 when unset. Nothing in this class ties its value to
     * whether popup_content is null, so callers should check popup_content itself.
     */
    public int is_popup;
    /**
     * Null until set, and code that reads it must check for null before going deeper.
     */
    public PopupContentBean popup_content;

    public int getAmount() {
        return A.I(-14573, this, null);
    }

    public int getIs_popup() {
        return A.I(-14576, this, null);
    }

    public String getNotice() {
        return (String) A.L(-14575, this, null);
    }

    public PopupContentBean getPopup_content() {
        return (PopupContentBean) A.L(-14570, this, null);
    }

    public void setAmount(int amount) {
        A.V(-14569, this, amount);
    }

    public void setIs_popup(int is_popup) {
        A.V(-14572, this, is_popup);
    }

    public void setNotice(String notice) {
        A.V(-14571, this, notice);
    }

    public void setPopup_content(PopupContentBean popup_content) {
        A.V(-14566, this, popup_content);
    }

    /**
     * Static nested two levels deep. Its own nested types are
     * UpRpNumbersRes.PopupContentBean.ButtonsBean and .DetailBean, which differ from
     * LeaveAdPageRes's ButtonsBean and DetailBean, so an import must choose the right one.
     */
    public static class PopupContentBean implements Serializable {

        public String title;
        public String notice;
        public DetailBean detail;
        public List<ButtonsBean> buttons;

        /**
         * Unchecked cast: a wrong element type surfaces only when an element is read as
         * ButtonsBean.
         */
        public List<ButtonsBean> getButtons() {
            return (List<ButtonsBean>) A.L(-14485, this, null);
        }

        public DetailBean getDetail() {
            return (DetailBean) A.L(-14488, this, null);
        }

        public String getNotice() {
            return (String) A.L(-14487, this, null);
        }

        public String getTitle() {
            return (String) A.L(-14482, this, null);
        }

        public void setButtons(List<ButtonsBean> buttons) {
            A.V(-14481, this, buttons);
        }

        public void setDetail(DetailBean detail) {
            A.V(-14484, this, detail);
        }

        public void setNotice(String notice) {
            A.V(-14483, this, notice);
        }

        public void setTitle(String title) {
            A.V(-14574, this, title);
        }

        /**
         * Holds an int target and a title, mirroring LeaveAdPageRes.ButtonsBean without being
         * assignable to it.
         */
        public static class ButtonsBean implements Serializable {

            public int target;
            public String title;

            public int getTarget() {
                return A.I(-14471, this, null);
            }

            public String getTitle() {
                return (String) A.L(-14466, this, null);
            }

            public void setTarget(int target) {
                A.V(-14465, this, target);
            }

            public void setTitle(String title) {
                A.V(-14468, this, title);
            }
        }

        /**
         * Five string fields, all null until set. It matches LeaveAdPageRes.DetailBean by field
         * names only.
         */
        public static class DetailBean implements Serializable {
            public String ad_desc;
            public String cash_notice;
            public String notice;
            public String title;
            public String cash_desc;

            public String getAd_desc() {
                return (String) A.L(-14467, this, null);
            }

            public String getCash_desc() {
                return (String) A.L(-14494, this, null);
            }

            public String getCash_notice() {
                return (String) A.L(-14493, this, null);
            }

            public String getNotice() {
                return (String) A.L(-14496, this, null);
            }

            public String getTitle() {
                return (String) A.L(-14495, this, null);
            }

            public void setAd_desc(String ad_desc) {
                A.V(-14490, this, ad_desc);
            }

            public void setCash_desc(String cash_desc) {
                A.V(-14489, this, cash_desc);
            }

            public void setCash_notice(String cash_notice) {
                A.V(-14492, this, cash_notice);
            }

            public void setNotice(String notice) {
                A.V(-14491, this, notice);
            }

            public void setTitle(String title) {
                A.V(-14486, this, title);
            }
        }
    }
}
