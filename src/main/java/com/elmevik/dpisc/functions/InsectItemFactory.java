/*
 * Builds insect items from a rank's pool item and reads them back later. create clones the pool
 * item, adds lore, and stamps rank, size, price, an item id, an origin marker and a signature into
 * its persistent data container. getVerifiedUnitPrice recomputes that signature from the stored
 * fields and returns the price only when it matches. Signatures mix in a shared static key loaded
 * or generated by init, so init must run before any item is created or checked.
 */
package com.elmevik.dpisc.functions;

import com.elmevik.dpisc.DPInsectCollection;
import com.elmevik.dpisc.data.InsectRank;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class InsectItemFactory {
    /**
     * Stored under KEY_ORIGIN; isInsect recognises plugin items only by this exact string.
     */
    public static final String ORIGIN = "DP-InsectCollection";
    public static final NamespacedKey KEY_RANK = new NamespacedKey("dpisc", "rank");
    public static final NamespacedKey KEY_SIZE = new NamespacedKey("dpisc", "size_cm");
    public static final NamespacedKey KEY_PRICE = new NamespacedKey("dpisc", "price");
    public static final NamespacedKey KEY_ITEM_ID = new NamespacedKey("dpisc", "item_id");
    public static final NamespacedKey KEY_ORIGIN = new NamespacedKey("dpisc", "origin");
    public static final NamespacedKey KEY_SIG = new NamespacedKey("dpisc", "sig");
    /**
     * Whole numbers with the default locale's grouping, for example 1,234,567 in English locales.
     */
    private static final DecimalFormat MONEY = new DecimalFormat("#,###");
    private static String secret;

    private InsectItemFactory() {
    }

    /**
     * Reads the key from secret.yml in the data folder. A key that is missing or shorter than 16
     * characters is replaced with 32 random bytes written as 64 hex characters. If saving fails,
     * only a log entry is written and the new key is still used for this run.
     */
    public static void init() {
        File f = new File(DPInsectCollection.plugin.getDataFolder(), "secret.yml");
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(f);
        secret = yml.getString("item-signature-key");
        if (secret == null || secret.length() < 16) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            secret = HexFormat.of().formatHex(bytes);
            yml.set("item-signature-key", secret);
            yml.setInlineComments("item-signature-key", List.of(Lang.get("secret_comment")));
            try {
                yml.save(f);
            } catch (IOException e) {
                DPInsectCollection.plugin.getLogger().severe(Lang.get("log_secret_save_failed", e.getMessage()));
            }
        }
    }

    public static String formatMoney(long value) {
        return MONEY.format(value);
    }

    public static long calculatePrice(long basePrice, int size, long pricePerSize) {
        try {
            // Price = base + size × pricePerSize; base 100, size 7 and 50 per size give 450.
            // Overflow, a negative result or a result above MAX_PRICE all give -1.
            long price = Math.addExact(basePrice, Math.multiplyExact(size, pricePerSize));
            if (price < 0 || price > Settings.MAX_PRICE) return -1;
            return price;
        } catch (ArithmeticException e) {
            return -1;
        }
    }

    public static ItemStack create(ItemStack poolItem, InsectRank rank, int size) {
        long price = calculatePrice(rank.getBasePrice(), size, Settings.pricePerSize);
        // Returns null when the price is out of range or the clone has no meta, so callers must
        // handle null.
        if (price < 0) return null;
        ItemStack item = poolItem.clone();
        item.setAmount(1);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;
        // The rank name, a colon, then the hex hash of the pool item at amount 1, so the same pool
        // item gives the same id whatever its stack size.
        String itemId = rank.getName() + ":" + Integer.toHexString(baseIdentity(poolItem));
        List<String> lore = meta.hasLore() && meta.getLore() != null ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
        lore.add("");
        // '&' becomes the section sign so colour codes in the display name render in lore.
        lore.add(Lang.get("item_lore_rank", rank.getDisplayName().replace('&', '§')));
        lore.add(Lang.get("item_lore_size", size));
        lore.add(Lang.get("item_lore_price", formatMoney(price)));
        meta.setLore(lore);
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(KEY_RANK, PersistentDataType.STRING, rank.getName());
        pdc.set(KEY_SIZE, PersistentDataType.INTEGER, size);
        pdc.set(KEY_PRICE, PersistentDataType.LONG, price);
        pdc.set(KEY_ITEM_ID, PersistentDataType.STRING, itemId);
        pdc.set(KEY_ORIGIN, PersistentDataType.STRING, ORIGIN);
        // The signature covers rank, size, price and item id, so changing any of them in the
        // container makes getVerifiedUnitPrice return -1; the origin marker is not covered.
        pdc.set(KEY_SIG, PersistentDataType.STRING, sign(rank.getName(), size, price, itemId));
        item.setItemMeta(meta);
        return item;
    }

    private static int baseIdentity(ItemStack item) {
        // Works on a clone so the caller's pool item keeps its amount.
        ItemStack copy = item.clone();
        copy.setAmount(1);
        return copy.hashCode();
    }

    private static String sign(String rank, int size, long price, String itemId) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // SHA-256 over key|rank|size|price|itemId in UTF-8; only the first 16 bytes are kept,
            // as 32 hex characters.
            byte[] hash = md.digest((secret + "|" + rank + "|" + size + "|" + price + "|" + itemId)
                    .getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(hash, 0, 16);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this checked exception is not expected.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isInsect(ItemStack item) {
        // Null, air and meta-less items are rejected before getItemMeta is called.
        if (item == null || item.getType().isAir() || !item.hasItemMeta()) return false;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        return ORIGIN.equals(pdc.get(KEY_ORIGIN, PersistentDataType.STRING));
    }

    /**
     * Returns the verified unit price of an item stamped by this plugin,
     * or -1 when the item is not a plugin item or its signature does not
     * match its contents (tamper check).
     */
    public static long getVerifiedUnitPrice(ItemStack item) {
        if (!isInsect(item)) return -1;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        // Each field must exist with the exact data type create used; a value stored under another
        // type fails has.
        if (!pdc.has(KEY_RANK, PersistentDataType.STRING)
                || !pdc.has(KEY_SIZE, PersistentDataType.INTEGER)
                || !pdc.has(KEY_PRICE, PersistentDataType.LONG)
                || !pdc.has(KEY_ITEM_ID, PersistentDataType.STRING)
                || !pdc.has(KEY_SIG, PersistentDataType.STRING)) return -1;
        String rank = pdc.get(KEY_RANK, PersistentDataType.STRING);
        Integer size = pdc.get(KEY_SIZE, PersistentDataType.INTEGER);
        Long price = pdc.get(KEY_PRICE, PersistentDataType.LONG);
        String itemId = pdc.get(KEY_ITEM_ID, PersistentDataType.STRING);
        String sig = pdc.get(KEY_SIG, PersistentDataType.STRING);
        if (rank == null || size == null || price == null || itemId == null || sig == null) return -1;
        // Range limits come from Settings and are checked before any hashing.
        if (size < 0 || size > Settings.MAX_SIZE || price < 0 || price > Settings.MAX_PRICE) return -1;
        // MessageDigest.isEqual does not stop at the first differing byte.
        if (!MessageDigest.isEqual(sig.getBytes(StandardCharsets.UTF_8),
                sign(rank, size, price, itemId).getBytes(StandardCharsets.UTF_8))) return -1;
        return price;
    }

    public static int getSize(ItemStack item) {
        // Returns the stored size, or 0 for non-insect items, without checking the signature.
        if (!isInsect(item)) return 0;
        Integer size = item.getItemMeta().getPersistentDataContainer()
                .get(KEY_SIZE, PersistentDataType.INTEGER);
        return size == null ? 0 : size;
    }
}
