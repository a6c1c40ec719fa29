/* Stand-in for the Umeng one-key phone login SDK (com.umeng.umverify): no carrier login here; the environment check fails and a login request reports cancel. */
package com.umeng.umverify.view;

import android.content.Context;
import android.view.View;

/** A view the app adds to the one-key login page, and what a tap on it does. */
public class UMAuthRegisterViewConfig {
    private final View view;
    private final int rootViewId;
    private final CustomInterface customInterface;

    public interface CustomInterface {
        void onClick(Context context);
    }

    public static final class RootViewId {
        public static final int ROOT_VIEW_ID_BODY = 1;
        public static final int ROOT_VIEW_ID_TITLE_BAR = 2;

        private RootViewId() {
        }
    }

    private UMAuthRegisterViewConfig(Builder builder) {
        view = builder.view;
        rootViewId = builder.rootViewId;
        customInterface = builder.customInterface;
    }

    public View getView() {
        return view;
    }

    public int getRootViewId() {
        return rootViewId;
    }

    public CustomInterface getCustomInterface() {
        return customInterface;
    }

    public static class Builder {
        private View view;
        private int rootViewId;
        private CustomInterface customInterface;

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            this.rootViewId = rootViewId;
            return this;
        }

        public Builder setCustomInterface(CustomInterface customInterface) {
            this.customInterface = customInterface;
            return this;
        }

        public UMAuthRegisterViewConfig build() {
            return new UMAuthRegisterViewConfig(this);
        }
    }
}
