package com.zalroro.ad.yzz.adapter.base.binder

import com.baidu.protect.sdk.A
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

object `BaseItemBinder$longClickViewIds$2` : Lambda<ArrayList<Int>>(0), Function0<ArrayList<Int>> {

    // The body is dispatched to the protection SDK at runtime.
    override fun invoke(): ArrayList<Int> {
        // The erased cast accepts any ArrayList, so wrong element types fail only later.
        return A.L(-15095, this, null) as ArrayList<Int>
    }
}
