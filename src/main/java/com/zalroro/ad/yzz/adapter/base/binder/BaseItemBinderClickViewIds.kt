package com.zalroro.ad.yzz.adapter.base.binder

import com.baidu.protect.sdk.A
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

object `BaseItemBinder$clickViewIds$2` : Lambda<ArrayList<Int>>(0), Function0<ArrayList<Int>> {

    // The body is dispatched to the protection SDK at runtime.
    override fun invoke(): ArrayList<Int> {
        // A null or non-ArrayList result throws here; Int elements are never checked.
        return A.L(-15093, this, null) as ArrayList<Int>
    }
}
