/* Stand-in for the Tencent GDT (YLH) ad SDK (com.qq.e): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.qq.e.comm.managers;

public final class GDTAdSdk {
    private static final Manager MANAGER = new Manager();

    private GDTAdSdk() {
    }

    public static Manager getGDTAdManger() {
        return MANAGER;
    }

    public interface OnButtonClickListener {
        void onButtonClick(int which);
    }

    public static final class Manager {
        private Manager() {
        }

        /**
         * Would offer to open or install an app that an ad downloaded; the placeholder ads download none,
         * so no dialog is shown and it answers 0 (nothing shown).
         */
        public int showOpenOrInstallAppDialog(OnButtonClickListener listener) {
            return 0;
        }
    }
}
