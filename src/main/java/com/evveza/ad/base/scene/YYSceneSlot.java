/*
 * Scene ad request settings built with a chained Builder; build copies type, scene and count into
 * a new slot, and fields never set stay 0.
 */
package com.evveza.ad.base.scene;

public class YYSceneSlot {
    public int type;
    public int scene;
    public int count;

    public static class Builder {
        private int type;
        private int scene;
        private int count;

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setScene(int scene) {
            this.scene = scene;
            return this;
        }

        /**
         * No range check is made, so a zero or negative count reaches the slot unchanged.
         */
        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public YYSceneSlot build() {
            YYSceneSlot sceneSlot = new YYSceneSlot();
            sceneSlot.type = type;
            sceneSlot.scene = scene;
            sceneSlot.count = count;
            return sceneSlot;
        }
    }
}
