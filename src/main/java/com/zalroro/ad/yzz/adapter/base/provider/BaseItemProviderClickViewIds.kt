package com.zalroro.ad.yzz.adapter.base.provider

import com.baidu.protect.sdk.A
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * The arity 0 passed to Lambda matches Function0, whose invoke takes no arguments.
 */
object `BaseItemProvider$clickViewIds$2` : Lambda<ArrayList<Int>>(0), Function0<ArrayList<Int>> {
    // The body is dispatched to the protection SDK at runtime.
    override fun invoke(): ArrayList<Int> {
        return A.L(-15091, this, null) as ArrayList<Int>
    }
}
