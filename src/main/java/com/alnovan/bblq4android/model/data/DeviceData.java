/*
 * Device status parsed from JSON: state, ball use and free storage boxes.
 */
package com.alnovan.bblq4android.model.data;

public class DeviceData {
    public int state;
    public boolean basketballUsed;
    public int freeStorageBox;
}
