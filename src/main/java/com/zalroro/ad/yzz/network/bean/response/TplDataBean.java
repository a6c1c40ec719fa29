package com.zalroro.ad.yzz.network.bean.response;

import com.baidu.protect.sdk.A;

import java.io.Serializable;

/**
 * Flat bean with eighteen fields: three ints and fifteen strings. GetPageMsgRes.tpl_data holds
 * one. Several strings pair by name with a value field, such as my_redevelop_amount with
 * my_redevelop_amount_color and hour_left_amount with hour_left_amount_color. Each of the eighteen
 * fields has one getter and one setter, and every one of them calls A rather than the field.
 */
public class TplDataBean implements Serializable {

    public String icon;
    public String title;
    /**
     * sub_title is a separate field from subtitle_head and subtitle_tail; the two spellings name
     * different members. They keep separate values and accessors, so merging them would change
     * this bean's shape.
     */
    public String sub_title;
    /**
     * The three int fields (my_redevelop_amount, button_disable_sec, hour_left_amount) start at 0.
     * Their matching display strings stay null until set.
     */
    public int my_redevelop_amount;
    public String subtitle_head;
    public int button_disable_sec;
    public int hour_left_amount;
    public String hour_left;
    public String title_icon;
    public String button_active;
    public String my_redevelop;
    public String sub_title_icon;
    public String button_disable;
    public String subtitle_tail;
    /**
     * Color values are stored as plain strings; this class applies no format check to them.
     */
    public String sub_title_color;
    public String my_redevelop_amount_color;
    public String subtitle_tail_color;
    /**
     * The last of four *_color strings. Each one is independent of the value field it pairs with
     * by name, so setting one never sets the other.
     */
    public String hour_left_amount_color;

    public String getButton_active() {
        return (String) A.L(-14507, this, null);
    }

    public String getButton_disable() {
        return (String) A.L(-14502, this, null);
    }

    /**
     * Int getters return the result of A.I unboxed to int with no cast. The String getters around
     * them cast the result of A.L instead.
     */
    public int getButton_disable_sec() {
        return A.I(-14501, this, null);
    }

    public String getHour_left() {
        return (String) A.L(-14504, this, null);
    }

    public int getHour_left_amount() {
        return A.I(-14503, this, null);
    }

    public String getHour_left_amount_color() {
        return (String) A.L(-14498, this, null);
    }

    public String getIcon() {
        return (String) A.L(-14497, this, null);
    }

    public String getMy_redevelop() {
        return (String) A.L(-14500, this, null);
    }

    /**
     * Returns an int even though my_redevelop_amount_color is a String. Callers combining the two
     * must format the number themselves.
     */
    public int getMy_redevelop_amount() {
        return A.I(-14499, this, null);
    }

    public String getMy_redevelop_amount_color() {
        return (String) A.L(-14526, this, null);
    }

    public String getSub_title() {
        return (String) A.L(-14525, this, null);
    }

    public String getSub_title_color() {
        return (String) A.L(-14528, this, null);
    }

    public String getSub_title_icon() {
        return (String) A.L(-14527, this, null);
    }

    public String getSubtitle_head() {
        return (String) A.L(-14522, this, null);
    }

    public String getSubtitle_tail() {
        return (String) A.L(-14521, this, null);
    }

    public String getSubtitle_tail_color() {
        return (String) A.L(-14524, this, null);
    }

    public String getTitle() {
        return (String) A.L(-14523, this, null);
    }

    public String getTitle_icon() {
        return (String) A.L(-14518, this, null);
    }

    /**
     * Setters pass this and the new value to A.V and return nothing. Any effect on the public
     * field is not made in this class's code.
     */
    public void setButton_active(String button_active) {
        A.V(-14517, this, button_active);
    }

    public void setButton_disable(String button_disable) {
        A.V(-14520, this, button_disable);
    }

    /**
     * Takes any int. This class sets no bound, so a negative value is passed to A.V unchanged.
     */
    public void setButton_disable_sec(int button_disable_sec) {
        A.V(-14519, this, button_disable_sec);
    }

    public void setHour_left(String hour_left) {
        A.V(-14514, this, hour_left);
    }

    public void setHour_left_amount(int hour_left_amount) {
        A.V(-14513, this, hour_left_amount);
    }

    public void setHour_left_amount_color(String hour_left_amount_color) {
        A.V(-14516, this, hour_left_amount_color);
    }

    public void setIcon(String icon) {
        A.V(-14515, this, icon);
    }

    public void setMy_redevelop(String my_redevelop) {
        A.V(-14478, this, my_redevelop);
    }

    public void setMy_redevelop_amount(int my_redevelop_amount) {
        A.V(-14477, this, my_redevelop_amount);
    }

    public void setMy_redevelop_amount_color(String my_redevelop_amount_color) {
        A.V(-14480, this, my_redevelop_amount_color);
    }

    public void setSub_title(String sub_title) {
        A.V(-14479, this, sub_title);
    }

    public void setSub_title_color(String sub_title_color) {
        A.V(-14474, this, sub_title_color);
    }

    public void setSub_title_icon(String sub_title_icon) {
        A.V(-14473, this, sub_title_icon);
    }

    public void setSubtitle_head(String subtitle_head) {
        A.V(-14476, this, subtitle_head);
    }

    public void setSubtitle_tail(String subtitle_tail) {
        A.V(-14475, this, subtitle_tail);
    }

    public void setSubtitle_tail_color(String subtitle_tail_color) {
        A.V(-14470, this, subtitle_tail_color);
    }

    public void setTitle(String title) {
        A.V(-14469, this, title);
    }

    public void setTitle_icon(String title_icon) {
        A.V(-14472, this, title_icon);
    }
}
