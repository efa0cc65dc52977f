/*
 * Keeps a process-wide list of fetchers, each wrapping one registered module instance. A requested
 * module interface is resolved by scanning that list in registration order. The lookup returns the
 * first module that is an instance of the requested class, or null when none matches.
 */
package com.xl.basic.router

import java.util.Objects
import java.util.concurrent.CopyOnWriteArrayList

object XLModuleRouter {
    /**
     * Copy-on-write list, so a lookup can iterate over a snapshot while another thread registers,
     * without locking.
     */
    private val mModuleFetchers = CopyOnWriteArrayList<IModuleFetcher>()

    fun register(module: IBusinessModule) {
        register(SimpleModuleFetcher(module))
    }

    private fun register(fetcher: IModuleFetcher) {
        // Duplicates are detected through SimpleModuleFetcher.equals, so registering an equal
        // instance again keeps a single entry.
        if (!mModuleFetchers.contains(fetcher)) {
            mModuleFetchers.add(fetcher)
        }
    }

    fun <T : IBusinessModule> getBusinessModule(clazz: Class<T>): T? {
        val iterator = mModuleFetchers.iterator()
        var fetcher: IModuleFetcher
        var businessModule: IBusinessModule?
        while (iterator.hasNext()) {
            fetcher = iterator.next()
            // Both checks must pass. The first match wins, so when two registered modules
            // implement one interface, the earlier registration is returned.
            if (fetcher.isa(clazz)) {
                businessModule = fetcher.getBusinessModule(clazz)
                if (clazz.isInstance(businessModule)) {
                    return clazz.cast(businessModule)
                }
            }
        }
        return null
    }

    class SimpleModuleFetcher(private var mInstance: IBusinessModule) : IModuleFetcher {

        override fun <T : IBusinessModule> isa(clazz: Class<T>): Boolean {
            return clazz.isInstance(mInstance)
        }

        override fun <T : IBusinessModule> getBusinessModule(clazz: Class<T>): T? {
            return if (clazz.isInstance(mInstance)) {
                clazz.cast(mInstance)
            } else null
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false
            val fetcher = other as SimpleModuleFetcher
            return mInstance == fetcher.mInstance
        }

        override fun hashCode(): Int {
            return Objects.hash(mInstance)
        }
    }
}
