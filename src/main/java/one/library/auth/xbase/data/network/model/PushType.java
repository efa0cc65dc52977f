/*
 * Enumerates the four push delivery channels this library distinguishes.
 */
package one.library.auth.xbase.data.network.model;

/**
 * 推送类型
 */
public enum PushType {

    FCM,

    APNS,

    MI,

    UMENG;
}
