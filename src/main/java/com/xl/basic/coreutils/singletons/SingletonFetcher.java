/*
 * Supplies the object that SingletonRegister returns for a registered key.
 */
package com.xl.basic.coreutils.singletons;

public interface SingletonFetcher {
    Object getSingleton();
}
