/*
 * Receives each decrypted reply string that SocketUDPUtil takes from its UDP receive loop.
 */
package com.syrora.jiatianxia.utils.udpdata;

public interface ISearchDeviceListener {

    void ISearchDeviceBack(String result);

}
