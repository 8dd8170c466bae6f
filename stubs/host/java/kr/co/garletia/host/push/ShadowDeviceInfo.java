package kr.co.garletia.host.push;

import apms.DeviceInfo;
import kr.co.garletia.host.shield.ShadowRootDetector;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's exec of su that the push SDK's root check (DeviceInfo.isRooted) makes,
 * as a Robolectric shadow: su starts only where the device's directories hold it (the folders that
 * ShadowRootDetector reads), and no su of this machine is ever run.
 */
@Implements(DeviceInfo.class)
public class ShadowDeviceInfo {

    @Implementation
    protected static String isRooted() {
        return ShadowRootDetector.suPresent() ? "Y" : "N";
    }
}
