// Stand-in for the core library's parsed subcommand arguments.
package com.elmevik.dppc.builder.command;

import java.util.EnumMap;
import java.util.Map;

public class ArgumentMap {
    private final Map<ArgumentIndex, Object> values = new EnumMap<>(ArgumentIndex.class);

    void put(ArgumentIndex index, Object value) {
        values.put(index, value);
    }

    /** The word, or null when an optional argument was left out. */
    public String getString(ArgumentIndex index) {
        return (String) values.get(index);
    }

    public Integer getInteger(ArgumentIndex index) {
        return (Integer) values.get(index);
    }

    public String[] getStringArray(ArgumentIndex index) {
        return (String[]) values.get(index);
    }
}
