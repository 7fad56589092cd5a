/*
 * Reads the phone's device ID through TelephonyManager and reports the ID type as "IMEI".
 */
package com.dravira.asmfiredrill.Utils.Common;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravira.asmfiredrill.R;

public class DeviceInfo {

    private Context mContext;

    public DeviceInfo(Context context){
        mContext = context;
    }

    public String getIMEI(){

        String deviceID = null;

        Context context1 = null;
        // context1 is null here, so execution goes to the else branch.
        if(context1!=null && !TextUtils.isEmpty(deviceID)){
            Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_failed_getdeviceid),Toast.LENGTH_SHORT).show();
        }else{
            // getDeviceId needs the READ_PHONE_STATE permission and throws SecurityException
            // without it; a null ID leaves deviceID null, and that is what is returned.
            TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager.getDeviceId() != null)
                deviceID = telephonyManager.getDeviceId();
        }

        return deviceID;
    }

    public String getDeviceType(){
        String deviceType = "";
        // deviceType starts empty, so this branch runs and the method returns "IMEI".
        if (deviceType==null || TextUtils.isEmpty(deviceType)){
            deviceType = "IMEI";
        }

        return deviceType;
    }
}
