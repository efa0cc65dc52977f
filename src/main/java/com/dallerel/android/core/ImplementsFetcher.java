/*
 * Supplies the account manager and host environment that GameCoreModule delegates to.
 */
package com.dallerel.android.core;

import com.dallerel.android.core.account.AccountManager;

public interface ImplementsFetcher {
    AccountManager getAccountManager();
    IAppHostEnv getAppHostEnv();
}
