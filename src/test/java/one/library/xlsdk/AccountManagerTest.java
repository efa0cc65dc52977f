/*
 * Calls userAccountLogin and checks that the listener has run before the call returns. It gets
 * ACCOUNT_INVALID, an invalid AccountInfo and the userdata argument unchanged. Afterwards no user
 * is logged in and the phone number is empty.
 */
package one.library.xlsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class AccountManagerTest {

    @Test
    public void loginReachesTheListenerWithTheNoAccountAnswer() {
        // Holds the error code, the account info and the userdata, in that order, as filled by the
        // listener.
        final Object[] got = new Object[3];
        AccountManager.userAccountLogin("ann", "secret", "", "", "cookie", new SimpleAccountListener() {
            @Override
            public boolean onUserLogin(int errorCode, String info, String token, AccountInfo accountInfo, Object userdata, int taskCookie) {
                got[0] = errorCode;
                got[1] = accountInfo;
                got[2] = userdata;
                return true;
            }
        });
        assertEquals(AccountErrorCode.ACCOUNT_INVALID, got[0]);
        assertFalse(((AccountInfo) got[1]).isValid());
        assertEquals("cookie", got[2]);
        assertFalse(AccountManager.userIsLogined());
        assertEquals("", AccountManager.getPhoneNumber());
    }
}
