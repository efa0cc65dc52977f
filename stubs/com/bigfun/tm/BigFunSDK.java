// Stand-in for com.bigfun.tm.BigFunSDK of the BigFun payment SDK, which no registry serves.
// Only the member the code calls: the debug flag that unnamed.BigFunLog reads.
package com.bigfun.tm;

public class BigFunSDK {
    /** Debug logging of the SDK helpers; off unless set. */
    public static boolean isDebug;
}
