// Stand-in for the Bukkit API's PermissionDefault: who holds a permission nobody granted.
package org.bukkit.permissions;

public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) {
        return switch (this) {
            case TRUE -> true;
            case FALSE -> false;
            case OP -> op;
            case NOT_OP -> !op;
        };
    }

    /** Parses plugin.yml's "true", "false", "op", "not op"; null when unknown. */
    public static PermissionDefault getByName(String name) {
        // This accepts fewer spellings than Bukkit, which also takes forms such as "admin" and
        // "isoperator".
        return switch (name.toLowerCase().replace(' ', '_').replace("!", "not_")) {
            case "true" -> TRUE;
            case "false" -> FALSE;
            case "op", "isop", "operator" -> OP;
            case "not_op", "notop", "not_operator" -> NOT_OP;
            default -> null;
        };
    }
}
