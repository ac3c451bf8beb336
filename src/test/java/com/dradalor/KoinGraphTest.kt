package com.dradalor

import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.di.module.viewModelModule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.definition.BeanDefinition
import kotlin.reflect.KClass

class KoinGraphTest : AppTest() {

    /** Every ViewModel of the module resolves, with its repository and helpers, from the graph the App starts. */
    @Test
    fun everyViewModelResolves() {
        val koin = GlobalContext.get()
        // some ViewModels read the signed-in user when they are built
        koin.get<PreferencesHelper>().setUser("{\"name\":\"Asha\"}")
        // the module's definitions are internal to Koin's Kotlin API: read them through their JVM getter
        val definitions = viewModelModule.javaClass.getMethod("getDefinitions").invoke(viewModelModule) as Set<*>
        @Suppress("UNCHECKED_CAST")
        val types = definitions.map { (it as BeanDefinition<*>).primaryType as KClass<Any> }
        val built = types.map { koin.get(it, null, null)::class }
        assertEquals(41, types.size)
        assertEquals(types, built)
    }
}
