package com.zalroro.ad.yzz.adapter.base.provider

import com.baidu.protect.sdk.A
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

object `BaseItemProvider$longClickViewIds$2` : Lambda<ArrayList<Int>>(0), Function0<ArrayList<Int>> {
    // The body is dispatched to the protection SDK at runtime.
    override fun invoke(): ArrayList<Int> {
        // A null result fails this non-null cast, so invoke never returns null.
        return A.L(-15053, this, null) as ArrayList<Int>
    }
}
