/*
 * Shows a screen explaining the basic function mode and lets the user switch into it. Checking the
 * box opens a confirmation dialog. When that dialog calls back through confirmDialogResult, the
 * mode manager switches to mode 2, the entry-mode key is filled in if it is unset, and the splash
 * activity starts in a cleared task. The callback does not look at userTag or leftBtn, so any
 * dialog result leads to the switch.
 */
package com.evveza.adreader.ui.splash

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.text.HtmlCompat
import shared.reader.mode.ModeManager
import com.evveza.adreader.R
import com.evveza.adreader.activity.SplashActivity
import com.evveza.adreader.activity.EvveZaApplication
import com.evveza.adreader.activity.base.BaseActivity
import com.evveza.adreader.storage.BiLogManager
import com.evveza.adreader.ui.dialog.ConfirmDialog
import com.evveza.common.database.DefaultKV

class BaseModeDetailActivity : BaseActivity(), ConfirmDialog.ConfirmListener {

    private lateinit var baseModeCheckBox: CheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_base_mode_detail)
        initViews()
        // Logs a show event with an empty parameter map each time onCreate runs.
        BiLogManager.getInstance().saveEvent("59-3-1", "show", HashMap<String, Any>())
    }

    private fun initViews() {
        findViewById<TextView>(R.id.top_bar_title).text = "关于基本功能模式"
        // The string resource is parsed as HTML in legacy mode, so its markup renders as styled
        // text.
        findViewById<TextView>(R.id.tv_tips_content).text = HtmlCompat.fromHtml(resources.getString(R.string.base_mode_detail_content), HtmlCompat.FROM_HTML_MODE_LEGACY)
        baseModeCheckBox = findViewById(R.id.cb_base_mode)
        baseModeCheckBox.setOnClickListener { onModeCheckClick(it) }
        findViewById<AppCompatImageView>(R.id.top_bar_l_button).setOnClickListener {
            onBackClick(it)
        }

    }

    private fun onModeCheckClick(view: View) {
        // The checkbox has already toggled by the time the click listener runs, so isChecked holds
        // the new state. Unchecking shows nothing and leaves the mode as it is.
        if (baseModeCheckBox.isChecked) {
            val bundle = Bundle().apply {
                putString("title", "温馨提示")
                putString("content", "已切换为基本功能模式，请您重新启动应用")
                putString("okbtn", "我知道了")
                putString("tag", "tag_change_mode_base")
            }
            ConfirmDialog.newInstance(bundle)
                .show(supportFragmentManager, "ConfirmDialogFragment")
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    override fun confirmDialogResult(userTag: String?, leftBtn: Boolean) {
        ModeManager.instance.switchMode(2)
        // -1 is the default for a missing key, so 2 is stored only when no entry mode exists yet.
        // An entry mode that is already stored is kept.
        val enterMode = DefaultKV.getInstance(EvveZaApplication.getContext()).getValue("key_enter_mode", -1)
        if (enterMode != null && enterMode == -1) {
            DefaultKV.getInstance(EvveZaApplication.getContext()).putValue("key_enter_mode", 2)
        }

        val intent = Intent(this@BaseModeDetailActivity, SplashActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes every activity in the current task, this one included,
        // so the splash screen starts with an empty back stack.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }
}
