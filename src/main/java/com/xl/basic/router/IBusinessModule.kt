/*
 * Marker type for routable business modules, with two generic callback interfaces.
 */
package com.xl.basic.router

interface IBusinessModule {
    interface Callback<T> {
        fun onCallback(t: T?)
    }

    interface Callback2<T1, T2> {
        fun onCallback(t1: T1, t2: T2)
    }
}
