/*
 * Mutable holder for one learned infrared key, filled from JSON replies and shown as a list row.
 */
package com.syrora.jiatianxia.fbw.ir.read;

public class IrReadDiyKey {
    public Long id;
    public String remoteId;
    public String keyId;
    public String keyValue;
    public String irData;
    public int freg;
    public int quality;
    public int length;
}
