// Stand-in for the Bukkit API's Material: the blocks and items the stand-in server knows.
package org.bukkit;

public enum Material {
    AIR(false, 0), STONE(true, 64), DIRT(true, 64), GRASS_BLOCK(true, 64),
    BEDROCK(true, 64), NETHERRACK(true, 64), OAK_PLANKS(true, 64),
    SHORT_GRASS(false, 64), WATER(false, 64), LAVA(false, 64),
    GRAY_STAINED_GLASS_PANE(true, 64), LIME_WOOL(true, 64), ARROW(false, 64),
    DIAMOND(false, 64), EMERALD(false, 64), GOLD_INGOT(false, 64),
    IRON_INGOT(false, 64), STICK(false, 64), PAPER(false, 64),
    SPIDER_EYE(false, 64), SLIME_BALL(false, 64), HONEYCOMB(false, 64),
    FEATHER(false, 64), FISHING_ROD(false, 1), WOODEN_HOE(false, 1);

    private final boolean solid;
    private final int maxStackSize;

    Material(boolean solid, int maxStackSize) {
        this.solid = solid;
        this.maxStackSize = maxStackSize;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** Case-insensitive lookup by name, or null. */
    public static Material matchMaterial(String name) {
        try {
            // Spaces are not turned into underscores here, so "short grass" gives null, where
            // Bukkit's matchMaterial finds SHORT_GRASS.
            return valueOf(name.toUpperCase(java.util.Locale.ROOT).replace("MINECRAFT:", ""));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
