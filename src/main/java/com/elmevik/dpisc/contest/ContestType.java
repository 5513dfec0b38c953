/*
 * Enumerates the two contest kinds, each holding a config key and resolving its display name and
 * unit through Lang keys built from its lowercase id.
 */
package com.elmevik.dpisc.contest;

import com.elmevik.dpisc.functions.Lang;

public enum ContestType {
    SIZE("Size"),
    MOSTCATCH("MostCatch");

    private final String configKey;

    ContestType(String configKey) {
        this.configKey = configKey;
    }

    public String getDisplayName() {
        return Lang.get("contest_type_" + getId());
    }

    public String getConfigKey() {
        return configKey;
    }

    public String getUnit() {
        return Lang.get("contest_unit_" + getId());
    }

    public String getId() {
        return name().toLowerCase();
    }

    /**
     * Case-insensitive lookup, e.g. "SIZE" gives SIZE; null or unknown text gives null rather than
     * throwing.
     */
    public static ContestType fromString(String s) {
        if (s == null) return null;
        switch (s.toLowerCase()) {
            case "size": return SIZE;
            case "mostcatch": return MOSTCATCH;
            default: return null;
        }
    }
}
