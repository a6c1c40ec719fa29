/* Stand-in for the Umeng one-key phone login SDK (com.umeng.umverify): no carrier login here; the environment check fails and a login request reports cancel. */
package com.umeng.umverify.listener;

import android.content.Context;

public interface UMAuthUIControlClickListener {
    void onClick(String code, Context context, String json);
}
