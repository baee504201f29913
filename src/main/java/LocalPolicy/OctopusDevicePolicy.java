/*
 * Device policy that applies no device-name filter (it returns null) and gives a fixed tag, which
 * ConnectionManagerImpl installs as the log prefix.
 */
package LocalPolicy;

import android.content.Context;

import com.lge.octopus.policy.DevicePolicy;

public class OctopusDevicePolicy implements DevicePolicy {

    @Override
    public String getFilterDeviceName(Context context) {
        return null;
    }

    @Override
    public String getFriendLogTag() {
        return "JJ_";
    }
}
