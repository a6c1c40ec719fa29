/* Stand-in for the Umeng one-key phone login SDK (com.umeng.umverify): no carrier login here; the environment check fails and a login request reports cancel. */
package com.umeng.umverify.listener;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
