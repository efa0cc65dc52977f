// Stand-in for the com.xovs.common account/pay SDK, which no registry serves (used by one.library.xlsdk).
// Only the members the code calls. There is no account service here: sign-in answers "no account", pay answers unpaid.
package com.xovs.common.new_ptl.pay;

/** Named in XLOnPayListener callbacks only; carries nothing here. */
public class XLAllContractResp {
}
