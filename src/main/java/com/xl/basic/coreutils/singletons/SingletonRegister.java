/*
 * Keeps a thread-safe map from any key to a SingletonFetcher and resolves lookups through it.
 * Callers register a ready fetcher, a fetcher class that is instantiated on first lookup, or a
 * fixed object, and getSingletonObject asks the stored fetcher on every call. The shared default
 * instance is created on the first getDefault call. Every instance hands itself to
 * XLApplicationBase.getInstance().putGlobalObject under its runtime class.
 */
package com.xl.basic.coreutils.singletons;

import com.xl.basic.coreutils.application.XLApplicationBase;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class SingletonRegister {

    /**
     * ConcurrentHashMap rejects null keys and null fetchers with a NullPointerException. A later
     * registration with an equal key replaces the earlier entry.
     */
    private final ConcurrentHashMap<Object, SingletonFetcher> mFetchers = new ConcurrentHashMap<>();

    /**
     * sDefault is built when getDefault first loads this class, and JVM class initialization keeps
     * concurrent callers from creating it twice.
     */
    static class InstanceHolder {
        static final SingletonRegister sDefault = new SingletonRegister();
    }

    protected SingletonRegister() {
        XLApplicationBase.getInstance().putGlobalObject(getClass(), this);
    }

    public static SingletonRegister getDefault() {
        return InstanceHolder.sDefault;
    }

    /**
     * Uses the Class object itself as the key. Returns null when nothing is registered under it or
     * the object is not of that type.
     */
    public <T> T getSingleton(Class<T> clazz) {
        Object object = getSingletonObject(clazz);
        return clazz.isInstance(object) ? clazz.cast(object) : null;
    }

    public final void register(Object key, SingletonFetcher fetcher) {
        mFetchers.put(key, fetcher);
    }

    public final void register(Object key, Class<? extends SingletonFetcher> clazz) {
        FetcherHolder holder = new FetcherHolder(clazz);
        mFetchers.put(key, holder);
    }

    public final void registerObject(Object key, Object object) {
        mFetchers.put(key, new SingletonHolder(object));
    }

    public final Object getSingletonObject(Object key) {
        SingletonFetcher holder = mFetchers.get(key);
        return holder == null ? null : holder.getSingleton();
    }

    /**
     * Returns the removed fetcher wrapper rather than the singleton it supplies, or null if the
     * key was absent.
     */
    public final Object removeSingletonObject(Object key) {
        return mFetchers.remove(key);
    }

    private static class FetcherHolder implements SingletonFetcher {
        private Class<? extends SingletonFetcher> mFetcherClazz;
        private SingletonFetcher mFetcher;

        FetcherHolder(Class<? extends SingletonFetcher> clazz) {
            this.mFetcherClazz = clazz;
        }

        @Override
        public Object getSingleton() {
            // Needs an accessible no-argument constructor. On failure the trace is printed and
            // mFetcher stays null, so the next call tries again.
            if (mFetcherClazz != null && mFetcher == null) {
                try {
                    mFetcher = mFetcherClazz.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return mFetcher != null ? mFetcher.getSingleton() : null;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            FetcherHolder that = (FetcherHolder) o;
            // Equality uses only the created fetcher, so two holders that have not yet created one
            // compare equal, whatever class they hold.
            return Objects.equals(mFetcher, that.mFetcher);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mFetcher);
        }
    }

    private static class SingletonHolder implements SingletonFetcher {
        Object mSingleton;

        SingletonHolder(Object object) {
            this.mSingleton = object;
        }

        @Override
        public Object getSingleton() {
            return mSingleton;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            SingletonHolder that = (SingletonHolder) o;
            return Objects.equals(mSingleton, that.mSingleton);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mSingleton);
        }
    }
}
