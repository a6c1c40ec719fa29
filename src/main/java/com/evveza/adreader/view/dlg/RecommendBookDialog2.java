/*
 * Shows a recommendation popup built from a BookShelfRecommend._$5Bean list and logs its show and
 * click events through BiLogManager. The first item's type picks the layout: type 1 binds the
 * whole list into a BookStoreTSViewGroup that calls back into this dialog, and any other type
 * shows a single activity image. Callers should use newInstance, which drops the dialog if the
 * constructor bailed out, asks RaffleDialogManager for permission, logs the show events and only
 * then displays it. Every close path in this class goes through the dismiss override, so the
 * manager learns of each close.
 */
package com.evveza.adreader.view.dlg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.shelf.BookShelfRecommend;
import com.evveza.adreader.ui.main.widget.BookStoreTSViewGroup;
import com.evveza.adreader.util.RaffleDialogManager;
import com.evveza.adreader.view.YYImageView;

import java.util.HashMap;
import java.util.List;

/**
 * 弹窗推荐弹窗
 **/
public class RecommendBookDialog2 extends Dialog implements BookStoreTSViewGroup.BookClickListener {

    private RecommendDialogListener listener;
    /**
     * Left null when the constructor returns early, which happens on a missing or empty list or a
     * null first item; newInstance reads null here as "nothing to show".
     */
    BookShelfRecommend._$5Bean recommend;

    @SuppressLint("SetTextI18n")
    public RecommendBookDialog2(Activity context, BookShelfRecommend._$5Bean recommend, int position, RecommendDialogListener listener) {
        super(context, R.style.dialog);
        // Returning here skips setContentView and leaves recommend null, so this dialog must not
        // be shown; newInstance checks for exactly that.
        if (recommend == null || recommend.getList() == null || recommend.getList().size() == 0) return;
        BookShelfRecommend._$5Bean.ListBeanXXX bean = recommend.getList().get(0);
        if(bean == null)return;
        this.recommend = recommend;
        this.listener = listener;
        // Only type 1 selects the book-list layout; any other value, such as 0 or 2, falls to the
        // single-image activity layout.
        boolean newStyle = bean.getType() == 1;
        setContentView(getLayoutRes(newStyle));
        List<BookShelfRecommend._$5Bean.ListBeanXXX> list = recommend.getList();

        setCanceledOnTouchOutside(true);
        // Night mode shows the dim masks and halves the close icon's opacity; dialog_top_mask is
        // only touched for the activity layout. Any exception here is printed and construction
        // carries on.
        try {
            ReadSettingInfo readSetting = AppPrefs.getReadSetting();
            if (readSetting != null && readSetting.isNight()) {
                findViewById(R.id.dialog_mask).setVisibility(View.VISIBLE);
                if (!newStyle) {
                    findViewById(R.id.dialog_top_mask).setVisibility(View.VISIBLE);
                }
                ((ImageView) findViewById(R.id.iv_close_dialog)).setAlpha(0.5f);
            } else {
                findViewById(R.id.dialog_mask).setVisibility(View.GONE);
                if (!newStyle) {
                    findViewById(R.id.dialog_top_mask).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageView closeView = (ImageView) findViewById(R.id.iv_close_dialog);
        HashMap<String,String> params = new HashMap<>();
        params.put("recomId",""+bean.getRecomId());
        params.put("id",""+bean.getId());
        if (newStyle) {
            BookStoreTSViewGroup bookGroup = (BookStoreTSViewGroup) findViewById(R.id.bs_group);
            bookGroup.setListener(this);
            bookGroup.bindBooks(list);
            // The bottom decoration is hidden when fewer than three books are bound or the first
            // book's style is 1; for example, two books hide it even when the style is 2.
            if (list != null && (list.size() < 3 || bean.getStyle() == 1)) {
                findViewById(R.id.iv_bottom).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(recommend.getShowName())){
                ((TextView) findViewById(R.id.tv_dialog_name)).setText(recommend.getShowName());
            }
        } else {
            // The activity layout hides the book list and title rows and leaves only the icon
            // image.
            findViewById(R.id.ll_main).setVisibility(View.GONE);
            findViewById(R.id.rl_title).setVisibility(View.GONE);
            YYImageView activeView = (YYImageView) findViewById(R.id.iv_active);
            Glide.with(context).load(bean.getIconUrl()).into(activeView);
            // This listener gets the clicked url as its second argument and forwards it to
            // onActiveClick as the urlKey. The dialog is dismissed first, and the click is logged
            // with style 1 only when a listener exists.
            activeView.setOnClickListener((view, url) -> {
                dismiss();
                if (listener != null) {
                    listener.onActiveClick(bean, position, url);

                    HashMap<String,String> params1 = new HashMap<>();
                    params1.put("id",""+recommend.getId());
                    params1.put("style","1");
                    params1.put("contentId",""+bean.getId());
                    BiLogManager.getInstance().saveEvent("49-1-3", "click", BiLogManager.getInstance().generateDataFromMap(0,"49",params1));
                }
            });
        }

        // The close event is reported before dismiss and uses the same style classification as the
        // show log.
        closeView.setOnClickListener(v -> {
            reportActionClick(newStyle,recommend, bean, list);
            dismiss();
        });
    }

    /**
     * Logs a click under the given key. The "style" value is whatever int the caller passes, and
     * the book-group callbacks pass the item position. For "49-1-3" the item id goes into
     * contentId; any other key puts the book id into bookId.
     */
    private void reportClick(int id,String key,int style,BookShelfRecommend._$5Bean.ListBeanXXX bean){
        if (TextUtils.isEmpty(key)) return;
        HashMap<String,String> params = new HashMap<>();
        params.put("id",""+id);
        params.put("style",""+style);
        if (key.equals("49-1-3")){
            params.put("contentId",""+bean.getId());
        }else {
            params.put("bookId",""+bean.getBookId());
        }
        BiLogManager.getInstance().saveEvent(key, "click", BiLogManager.getInstance().generateDataFromMap(bean.getBookId(),"49",params));
    }


    /**
     * 上报关闭按钮点击
     */
    private void reportActionClick(boolean newStyle,BookShelfRecommend._$5Bean recommend, BookShelfRecommend._$5Bean.ListBeanXXX bean,List<BookShelfRecommend._$5Bean.ListBeanXXX> list) {
        // Style 1 sends the activity item id with empty bookIds, style 2 sends only the first
        // item's book id, and style 3 sends every book id joined by commas. The style 3 branch
        // checks the list length again, so a list shorter than three logs nothing there.
        int style = getStyleType(newStyle,list);
        HashMap<String,String> params = new HashMap<>();
        params.put("id",""+recommend.getId());
        params.put("style",""+style);
        if (style == 1){
            params.put("activeId",""+bean.getId());
            params.put("bookIds","");
            BiLogManager.getInstance().saveEvent("49-1-2", "click", BiLogManager.getInstance().generateDataFromMap(0,"49",params));
        }else if (style == 2){
            params.put("activeId","0");
            params.put("bookIds",""+bean.getBookId());
            BiLogManager.getInstance().saveEvent("49-1-2", "click", BiLogManager.getInstance().generateDataFromMap(0,"49",params));
        }else if (style == 3){
            if (list != null && list.size() >= 3) {
                params.put("activeId","0");
                params.put("bookIds",joinBookIds(list));
                BiLogManager.getInstance().saveEvent("49-1-2", "click", BiLogManager.getInstance().generateDataFromMap(0,"49",params));
            }
        }
    }

    /**
     * Joins book ids with commas: ids 11, 22 and 33 give "11,22,33", and an empty list gives "".
     */
    private String joinBookIds(List<BookShelfRecommend._$5Bean.ListBeanXXX> list){

        StringBuilder joinedBookIds = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i == 0){
                joinedBookIds = new StringBuilder("" + list.get(i).getBookId());
            }else {
                joinedBookIds.append(",").append(list.get(i).getBookId());
            }
        }
        return joinedBookIds.toString();
    }

    /**
     * Returns 1 for the activity layout. For the book layout it returns 3 when there are at least
     * three items and the first has style 2, otherwise 2. For example, four items whose first has
     * style 1 give 2, and two items give 2 whatever their style.
     */
    private int getStyleType(boolean newStyle,List<BookShelfRecommend._$5Bean.ListBeanXXX> list){
        if (newStyle){
            //书单
            if (list.size() >= 3){
                BookShelfRecommend._$5Bean.ListBeanXXX bean = list.get(0);
                if (bean.getStyle() == 2){
                    return 3;
                }else {
                    return 2;
                }
            }else {
                return 2;
            }
        }else {
            //活动
            return 1;
        }
    }

    /**
     * Builds a trace string for event "49-1-1" that carries the item id and the given action key;
     * the book callbacks hand it to the listener as urlKey.
     */
    private String buildStatParams(BookShelfRecommend._$5Bean.ListBeanXXX bean, String action) {
        HashMap<String,String> params = new HashMap<>();
        params.put("id",""+bean.getId());
        return BiLogManager.getInstance().buildTraceWithParams("49-1-1", action, "0",params);
    }

    private static boolean isActivityUnavailable(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /***
     * 上报弹窗曝光
     * @param bean 第一个数据对象
     */
    private void reportShow(boolean newStyle,BookShelfRecommend._$5Bean recommends, BookShelfRecommend._$5Bean.ListBeanXXX bean, List<BookShelfRecommend._$5Bean.ListBeanXXX> list) {
        // A single "49-1-1" show event is saved first, with only id and style put in the map;
        // contentId is added to the same map afterward for the "49-1-3" events. Style 3 logs one
        // "49-1-3" event for each of the first three items and overwrites contentId each time, so
        // a list of five logs three.
        int style = getStyleType(newStyle,list);
        HashMap<String,String> params = new HashMap<>();
        params.put("id",""+recommends.getId());
        params.put("style",""+ style);
        BiLogManager.getInstance().saveEvent("49-1-1", "show", BiLogManager.getInstance().generateDataFromMap(bean.getBookId(),"49",params));
        if (style == 1){
            params.put("contentId",""+bean.getId());
            BiLogManager.getInstance().saveEvent("49-1-3", "show", BiLogManager.getInstance().generateDataFromMap(0,"49",params));
        }else if (style == 2){
            params.put("contentId",""+bean.getId());
            BiLogManager.getInstance().saveEvent("49-1-3", "show", BiLogManager.getInstance().generateDataFromMap(bean.getBookId(),"49",params));
        }else if (style == 3){
            for (int i = 0; i < 3; i++) {
                BookShelfRecommend._$5Bean.ListBeanXXX bookBean = list.get(i);
                params.put("contentId",""+bookBean.getId());
                BiLogManager.getInstance().saveEvent("49-1-3", "show", BiLogManager.getInstance().generateDataFromMap(bookBean.getBookId(),"49",params));
            }
        }

    }


    //弹窗
    public static RecommendBookDialog2 newInstance(Activity activity, BookShelfRecommend._$5Bean recommend, int position, RecommendDialogListener listener) {
        // Returns null in three cases: the activity is finishing or destroyed, the constructor
        // found nothing to show, or RaffleDialogManager declines the dialog. Callers must handle
        // null.
        if (isActivityUnavailable(activity)) {
            return null;
        }
        RecommendBookDialog2 dialog = new RecommendBookDialog2(activity, recommend, position, listener);
        if (dialog.recommend == null) {
            return null;
        }
        if (!RaffleDialogManager.getInstance().tryShowDialog(dialog,activity)) {
            return null;
        }

        // The exposure is logged once the dialog is accepted, using the style from getStyleType.
        BookShelfRecommend._$5Bean.ListBeanXXX bean = dialog.recommend.getList().get(0);
        // The type is taken from the first item just as the constructor did, so the show and close
        // logs classify the dialog the same way.
        dialog.reportShow(bean.getType() == 1, dialog.recommend, bean, dialog.recommend.getList());

        dialog.setCancelable(true);
        dialog.show();

        return dialog;
    }

    @Override
    public void onAddShelf(BookShelfRecommend._$5Bean.ListBeanXXX book,int position) {
        if (listener != null && recommend != null) {
            String urlKey = buildStatParams(book, "49-1-4");
            listener.onItemMoreClick(book, 0,urlKey);
            reportClick(recommend.getId(),"49-1-4",position,book);
        }
    }

    @Override
    public void onRead(BookShelfRecommend._$5Bean.ListBeanXXX book,int position) {
        if (listener != null && recommend != null) {
            String urlKey = buildStatParams(book, "49-1-5");
            listener.onCloseClick(book, 0,urlKey);
            reportClick(recommend.getId(),"49-1-5",position,book);
        }
        dismiss();
    }

    @Override
    public void onBookClick(BookShelfRecommend._$5Bean.ListBeanXXX book,int position) {
        if (listener != null && book != null && recommend != null) {
            String urlKey = buildStatParams(book, "49-1-3");
            listener.onBookClick(book, 0, urlKey);
            String jumpUrl = book.getJumpUrl();
            reportClick(recommend.getId(),"49-1-3",position,book);
            if (!TextUtils.isEmpty(jumpUrl) && jumpUrl.contains("evveza://bookStore/bookRead")) {
                dismiss();
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        RaffleDialogManager.getInstance().onDialogDismissed(this);
    }

    /**
     * An override must return layouts that contain every id the constructor looks up, or those
     * lookups return null.
     */
    protected int getLayoutRes(boolean newStyle) {
        if (newStyle){
            return R.layout.recommend_book_new_dlg;
        }else {
            return R.layout.recommend_book_dlg;
        }
    }

    /**
     * Callbacks from the book group always pass position 0. onActiveClick receives the position
     * given to newInstance and the url from the clicked image.
     */
    public interface RecommendDialogListener {
        void onItemMoreClick(BookShelfRecommend._$5Bean.ListBeanXXX bookInfo, int position, String urlKey);

        void onBookClick(BookShelfRecommend._$5Bean.ListBeanXXX bookInfo, int position, String urlKey);

        void onActiveClick(BookShelfRecommend._$5Bean.ListBeanXXX bookInfo, int position, String urlKey);

        void onCloseClick(BookShelfRecommend._$5Bean.ListBeanXXX bookInfo, int position, String urlKey);
    }
}
