/* Stand-in for the Umeng one-key phone login SDK (com.umeng.umverify): no carrier login here; the environment check fails and a login request reports cancel. */
package com.umeng.umverify.view;

import android.content.Context;
import android.view.View;

/** A view the app adds to the one-key login page, and what a tap on it does; the page is never shown. */
public class UMAuthRegisterViewConfig {
    public interface CustomInterface {
        void onClick(Context context);
    }

    public static final class RootViewId {
        public static final int ROOT_VIEW_ID_BODY = 1;
        public static final int ROOT_VIEW_ID_TITLE_BAR = 2;

        private RootViewId() {
        }
    }

    private UMAuthRegisterViewConfig() {
    }

    public static class Builder {
        public Builder setView(View view) {
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            return this;
        }

        public Builder setCustomInterface(CustomInterface customInterface) {
            return this;
        }

        public UMAuthRegisterViewConfig build() {
            return new UMAuthRegisterViewConfig();
        }
    }
}
