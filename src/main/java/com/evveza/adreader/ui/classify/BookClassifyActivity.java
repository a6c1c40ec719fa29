/*
 * Hosts a book-classification list screen. start() puts a classify id and a trace key into the
 * intent, and onCreate reads them back to build a BookClassifyFragment, adding it to the root
 * container only on a first creation. onResume checks the stored reading setting every time the
 * screen returns and switches the dark mask and the navigation bar color to match night mode.
 */
package com.evveza.adreader.ui.classify;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evveza.adreader.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.ui.main.bookclassify.BookClassifyFragment;

public class BookClassifyActivity extends BaseActivity {
    public static void start(Activity activity, String classifyId, String traceKey) {
        Intent intent = new Intent(activity, BookClassifyActivity.class);
        intent.putExtra("CLASSIFY_ID", classifyId);
        intent.putExtra("CLASSIFY_TRACE_KEY", traceKey);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_book_classify);

        // These empty defaults survive only when the intent has no extras; if extras exist but a
        // key is missing, getString returns null instead.
        String classifyId = "";
        String traceKey = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            classifyId = extras.getString("CLASSIFY_ID");
            traceKey = extras.getString("CLASSIFY_TRACE_KEY");
        }

        // After recreation the FragmentManager restores the fragment it already holds, so adding
        // another here would stack a duplicate on the same container.
        if (savedInstanceState == null) {
            BookClassifyFragment fragment = BookClassifyFragment.newInstance(classifyId, traceKey, true);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.book_classify_root, fragment, BookClassifyFragment.class.getName());
            transaction.commit();
        }

        findViewById(R.id.book_classify_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any exception from reading the setting or the views is only printed, and the mask keeps
        // whatever visibility it had.
        try {
            ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
            if (readSettingInfo != null && readSettingInfo.isNight()) {
                findViewById(R.id.book_classify_mask).setVisibility(View.VISIBLE);
                applyNavigationBarColor(R.color.readMenu);
            } else {
                findViewById(R.id.book_classify_mask).setVisibility(View.GONE);
                applyNavigationBarColor(R.color.color_white);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyNavigationBarColor(int colorRes) {
        // setNavigationBarColor exists from API 21, so older devices keep their default bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(colorRes));
        }
    }
}
