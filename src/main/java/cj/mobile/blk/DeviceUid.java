/*
 * Lazily created singleton that hands out a device id kept in shared preferences, generating and
 * saving a new one only when none is stored.
 */
package cj.mobile.blk;

import android.text.TextUtils;

import java.util.UUID;

public class DeviceUid {
    public static volatile DeviceUid instance;
    public String uid;

    public DeviceUid() {
        uid = SharedPrefsUtil.getString2("device_uid");
    }

    public static DeviceUid getInstance() {
        if (instance == null) {
            synchronized (DeviceUid.class) {
                if (instance == null) {
                    instance = new DeviceUid();
                }
            }
        }
        return instance;
    }

    public String getUid() {
        if (TextUtils.isEmpty(uid)) {
            synchronized (this) {
                if (TextUtils.isEmpty(uid)) {
                    // Stripping the dashes turns a 36-character random UUID into 32 hex
                    // characters.
                    uid = UUID.randomUUID().toString().replace("-", "");
                    SharedPrefsUtil.putString("device_uid", uid);
                }
            }
        }
        return uid;
    }
}
