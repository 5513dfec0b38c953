// Stand-in for the Bukkit API's PersistentDataType: the value types persistent data holds.
package org.bukkit.persistence;

/**
 * Only four types exist here and there is no toPrimitive or fromPrimitive, so the container casts
 * values rather than converting them as Bukkit does.
 */
public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);
    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>(Integer.class);
    PersistentDataType<Long, Long> LONG = new PrimitivePersistentDataType<>(Long.class);
    PersistentDataType<Byte, Byte> BYTE = new PrimitivePersistentDataType<>(Byte.class);

    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    class PrimitivePersistentDataType<P> implements PersistentDataType<P, P> {
        private final Class<P> type;

        PrimitivePersistentDataType(Class<P> type) {
            this.type = type;
        }

        @Override
        public Class<P> getPrimitiveType() {
            return type;
        }

        @Override
        public Class<P> getComplexType() {
            return type;
        }
    }
}
