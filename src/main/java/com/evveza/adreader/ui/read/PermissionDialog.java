/*
 * Shows a bottom sheet that lists permission rows as title and description pairs. The rows come
 * from either of two places. newInstanceWithUrl stores a URL, and onViewCreated has a
 * PermissionPresenterImpl fetch the list, which comes back through showPermissionList or
 * loadError. newInstance stores a map in the arguments, and each entry becomes a row directly. The
 * sheet's background and mask follow the reading night-mode setting, and onStart sizes the sheet
 * to nearly the full screen height.
 */
package com.evveza.adreader.ui.read;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.ui.base.RoundedBottomSheetFragment;
import com.evveza.adreader.ui.read.model.OutlineItem;
import com.evveza.adreader.ui.read.holder.PermissionViewHolder;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionDialog extends RoundedBottomSheetFragment implements PermissionView {

    private PermissionPresenter presenter;

    /**
     * Shared by both ways of filling the dialog and read by PermissionAdapter; the network path
     * replaces its contents only on the UI thread.
     */
    private final List<OutlineItem> items = new ArrayList<>();

    private PermissionAdapter adapter;

    /**
     * Network callbacks may arrive off the main thread, so dismissal is posted to the UI thread;
     * it does nothing once the fragment has no activity.
     */
    private void dismissDialog() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(this::dismiss);
    }

    public static PermissionDialog newInstanceWithUrl(String url) {
        PermissionDialog permissionDialog = new PermissionDialog();
        Bundle bundle = new Bundle();
        bundle.putString("privacy_url", url);
        permissionDialog.setArguments(bundle);
        return permissionDialog;
    }

    /**
     * Each map entry is stored as a string argument whose key is the row title and whose value is
     * the row description; onViewCreated turns them back into rows.
     */
    public static PermissionDialog newInstance(Map<String, String> models) {
        PermissionDialog permissionDialog = new PermissionDialog();
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : models.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        permissionDialog.setArguments(bundle);
        return permissionDialog;
    }

    @Override
    public void setPresenter(PermissionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void loadError(int error, String msg) {
        // Any load failure closes the dialog instead of showing an empty list; the error code and
        // message are not used.
        dismissDialog();
    }

    @Override
    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.M)
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Reading the setting is wrapped in a try block, so a failure only prints the stack trace
        // and the dialog is still returned.
        try {
            ReadSettingInfo settingInfo = AppPrefs.getReadSetting();
            // Night mode uses the fixed night background value, and any other state, including no
            // saved setting, uses white.
            if (settingInfo != null && settingInfo.isNight()) {
                setDialogBackground(dialog, -14277597);
            } else {
                setDialogBackground(dialog, Color.WHITE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.module_fragment_bottom_sheet_permission, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        if (dialog == null) {
            return;
        }

        View bottomSheet = dialog.getDelegate().findViewById(R.id.design_bottom_sheet);
        if (bottomSheet == null || getActivity() == null) {
            return;
        }
        try {
            ReadSettingInfo settingInfo = AppPrefs.getReadSetting();
            if (settingInfo != null && settingInfo.isNight()) {
                // The mask is shown only in night mode; if the lookup throws, the mask keeps its
                // layout visibility and sizing still goes ahead.
                bottomSheet.findViewById(R.id.permission_mask).setVisibility(View.VISIBLE);

            }else {
                bottomSheet.findViewById(R.id.permission_mask).setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        bottomSheet.setBackgroundColor(Color.TRANSPARENT);
        // The sheet height is the screen height minus 108 dp; for example, a 2340 px screen at
        // density 3 gives 2340 - 324 = 2016 px.
        int newHeight = getResources().getDisplayMetrics().heightPixels - AppHelper.dpToPx(108);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();// 获取对话框当前的参数值
        layoutParams.height = newHeight;
        bottomSheet.setLayoutParams(layoutParams);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // The peek height equals the full sheet height, so the sheet opens at its full size rather
        // than partly collapsed.
        bottomSheetBehavior.setPeekHeight(newHeight);

    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The constructor calls setPresenter on this fragment, so the presenter field is filled
        // here as well as the local variable.
        PermissionPresenterImpl permissionPresenter = new PermissionPresenterImpl(this);

        String url = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("privacy_url");
            // With no URL, every argument key becomes a row, which is the form newInstance writes.
            if(TextUtils.isEmpty(url)){
                for(String key : bundle.keySet()){
                    OutlineItem item = new OutlineItem();
                    item.title = key;
                    item.desc= bundle.getString(key);
                    items.add(item);
                }
            }
        }

        view.findViewById(R.id.permission_close).setOnClickListener(v -> dismissDialog());

        RecyclerView recyclerView = view.findViewById(R.id.permission_recycler_view);
        recyclerView.setHasFixedSize(true);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Change animations are turned off, so that redrawing the rows after a notify does not
        // cross-fade them.
        DefaultItemAnimator animator = (DefaultItemAnimator) recyclerView.getItemAnimator();
        if (animator != null) {
            animator.setSupportsChangeAnimations(false);
        }
        adapter = new PermissionAdapter();
        recyclerView.setAdapter(adapter);
        // A non-empty URL starts the async load, and the rows appear later through
        // showPermissionList; otherwise the rows built from the arguments are shown at once.
        if (!TextUtils.isEmpty(url)) {
            permissionPresenter.loadPermissions(getContext(), url);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void showPermissionList(HashMap<String, OutlineItem> map) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            items.clear();
            // The map keys are ignored; a row is kept only when its value is non-null and has both
            // a non-empty title and a non-empty description.
            for(Map.Entry<String, OutlineItem> entry : map.entrySet()){
                if(entry.getValue() == null || TextUtils.isEmpty(entry.getValue().title) || TextUtils.isEmpty(entry.getValue().desc)){
                    continue;
                }
                items.add(entry.getValue());
            }
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Reads the outer items list directly, so getItemCount and binding always reflect its current
     * contents.
     */
    public class PermissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            OutlineItem item = items.get(position);
            ((BaseViewHolder) holder).renderView(item, new BaseViewHolder.ViewHolderListener() {
                @Override
                public void onClickListener(Object data, String clickId, Object... params) {

                }

                @Override
                public void onReadBtnClickListener(Object data, String clickId, Object... params) {

                }

                @Override
                public void onLongClick(Object data, String clickId, Object... params) {

                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FragmentActivity activity = getActivity();
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            View view = layoutInflater.inflate(R.layout.module_view_holder_permission, parent, false);
            return new PermissionViewHolder(view, activity);
        }
    }


}
