// Stand-in for the Bukkit API's Particle: the particle types, DUST taking DustOptions.
package org.bukkit;

public enum Particle {
    DUST(Particle.DustOptions.class), GLOW(Void.class), END_ROD(Void.class), FLAME(Void.class),
    HAPPY_VILLAGER(Void.class);

    private final Class<?> dataType;

    Particle(Class<?> dataType) {
        this.dataType = dataType;
    }

    public Class<?> getDataType() {
        return dataType;
    }

    public static class DustOptions {
        private final Color color;
        private final float size;

        /**
         * No null check on the colour, which Bukkit's DustOptions makes.
         */
        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }
    }
}
