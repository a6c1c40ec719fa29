/*
 * Gson TypeToken subclass whose getType() describes VipInfo for conversion.
 */
package com.evveza.adreader.activity;

import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.bean.user.VipInfo;

class VipInfoTypeTokenOne extends TypeToken<VipInfo> {
    VipInfoTypeTokenOne(ReadActivity activity) {
    }
}
