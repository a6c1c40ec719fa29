/*
 * Response bean with five strings and two lists: rule_desc of strings and cash_options of
 * Integers. Values such as my_cash, cash_today and ava_cash_today are strings, so arithmetic on
 * them needs parsing first. user_id is a String here but an int in WithdrawalCenterReq, so moving
 * it between the two needs a conversion. All accessors call A with the instance.
 */
package com.zalroro.ad.yzz.network.bean.response;

import com.baidu.protect.sdk.A;

import java.io.Serializable;
import java.util.List;

public class WithdrawalCenterRes implements Serializable{

    public String user_id;
    public String redevelop_day;
    public String my_cash;
    /**
     * May be null or empty; code that iterates over it should check for null first.
     */
    public List<String> rule_desc;
    public String cash_today;
    /**
     * Elements are boxed Integers and may be null. Unboxing a null element to int, for example
     * with int v = list.get(0), throws NullPointerException.
     */
    public List<Integer> cash_options;
    public String ava_cash_today;

    public String getAva_cash_today() {
        return (String) A.L(-14565, this, null);
    }

    /**
     * Unchecked cast: the Integer element type is not verified here. A non-Integer element fails
     * only when it is read.
     */
    public List<Integer> getCash_options() {
        return (List<Integer>) A.L(-14568, this, null);
    }

    public String getCash_today() {
        return (String) A.L(-14567, this, null);
    }

    public String getMy_cash() {
        return (String) A.L(-14562, this, null);
    }

    public String getRedevelop_day() {
        return (String) A.L(-14561, this, null);
    }

    public List<String> getRule_desc() {
        return (List<String>) A.L(-14564, this, null);
    }

    public String getUser_id() {
        return (String) A.L(-14563, this, null);
    }

    public void setAva_cash_today(String ava_cash_today) {
        A.V(-14590, this, ava_cash_today);
    }

    public void setCash_options(List<Integer> cash_options) {
        A.V(-14589, this, cash_options);
    }

    public void setCash_today(String cash_today) {
        A.V(-14592, this, cash_today);
    }

    public void setMy_cash(String my_cash) {
        A.V(-14591, this, my_cash);
    }

    public void setRedevelop_day(String redevelop_day) {
        A.V(-14586, this, redevelop_day);
    }

    public void setRule_desc(List<String> rule_desc) {
        A.V(-14585, this, rule_desc);
    }

    /**
     * Takes a String, unlike the int user_id setters in the request beans.
     */
    public void setUser_id(String user_id) {
        A.V(-14588, this, user_id);
    }
}
