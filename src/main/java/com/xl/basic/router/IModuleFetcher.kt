/*
 * Contract for checking whether a source holds a module type, and for fetching it.
 */
package com.xl.basic.router

interface IModuleFetcher {
    fun <T : IBusinessModule> isa(clazz: Class<T>): Boolean

    fun <T : IBusinessModule> getBusinessModule(clazz: Class<T>): T?
}
