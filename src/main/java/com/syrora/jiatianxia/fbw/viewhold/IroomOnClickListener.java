/*
 * Receives the clicked RoomViewHold and its position from RoomForDeviceFragmentAdapter.
 */
package com.syrora.jiatianxia.fbw.viewhold;

public interface IroomOnClickListener {

    void roomOnClick(RoomViewHold hold,int position);
}
