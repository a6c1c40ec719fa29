/*
 * Runs the search screen: one edit box above a container that shows a single fragment, either home
 * with hot words, history, suggestions or results, chosen by switchMode and remembered in mode.
 * Typing switches to suggestions. Clearing the box returns to history or home, depending on
 * whether saved history exists. The search action, the search button and a history click all run
 * doSearch, which falls back to a hint picked from the hot words. Each fragment is created and
 * added on its first show, and on later shows it is shown again and asked to refresh. Mode
 * changes, keyboard appearance and search triggers also log analytics events carrying traceKey.
 */
package com.evveza.adreader.ui.search;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.ui.search.associate.AssociateFragment;
import com.evveza.adreader.ui.search.home.HomeFragment;
import com.evveza.adreader.ui.search.history.SearchHistoryFragment;
import com.evveza.adreader.ui.search.result.SearchResultFragment;
import com.evveza.adreader.util.SoftKeyboardHelper;
import com.evveza.adreader.view.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SearchActivity extends BaseActivity {
    /*** 搜索页面模式 */
    //搜索首页
    private static final int SEARCH_MODE_HOME = 0;
    //搜索联想界面
    private static final int SEARCH_MODE_SUGGEST = 2;
    //搜索历史
    private static final int SEARCH_MODE_HISTORY = 1;
    //搜索结果
    private static final int SEARCH_MODE_RESULT = 3;

    private EditText searchEdit;
    /**
     * rootView takes focus whenever hideKeyboard runs, pulling it off the search box.
     */
    private View clearButton, rootView;

    private HomeFragment homeFragment;
    private AssociateFragment suggestFragment;
    private SearchHistoryFragment historyFragment;
    private SearchResultFragment resultFragment;

    /**
     * Trace key passed to every fragment and analytics event; onCreate overwrites this default
     * from the intent.
     */
    private String traceKey = "40";
    /**
     * Current page mode, set by switchMode; back handling, the keyboard listener, the editor
     * action and the text watcher all branch on it.
     */
    private int mode = SEARCH_MODE_HOME;
    /**
     * Hot words last delivered by the home fragment, the pool updateHint draws from.
     */
    private List<String> hotWords = new ArrayList<>();

    /**
     * Hides every fragment created so far, also one whose add is still pending, so switchMode
     * leaves exactly one visible.
     */
    private void hideFragments(FragmentTransaction transaction) {
        //先隐藏所有的fragment
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (historyFragment != null) {
            transaction.hide(historyFragment);
        }
        if (suggestFragment != null) {
            transaction.hide(suggestFragment);
        }
        if (resultFragment != null) {
            transaction.hide(resultFragment);
        }
    }

    /*用于执行搜索动作*/
    private void doSearch() {
        //如果搜索框是空的 则会使用hint的查询
        if (TextUtils.isEmpty(getKeyword())) {
            String keyword = (String) searchEdit.getHint();
            // Refuses with a toast when the hint is empty or still the default resource text, so
            // only a hot-word hint can stand in for typed text.
            if (TextUtils.isEmpty(keyword) || keyword.equals(SearchActivity.this.getResources().getString(R.string.search_default_text))) {
                ToastHelper.show(SearchActivity.this, "搜索内容不能为空", Toast.LENGTH_SHORT);
                return;
            }
            // setText fires afterTextChanged, which switches to suggestions first; the switch
            // below then moves on to results.
            setKeyword(keyword);
        }
        switchMode(SEARCH_MODE_RESULT);
    }

    private void setKeyword(String keyword) {
        searchEdit.setText(keyword);
    }

    /**
     * 刷新搜索默认文本
     * 从热词中随机选一个作为输入框的hint
     */
    private void updateHint() {
        // With no hot words yet, returns early and the hint stays as it was.
        int wordsSize = hotWords.size();
        if (wordsSize <= 0) {
            return;
        }
        String defaultText = hotWords.get(0);
        // nextInt(size) gives 0 to size-1, so with 5 words any of indices 0 to 4 becomes the hint.
        int randId = new Random().nextInt(wordsSize);
        if (randId < wordsSize) {
            defaultText = hotWords.get(randId);
        }

        searchEdit.setHint(defaultText);
    }

    private void setNavigationBarColor(int colorRes) {
        // Both bar color setters exist only from API 21, so older devices keep their default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(colorRes));
        }
    }

    private void setStatusBarColor(int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Without this flag the window does not paint the status bar background and
            // setStatusBarColor has no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(colorRes));
        }
    }

    @SuppressLint("NonConstantResourceId")
    private void switchMode(int mode) {
        // Hiding every existing fragment and then showing or adding one, all in a single
        // transaction, leaves one fragment in search_fragment_group.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragments(transaction);
        // Stored before the show calls so later listener branches see the new mode.
        SearchActivity.this.mode = mode;
        switch (mode) {
            case SEARCH_MODE_HOME:
                BiLogManager.getInstance().saveEvent("40-1-1", "show", BiLogManager.getInstance().generateData(0, traceKey, ""));
                showHomeFragment(transaction, R.id.search_fragment_group);
                break;
            case SEARCH_MODE_HISTORY:
                BiLogManager.getInstance().saveEvent("40-2-1", "show", BiLogManager.getInstance().generateData(0, traceKey, ""));
                showHistoryFragment(transaction, R.id.search_fragment_group);
                break;
            case SEARCH_MODE_SUGGEST:
                BiLogManager.getInstance().saveEvent("40-3-1", "show", BiLogManager.getInstance().generateData(0, traceKey, ""));
                showSuggestFragment(transaction, R.id.search_fragment_group);
                break;
            case SEARCH_MODE_RESULT:
                BiLogManager.getInstance().saveEvent("40-4-1", "show", BiLogManager.getInstance().generateData(0, traceKey, ""));
                showResultFragment(transaction, R.id.search_fragment_group);
                break;
            default:
                break;
        }
        // commitAllowingStateLoss does not throw if the switch comes after state was saved, but
        // such a switch may not survive a restore.
        transaction.commitAllowingStateLoss();
    }

    private void showSuggestFragment(FragmentTransaction transaction, int id) {
        // The first show hands the current keyword to the new fragment; later shows query
        // suggestions for it directly, and every non-empty edit reaches here through
        // afterTextChanged.
        if (suggestFragment == null) {
            suggestFragment = AssociateFragment.newInstance(getKeyword(), traceKey);
            transaction.add(id, suggestFragment, AssociateFragment.class.getName());
            suggestFragment.setListener(this::hideKeyboard);
        } else {
            transaction.show(suggestFragment);
            suggestFragment.searchAssociate(getKeyword());
        }
    }

    /*根据情况设置mode*/
    private void refreshMode() {
        // History is shown only when the stored string is non-empty and also yields at least one
        // entry; otherwise home is shown.
        String historyStr = AppPrefs.getUserSearchHistory();
        String[] searchHistories = AppPrefs.getUserSearchHistoryArray();
        if (TextUtils.isEmpty(historyStr) || searchHistories.length <= 0) {
            switchMode(SEARCH_MODE_HOME);
        } else {
            switchMode(SEARCH_MODE_HISTORY);
        }
    }

    private void showHistoryFragment(FragmentTransaction transaction, int id) {
        if (historyFragment == null) {
            historyFragment = SearchHistoryFragment.newInstance(traceKey);
            transaction.add(id, historyFragment, SearchHistoryFragment.class.getName());
            historyFragment.setScrollListener(this::hideKeyboard);
            // Clicking an entry fills the box and searches; clearing the history hides the
            // keyboard and drops back to home.
            historyFragment.setHistoryListener(new SearchHistoryFragment.HistoryListener() {
                @Override
                public void onHistoryClicked(String keyword) {
                    setKeyword(keyword);
                    doSearch();
                }

                @Override
                public void onHistoryCleared() {
                    SearchActivity.this.hideKeyboard();
                    switchMode(SEARCH_MODE_HOME);
                }
            });
        } else {
            transaction.show(historyFragment);
            // Re-showing reloads the stored history instead of keeping the list from its first
            // display.
            historyFragment.reloadHistory();
        }
    }

    private void showHomeFragment(FragmentTransaction transaction, int id) {
        if (homeFragment == null) {
            homeFragment = HomeFragment.newInstance(traceKey);
            transaction.add(id, homeFragment, HomeFragment.class.getName());
            homeFragment.setSearchListener(this::hideKeyboard);
            // Each delivery replaces the hot words; null empties the list, after which updateHint
            // keeps the previous hint.
            homeFragment.setHotWordsListener(words -> {
                SearchActivity.this.hotWords.clear();
                if (words != null) {
                    SearchActivity.this.hotWords.addAll(words);
                }
                SearchActivity.this.updateHint();
            });
        } else {
            transaction.show(homeFragment);
            // Every re-show of home calls retry on it.
            homeFragment.retry();
        }
    }

    private void showResultFragment(FragmentTransaction transaction, int resId) {
        if (resultFragment == null) {
            resultFragment = SearchResultFragment.newInstance(traceKey);
            transaction.add(resId, resultFragment, SearchResultFragment.class.getName());
            resultFragment.setFilterListener(this::hideKeyboard);
            // The provider reads the box on demand, so results use the current keyword rather than
            // one captured when the fragment was made.
            resultFragment.setKeywordProvider(() -> getKeyword());
        } else {
            transaction.show(resultFragment);
            // A re-shown result fragment reloads with true each time.
            resultFragment.reload(true);
        }
    }

    private void clearKeyword() {
        setKeyword("");
    }

    private String getKeyword() {
        String key = searchEdit.getText().toString();
        // Removes every & and trims, so " a&b " gives "ab", and a box holding only spaces or &
        // counts as empty in doSearch.
        key = key.replaceAll("&", "").trim();
        return key;
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // peekDecorView gives null before the decor view exists; then only the focus moves.
        View view = getWindow().peekDecorView();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        rootView.requestFocus();
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        // Back closes the screen only from home; every other mode steps back inside the screen.
        if (mode == SEARCH_MODE_HOME) {
            finish();
        } else if (mode == SEARCH_MODE_RESULT) {
            // Clearing fires afterTextChanged, which does nothing while in result mode, so the
            // explicit switch to home below decides the page, even when history exists.
            clearKeyword();
            updateHint();
            switchMode(SEARCH_MODE_HOME);
        } else if (mode == SEARCH_MODE_SUGGEST) {
            // Clearing here already runs refreshMode through the text watcher; the call below
            // repeats it and lands on history or home.
            clearKeyword();
            refreshMode();
        } else if (mode == SEARCH_MODE_HISTORY) {
            // History always steps back to home, with a freshly drawn hint.
            updateHint();
            switchMode(SEARCH_MODE_HOME);
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        rootView = findViewById(R.id.activityRoot);
        rootView.requestFocus();
        // A missing extra leaves traceKey null in place of the default; a present one gets _40
        // appended, so abc becomes abc_40.
        traceKey = getIntent().getStringExtra("search_key_trace");
        if (!TextUtils.isEmpty(traceKey)) {
            traceKey = traceKey + "_40";
        }
        BiLogManager.getInstance().saveEvent("40-1-1", "show", BiLogManager.getInstance().generateData(0, traceKey, ""));

        // Each keyboard appearance logs a per-mode event; in home or history it also re-runs
        // refreshMode, so history replaces home once stored entries exist and the shown fragment
        // refreshes.
        SoftKeyboardHelper.attach(this, new SoftKeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                if (mode == SEARCH_MODE_HOME) {
                    BiLogManager.getInstance().saveEvent("40-1-2", "click", BiLogManager.getInstance().generateData(0, traceKey, ""));
                } else if (mode == SEARCH_MODE_HISTORY) {
                    BiLogManager.getInstance().saveEvent("40-2-2", "click", BiLogManager.getInstance().generateData(0, traceKey, ""));
                } else if (mode == SEARCH_MODE_SUGGEST) {
                    BiLogManager.getInstance().saveEvent("40-3-2", "click", BiLogManager.getInstance().generateData(0, traceKey, ""));
                } else if (mode == SEARCH_MODE_RESULT) {
                    BiLogManager.getInstance().saveEvent("40-4-2", "click", BiLogManager.getInstance().generateData(0, traceKey, ""));
                }

                if (mode == SEARCH_MODE_HISTORY || mode == SEARCH_MODE_HOME) {
                    refreshMode();
                }
            }

            @Override
            public void onKeyboardHidden(int height) {

            }
        });

        searchEdit = findViewById(R.id.search_edit);
        clearButton = findViewById(R.id.search_clear);
        clearButton.setVisibility(View.GONE);

        findViewById(R.id.search_back).setOnClickListener(v -> onBackPressed());
        clearButton.setOnClickListener(v -> {
            // Clearing the text fires afterTextChanged first; the explicit refreshMode then also
            // leaves result mode for history or home.
            searchEdit.getText().clear();
            refreshMode();
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //检测是否是搜索的action
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (mode == SEARCH_MODE_HOME) {
                        BiLogManager.getInstance().saveEvent("40-1-4", "click", BiLogManager.getInstance().generateData(0, traceKey, ""));
                    } else if (mode == SEARCH_MODE_HISTORY) {
                        BiLogManager.getInstance().saveEvent("40-2-6", "click", BiLogManager.getInstance().generateData(0, traceKey, ""));
                    } else if (mode == SEARCH_MODE_SUGGEST) {
                        BiLogManager.getInstance().saveEvent("40-3-5", "click", BiLogManager.getInstance().generateData(0, traceKey, ""));
                    } else if (mode == SEARCH_MODE_RESULT) {
                        BiLogManager.getInstance().saveEvent("40-4-4", "click", BiLogManager.getInstance().generateData(0, traceKey, ""));
                    }

                    // Logs a per-mode event first, then runs the same search as the button.
                    doSearch();
                }
                // Every editor action hides the keyboard, search or not; returning false leaves
                // the action to default handling too.
                hideKeyboard();
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //输入框清空时回到首页或历史，否则显示联想
                if (searchEdit.getText().toString().length() == 0) {
                    clearButton.setVisibility(View.GONE);
                    // In result mode an emptied box keeps the results on screen.
                    if (mode != SEARCH_MODE_RESULT) {
                        refreshMode();
                    }
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    // Any non-empty change, including setText from code, shows suggestions.
                    switchMode(SEARCH_MODE_SUGGEST);
                }
            }
        });

        // Asks for the soft keyboard to be shown whenever the window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        findViewById(R.id.search_btn).setOnClickListener(v -> {
            if (mode == SEARCH_MODE_HOME) {
                BiLogManager.getInstance().saveEvent("40-1-3", "click", BiLogManager.getInstance().generateData(0, traceKey, ""));
            } else if (mode == SEARCH_MODE_HISTORY) {
                BiLogManager.getInstance().saveEvent("40-2-3", "click", BiLogManager.getInstance().generateData(0, traceKey, ""));
            } else if (mode == SEARCH_MODE_SUGGEST) {
                BiLogManager.getInstance().saveEvent("40-3-3", "click", BiLogManager.getInstance().generateData(0, traceKey, ""));
            } else if (mode == SEARCH_MODE_RESULT) {
                BiLogManager.getInstance().saveEvent("40-4-3", "click", BiLogManager.getInstance().generateData(0, traceKey, ""));
            }
            doSearch();
        });

        // Home is shown first; a search_key_board extra then prefills the box, which through the
        // text watcher moves to suggestions.
        switchMode(SEARCH_MODE_HOME);

        String key = getIntent().getStringExtra("search_key_board");
        if (!TextUtils.isEmpty(key)) {
            setKeyword(key);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Night mode shows the mask and dark bars; any exception here is printed and the bars
            // keep their current colors.
            ReadSettingInfo info = AppPrefs.getReadSetting();
            if ( info != null && info.isNight() ) {
                findViewById(R.id.search_mask).setVisibility(View.VISIBLE);
                setStatusBarColor(R.color.maskNightColor);
                setNavigationBarColor(R.color.readMenu);
            } else {
                findViewById(R.id.search_mask).setVisibility(View.GONE);
                setStatusBarColor(R.color.color_white);
                setNavigationBarColor(R.color.color_white);
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
}
