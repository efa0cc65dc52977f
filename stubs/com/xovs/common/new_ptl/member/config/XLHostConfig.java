// Stand-in for the com.xovs.common account/pay SDK, which no registry serves (used by one.library.xlsdk).
// Only the members the code calls. There is no account service here: sign-in answers "no account", pay answers unpaid.
package com.xovs.common.new_ptl.member.config;

/** Hosts the SDK would talk to; the stand-in only keeps them. */
public class XLHostConfig {
    public String coreMainHost;
    public String coreMainHost2;
    public String coreMainHost3;
    public String channelMainHost;
    public String channelMainHost2;
    public String channelMainHost3;
    public String staticResMainHost;
}
