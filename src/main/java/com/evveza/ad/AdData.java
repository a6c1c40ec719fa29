/*
 * Holds one ad's display data, built from either an image URL or a ready-made View. Both
 * constructors copy their arguments and then call reviseTitleAndDesc, so title and desc are
 * already filled from each other or from a default string resource when the object is first used.
 */
package com.evveza.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evveza.ad.base.ThemeModel;
import com.evveza.ad.utils.YYUtils;

public class AdData {

    public String cp;
    public String title;
    public String desc;
    public String imgUrl;
    public View view;
    public ThemeModel readTheme; // 可以为空
    public int type; // 广告类型
    public int siteId; // 广告siteId

    public AdData(Context context, String cp, String title, String desc, String imgUrl, ThemeModel readTheme, int type, int siteId) {
        this.cp = cp;
        this.title = title;
        this.desc = desc;
        this.imgUrl = imgUrl;
        this.readTheme = readTheme;
        this.type = type;
        this.siteId = siteId;
        reviseTitleAndDesc(context);
    }

    public AdData(Context context, String cp, String title, String desc, View view, ThemeModel readTheme, int type, int siteId) {
        this.cp = cp;
        this.title = title;
        this.desc = desc;
        this.view = view;
        this.readTheme = readTheme;
        this.type = type;
        this.siteId = siteId;
        reviseTitleAndDesc(context);
    }

    // 标题或描述为空时，用描述或默认文案补齐
    private void reviseTitleAndDesc(Context context) {
        // TextUtils.isEmpty treats both null and "" as empty; when title and desc are both empty,
        // only title gets the default text and desc stays empty.
        if (TextUtils.isEmpty(title)) {
            if (TextUtils.isEmpty(desc)) {
                title = YYUtils.getString(context, R.string.yyad_support_legal_read);
            } else {
                // Example: an empty title and a desc of "Sale" give title "Sale" and desc the
                // default text, so the text is moved up rather than shown twice.
                title = desc;
                desc = YYUtils.getString(context, R.string.yyad_support_legal_read);
            }
        } else if (TextUtils.isEmpty(desc)) {
            desc = YYUtils.getString(context, R.string.yyad_support_legal_read);
        }
    }

}
