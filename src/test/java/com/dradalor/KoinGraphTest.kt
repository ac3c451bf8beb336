package com.dradalor

import com.zb.smartsaving.di.module.viewModelModule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext

class KoinGraphTest : AppTest() {

    /** Every ViewModel of the module resolves, with its repository and helpers, from the graph the App starts. */
    @Test
    fun everyViewModelResolves() {
        val koin = GlobalContext.get()
        val types = viewModelModule.definitions.map { it.primaryType }
        val built = types.map { koin.get<Any>(it, null, null)::class }
        assertEquals(types, built)
    }
}
