/*
 * A callback for remote replies, giving a notify id, an error code and the result text.
 */
package xhc.smarthome.opensdk.interfaces;

public interface XhcGetRemoteDataListener {
    void IDataBackSuccess(int notify_id,int error_code, String data_result);
}
