/*
 * Maps a product name and edition to the capability names for that license. A static table keyed
 * as product|edition is filled once at class load, with entries for the suite, Ehcache, Quartz and
 * Sessions in DX, EX and FX editions.
 */
package org.quarorio.license.gui.models;

import java.util.HashMap;
import java.util.Map;

import org.quarorio.license.LicenseConstants;

public class CapabilitiesFactory {
    private static final Map<String, String[]> map = new HashMap<String, String[]>();

    static {
        //suites
        map.put("Enterprise Suite|DX", LicenseConstants.CAPABILITIES_SUITE_DX);
        map.put("Enterprise Suite|EX", LicenseConstants.CAPABILITIES_SUITE_EX);
        map.put("Enterprise Suite|FX", LicenseConstants.CAPABILITIES_SUITE_FX);
        //ehcache
        map.put("Ehcache|DX", LicenseConstants.CAPABILITIES_EHCACHE_DX);
        map.put("Ehcache|EX", LicenseConstants.CAPABILITIES_EHCACHE_EX);
        map.put("Ehcache|FX", LicenseConstants.CAPABILITIES_EHCACHE_FX);
        //quartz
        map.put("Quartz|DX", LicenseConstants.CAPABILITIES_QUARTZ_DX);
        map.put("Quartz|EX", LicenseConstants.CAPABILITIES_QUARTZ_EX);
        map.put("Quartz|FX", LicenseConstants.CAPABILITIES_QUARTZ_FX);
        //session
        map.put("Sessions|DX", LicenseConstants.CAPABILITIES_SESSIONS_DX);
        map.put("Sessions|EX", LicenseConstants.CAPABILITIES_SESSIONS_EX);
        map.put("Sessions|FX", LicenseConstants.CAPABILITIES_SESSIONS_FX);
    }

    /**
     * Unknown pairs, including a null argument that concatenates to a key such as null|DX, yield a
     * new empty array; a known pair returns the same array stored in the table, so changing it
     * changes later lookups.
     */
    public static String[] getCapabilitiesFor(String product, String edition) {
        String[] capabilities = map.get(product + "|" + edition);
        return capabilities == null ? new String[0] : capabilities;
    }
}
