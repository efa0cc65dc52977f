// Stand-in for dsbridge's OnReturnValue (wendu.dsbridge, not served by any registry here): receives
// what a page's JS handler answered to a callHandler from native code.
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
