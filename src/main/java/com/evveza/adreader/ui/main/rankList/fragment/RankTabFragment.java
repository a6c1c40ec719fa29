/*
 * Shows one rank tab: a left column of radio buttons built from a list of rank items, a red marker
 * line beside the selected button, and a container that swaps in one child rank fragment per item.
 * The caller passes ids through newInstance and then supplies items with setRankData. onCreateView
 * builds the buttons from those items, and the lazy-load hook creates the child fragments once and
 * opens the item flagged as chosen. Button clicks, the scroll listener and selection share
 * selectedIndex and scrollOffset to place the marker, and show and click events are logged with
 * the trace string built in onCreate.
 */
package com.evveza.adreader.ui.main.rankList.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.NetworkUtils;
import com.evveza.adreader.R;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.fragment.bookVault.BookVaultPageIFragment;
import com.evveza.adreader.ui.base.BaseFragment;
import com.evveza.adreader.ui.main.rankList.model.RankData;
import com.evveza.adreader.ui.main.rankList.model.RankFilterItem;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.view.dlg.ProgressDlg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RankTabFragment extends BaseFragment implements NestedScrollView.OnScrollChangeListener {
    /**
     * Built once in onCreateView and returned again on later calls, so the buttons and view
     * lookups survive view recreation.
     */
    private View rootView;   //缓存Fragment view
    public int getClassifyId() {
        return classifyId;
    }

    /**
     * Stores the flag and, when it is on and the trace string is non-empty, logs one show event
     * per current rank item right away; setFragmentListInfo repeats the same logging on each lazy
     * load.
     */
    public void setShowStats(boolean showStats) {
        this.showStats = showStats;
        if(rankItems != null){
            for (RankData.TopNavItem.RankItem item : rankItems){
                if (showStats && !TextUtils.isEmpty(sourceParams)) {
                    BiLogManager.getInstance().saveEvent("44-1-4", "show", BiLogManager.getInstance().generateData(item.id, sourceParams, ""));
                }
            }
        }

    }

    private BaseActivity activity;
    private List<RankData.TopNavItem.RankItem> rankItems;   // 栏目列表item
    private List<BaseFragment> childFragments = new ArrayList<>(); //fragment列表
    private List<RadioButton> radioButtons = new ArrayList<>();
    /**
     * Stays -1 until onCreate reads the argument; it is also saved and restored under "channelId".
     */
    private int classifyId = -1;

    /**
     * Packs the ids into arguments under the keys onCreate reads back, so they survive the
     * fragment being recreated by the system.
     */
    public static RankTabFragment newInstance(int classId, String sourceId, int tabType) {

        Bundle args = new Bundle();
        RankTabFragment fragment = new RankTabFragment();
        args.putInt("classifyID", classId);
        args.putInt("tap_type", tabType);
        args.putString("sourceId", sourceId);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 切换Fragment
     *
     * @param type 栏目位置
     */

    private int changeSelectedFragment(int type) {
        // Returns the rank id for a BookVaultRankFragment and the classify id otherwise, or 0 when
        // the index is past the list, which leaves the shown fragment and selectedIndex unchanged.
        // Each call commits a replace, so the previous child fragment is removed from the
        // container.
        int id = 0;
        if (childFragments != null && childFragments.size() > type) {
            BaseFragment fragment = childFragments.get(type);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.fl_container, fragment, "TAG" + type);
            ft.commit();
            selectedIndex = type;
            if (fragment instanceof BookVaultRankFragment){
                id = ((BookVaultRankFragment) fragment).getRankId();
            }else {
                id = ((BookVaultPageIFragment) fragment).getClassifyId();
            }
        }
        return id;
    }

    /**
     * 请求结束
     */
    private void requestFinish() {
        if (progressDlg != null)
            progressDlg.dismiss();
    }


    /**
     * Does nothing before onCreateView has found noNetLayout. Child fragments are created only on
     * the first call with a non-empty list; hasLoaded then blocks duplicates in childFragments,
     * while show events are still logged on every call.
     */
    private void setFragmentListInfo() {
        if (noNetLayout == null) {
            return;
        }
        if (rankItems != null) {
            scrollView.setVisibility(View.VISIBLE);
            if (rankItems != null && rankItems.size() > 0) {
                redLine.setVisibility(View.VISIBLE);
                // Index of the item opened first: if several items have choice 1 the last one
                // wins, and with none the first item opens.
                int choice = 0;
                for (int i = 0; i < rankItems.size(); i++) {
                    if (showStats && !TextUtils.isEmpty(sourceParams)) {
                        BiLogManager.getInstance().saveEvent("44-1-4", "show", BiLogManager.getInstance().generateData(rankItems.get(i).id, sourceParams, ""));
                    }
                    if (!hasLoaded) {
                        BookVaultRankFragment rankFragment = BookVaultRankFragment.newInstance(sourceParams, rankItems.get(i).id);
                        rankFragment.setRankInfo(rankFilter);
                        childFragments.add(rankFragment);
                        if (rankItems.get(i).choice == 1) {
                            choice = i;
                            changeSelectedFragment(i);
                            setRadioButtonStyle(i);
                            // The button list can be shorter than the item list when the buttons
                            // were built before the items arrived, so this index may be out of
                            // range.
                            try {
                                radioButtons.get(i).setChecked(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Replaces the container again with the chosen fragment; the earlier
                // changeSelectedFragment call has already committed the same fragment under tag
                // "TAG" plus its index.
                if (!hasLoaded) {
                    containerView = rootView.findViewById(R.id.fl_container);
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.replace(R.id.fl_container, childFragments.get(choice), "TAG0");
                    ft.commit();

                }
                hasLoaded = true;
            }
        }
    }

    /**
     * 设置RadioButton的属性
     *
     * @param rb
     * @param text
     * @param id
     */
    private void setRadioBtnAttribute(final RadioButton rb, String text, final int id) {
        if (rb == null)
            return;
        // Index 0 starts bold, matching the first button being checked in addRadioButton.
        // setTextAppearance(int) exists only from API 23, so older devices keep the default text
        // style.
        if (id == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                rb.setTextAppearance(R.style.txt_bold);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                rb.setTextAppearance(R.style.txt_normal);
            }
        }
        rb.setBackgroundResource(R.drawable.radio_group_selector);
        rb.setTextColor(activity.getResources().getColorStateList(R.color.color_radiobutton));
        // A transparent button drawable hides the radio circle, so only the selector background
        // shows the checked state.
        rb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The view id equals the button's index in the list.
        rb.setId(id);
        rb.setText(text);
        rb.setGravity(Gravity.CENTER);
        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A label containing "分类" turns classifyMode off; any other label turns it on.
                classifyMode = !rb.getText().toString().contains("分类");
                String result = rb.getText().toString();
                int rankId = id;
                // The clicked button is found by comparing its label with the truncated names, so
                // two items whose first five characters match always resolve to the first of them.
                List<String> strings = getRadioGroupList();
                if (strings != null && strings.size() > 0) {
                    for (int i = 0; i < strings.size(); i++) {
                        if (strings.get(i).equals(result)) {
                            // The id returned for the child fragment is replaced by the item's own
                            // id whenever the item list covers this index.
                            rankId = changeSelectedFragment(i);
                            if(rankItems != null && rankItems.size() > i){
                                rankId = rankItems.get(i).id;
                            }
                            setRadioButtonStyle(i);
                            break;
                        }
                    }
                }
                // An id of -1 is logged as 0.
                if(rankId == -1){
                    rankId = 0;
                }
                BiLogManager.getInstance().saveEvent("44-1-4", "click", BiLogManager.getInstance().generateData(rankId, sourceParams, ""));

            }
        });
        // Each button is 80 by 59 dp; the 59 dp height is the row step used for the marker
        // position.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(activity, 80), AppUtils.dpToPx(activity, 59));
        rb.setLayoutParams(layoutParams);
    }

    private void setRadioButtonStyle(int id) {
        if (radioButtons == null)
            return;
        // An index beyond the button list leaves the styles and the marker as they are.
        if (radioButtons == null || radioButtons.size() <= id)
            return;
        for (int i = 0; i < radioButtons.size(); i++) {
            if (i == id) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    radioButtons.get(i).setTextAppearance(R.style.txt_bold);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    radioButtons.get(i).setTextAppearance(R.style.txt_normal);
                }
            }
        }

        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(activity, 2), AppUtils.dpToPx(activity, 24));
        // Marker top is (index × 59 + 19) dp converted to pixels, minus the scroll offset in
        // pixels. Example: index 2 gives 137 dp, and after scrolling 100 px the marker sits 100 px
        // higher.
        lineParams.setMargins(0, AppUtils.dpToPx(activity, id * 59 + 10 + 9) - scrollOffset, 0, 0);
        redLine.setLayoutParams(lineParams);
    }

    private TextView noNetErrorView;
    private TextView actionIntroView;
    private RelativeLayout noNetLayout;
    RadioGroup radioGroup;
    private ProgressDlg progressDlg = null;
    private FrameLayout containerView;
    private String sourceParams;
    private boolean progressShowing = false;
    private RankFilterItem rankFilter;
    private boolean hasLoaded; //true表示已经加载，false表示未加载；
    private boolean classifyMode;   // false分类模式；true 榜单模式
    private int selectedIndex = 0;  //当前选中的切换
    private int scrollOffset = 0;
    private View redLine;
    private NestedScrollView scrollView;
    private boolean showStats = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host is kept as a BaseActivity for dp conversion, button creation and the retry
        // progress dialog.
        if (context instanceof Activity){
            activity = (BaseActivity)context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments from newInstance; a missing int key reads as 0 and a missing sourceId as null.
        Bundle argument = getArguments();
        if (argument != null){
           classifyId = argument.getInt("classifyID");
           String sourceId = argument.getString("sourceId");
            int tabType = argument.getInt("tap_type");
            // The extra map carries the tab type under "type" into the trace string.
            HashMap<String,String> extMap = new HashMap<String,String>(){
                {
                    put("type", "" + tabType);
                }
            };
            // This trace string goes into every show and click event and into each child rank
            // fragment.
            sourceParams = BiLogManager.getInstance().buildTraceWithParams(sourceId,"44-1-3", "" + classifyId, extMap);
        }
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The cached view is detached from its old parent before reuse, because a view can have
        // only one parent at a time.
        if (rootView != null){
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null){
                parent.removeView(rootView);
            }
            return rootView;
        }

        rootView = inflater.inflate(R.layout.rank_list_fragment_item, null); //缓存start
        scrollView = rootView.findViewById(R.id.scroll_left);
        scrollView.setOnScrollChangeListener(this);
        radioGroup = rootView.findViewById(R.id.rg_left);
        // Buttons are built here from rankItems, so setRankData must run before the view is
        // created and onAttach must have set the activity; otherwise the column stays empty.
        addRadioButton(radioGroup);
        noNetLayout = rootView.findViewById(R.id.view_no_net_layout);
        noNetErrorView = rootView.findViewById(R.id.view_no_net_error);
        actionIntroView = rootView.findViewById(R.id.tv_action_intro);
        redLine = rootView.findViewById(R.id.red_line);
        // Retry hides the error panel, shows a progress dialog and re-runs getChannelInfo, which
        // dismisses it when items exist or shows the panel again after 200 ms when offline.
        noNetLayout.setOnClickListener(v -> {
            noNetLayout.setVisibility(View.GONE);
            progressDlg = new ProgressDlg(activity, 0);
            progressDlg.show();
            getChannelInfo();
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void onLazyLoad() {
        // Exceptions from building the list are caught and printed, so a bad item does not crash
        // the host.
        try {
            setFragmentListInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "channelId"; onViewStateRestored reads it back with 0 as the default.
        outState.putInt("channelId", classifyId);

    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Same formula as setRadioButtonStyle, applied to selectedIndex, so the marker follows the
        // selected row while the column scrolls.
        scrollOffset = scrollY;
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(activity, 2), AppUtils.dpToPx(activity, 24));
        lineParams.setMargins(0, AppUtils.dpToPx(activity, selectedIndex * 59 + 10 + 9) - scrollOffset, 0, 0);
        redLine.setLayoutParams(lineParams);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            classifyId = savedInstanceState.getInt("channelId", 0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    public void setRankData(List<RankData.TopNavItem.RankItem> rankItems, int classifyMode, RankFilterItem rankFilterItem){
        // Only stores the list and filter; buttons and child fragments are built from them later
        // by onCreateView and onLazyLoad, and the filter is handed to every child fragment.
        this.rankItems = rankItems;
        this.rankFilter = rankFilterItem;
    }

    public void addRadioButton(RadioGroup rgLeft) {
        List<String> radioList = getRadioGroupList();
        // Without an attached activity nothing is built; with an empty item list the loop adds no
        // buttons.
        if (activity == null || radioList == null){
            return;
        }
        // Clears the check and the button list; views already in the group are not removed here.
        rgLeft.clearCheck();
        radioButtons.clear();
        for (int i = 0; i < radioList.size(); i++) {
            RadioButton rb = new RadioButton(activity);
            setRadioBtnAttribute(rb, radioList.get(i), i);
            rgLeft.addView(rb);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(activity, 80), AppUtils.dpToPx(activity, 59));
            rb.setLayoutParams(layoutParams);
            // The first button starts checked, matching the bold style set for index 0.
            if (i == 0){
                rb.setChecked(true);
            }
            radioButtons.add(rb);
        }
    }


    /**
     * 显示进度条
     */
    public void showProgressDialog() {
        // A dialog is shown only when no item list has been supplied yet and none from this method
        // is open; progressShowing blocks a second dialog until closeProgressDlg resets it.
        if (getActivity() == null) {
            return;
        }
        try {
            if (rankItems != null)
                return;
            if (progressShowing) {
                return;
            }
            progressShowing = true;
            progressDlg = new ProgressDlg(getActivity(), 0);
            progressDlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭进度条
     */
    public void closeProgressDlg() {
        if (progressDlg != null)
            progressDlg.dismiss();
        try {
            // The no-network message shows only for a set but empty list when NetworkUtils.isConnected()
            // returns false.
            if (!NetworkUtils.isConnected() && rankItems != null && rankItems.size() == 0) {
                noNetErrorView.setText(R.string.error_no_network);
                noNetLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        progressShowing = false;
    }

    public void getBookVaultData() {
        // With items present the pending dialog is dismissed at once. When offline, the error
        // panel and the dismissal wait 200 ms on a Handler bound to the calling thread's looper;
        // when online with no items nothing happens here.
        if (rankItems != null && rankItems.size() > 0) {
            requestFinish();
            return;
        }
        if (!NetworkUtils.isConnected()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    noNetLayout.setVisibility(View.VISIBLE);
                    requestFinish();
                }
            }, 200);
        }
    }

    /**
     * 获取频道数据
     */
    public void getChannelInfo() {

        getBookVaultData();
    }

    public List<String> getRadioGroupList() {
        // Labels are display names cut to five characters, so a seven-character name keeps its
        // first five; a null or empty item list yields an empty list.
        List<String> channelNameList = new ArrayList<>();
        if (rankItems != null && rankItems.size() > 0){
            for (int i = 0; i < rankItems.size(); i++) {
                String nameStr = rankItems.get(i).displayName;
                if(nameStr.length() > 5){
                    nameStr = nameStr.substring(0,5);
                }
                channelNameList.add(nameStr);
            }
        }
        return channelNameList;
    }
}
