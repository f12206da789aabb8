/*
 * A callback for local replies: success with a message id, token and text, or an error code.
 */
package xhc.smarthome.opensdk.interfaces;

public interface XhcGetDataBackListener {
    void IDataBackSuccess(String msgId, String token_id, String msg);

    void IDataBackError(String error_code, String msg);
}
