// Stand-in for dsbridge's CompletionHandler (wendu.dsbridge, not served by any registry here): the
// handle a JS API method gets for its asynchronous answer; complete(value) sends the value back to
// the page's callback (see DSBrdigeLikeImpl for the protocol).
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);
}
