/*
 * Supplies a fixed, read-only list of three connection module names (BLE central, Wi-Fi client,
 * NSD client) as the connection policy. The list is built once in a static initializer, and every
 * call returns that same instance.
 */
package LocalPolicy;

import com.lge.octopus.connectionModule.factory.ModuleConstants;
import com.lge.octopus.policy.ConnectionPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OctopusConnectionPolicy implements ConnectionPolicy {

    static final List<String> MODULE_LIST;

    static {
        List<String> m = new ArrayList<String>();
        m.add(ModuleConstants.BLE_CENTRAL);
        m.add(ModuleConstants.WIFI_CLIENT);
        m.add(ModuleConstants.NSD_CLIENT);
        MODULE_LIST = Collections.unmodifiableList(m);
    }

    @Override
    public List<String> getModules() {
        return MODULE_LIST;
    }
}
