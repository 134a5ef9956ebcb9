/*
 * Reads the device IMEI through the telephony service and turns both a missing value and a refused
 * permission into an empty string, so callers never get null or a SecurityException.
 */
package com.priverel.scancode.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 手机信息
 */
public class PhoneInfo {

    private TelephonyManager telephonyManager;

    public PhoneInfo(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 设备IMEI码，系统拒绝时为空
     */
    public String getIMEI() {
        try {
            String imei = telephonyManager.getDeviceId();
            return DataUtil.NULL == imei ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
