// Stand-in for the core library's DInventory: paged storage behind one visible page, with a tool row of 9 slots.
package com.elmevik.dppc.api.inventory;

import com.elmevik.dppc.utils.NBT;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class DInventory implements InventoryHolder {
    static final String PREVIOUS = "dppc_prevpage";
    static final String NEXT = "dppc_nextpage";
    private final Plugin handler;
    private final Inventory inventory;
    private final boolean pageTools;
    private final int contentSize;
    private final List<ItemStack[]> pages = new ArrayList<>();
    private ItemStack[] tools = new ItemStack[9];
    private int page;
    private int channel;
    private Object obj;

    /**
     * With pageTools the last 9 slots are the tool row (filled with panes); with pageChange its
     * first and last slot turn the page.
     */
    public DInventory(String title, int size, boolean pageTools, boolean pageChange, Plugin handler) {
        this.handler = handler;
        this.pageTools = pageTools;
        this.contentSize = pageTools ? size - 9 : size;
        this.inventory = Bukkit.createInventory(this, size, title);
        pages.add(new ItemStack[contentSize]);
        if (pageTools) {
            for (int i = 0; i < 9; i++) tools[i] = tool(Material.GRAY_STAINED_GLASS_PANE, " ", null);
            if (pageChange) {
                tools[0] = tool(Material.ARROW, "Previous page", PREVIOUS);
                tools[8] = tool(Material.ARROW, "Next page", NEXT);
            }
        }
        update();
    }

    private static ItemStack tool(Material type, String name, String tag) {
        ItemStack item = new ItemStack(type);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        item.setItemMeta(meta);
        item = NBT.setStringTag(item, "dppc_clickcancel", "true");
        return tag == null ? item : NBT.setStringTag(item, tag, "true");
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void setPages(int count) {
        while (pages.size() < count) pages.add(new ItemStack[contentSize]);
        while (pages.size() > Math.max(1, count)) pages.remove(pages.size() - 1);
        page = Math.min(page, pages.size() - 1);
    }

    public int getPage() {
        return page;
    }

    public int getPages() {
        return pages.size();
    }

    /** Keeps the visible page, then shows the page delta away (if there is one). */
    void turnPage(int delta) {
        int target = page + delta;
        if (target < 0 || target >= pages.size()) return;
        applyChanges();
        page = target;
        update();
    }

    public void setPageTools(ItemStack[] tools) {
        this.tools = tools.clone();
    }

    public void setPageTool(int slot, ItemStack item) {
        tools[slot] = item;
    }

    /** Shows the current page's stored items and the tool row. */
    public void update() {
        ItemStack[] current = pages.get(page);
        for (int i = 0; i < contentSize; i++) inventory.setItem(i, copy(current[i]));
        if (pageTools) for (int i = 0; i < 9; i++) inventory.setItem(contentSize + i, copy(tools[i]));
    }

    /** Stores what the visible page holds now. */
    public void applyChanges() {
        ItemStack[] current = pages.get(page);
        for (int i = 0; i < contentSize; i++) current[i] = copy(inventory.getItem(i));
    }

    private static ItemStack copy(ItemStack item) {
        return item == null || item.getAmount() <= 0 ? null : item.clone();
    }

    /** Adds to the stored pages, first page first, and shows the result; returns what did not fit. */
    public Map<Integer, ItemStack> addItem(ItemStack item) {
        applyChanges();
        Inventory all = new Inventory(null, InventoryType.CHEST, contentSize * pages.size(), null);
        for (int p = 0; p < pages.size(); p++) {
            for (int s = 0; s < contentSize; s++) all.setItem(p * contentSize + s, pages.get(p)[s]);
        }
        Map<Integer, ItemStack> leftover = all.addItem(item);
        for (int p = 0; p < pages.size(); p++) {
            for (int s = 0; s < contentSize; s++) pages.get(p)[s] = all.getItem(p * contentSize + s);
        }
        update();
        return leftover;
    }

    /** Every stored item of every page. */
    public List<ItemStack> getAllPageItems() {
        List<ItemStack> items = new ArrayList<>();
        for (ItemStack[] p : pages) {
            for (ItemStack item : p) if (copy(item) != null) items.add(item);
        }
        return items;
    }

    /** Passes every stored slot through the function and stores the item it returns. */
    public void applyAllItemChanges(Function<PageItemSet, PageItemSet> change) {
        for (int p = 0; p < pages.size(); p++) {
            for (int s = 0; s < contentSize; s++) {
                pages.get(p)[s] = change.apply(new PageItemSet(pages.get(p)[s])).getItem();
            }
        }
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public boolean isValidChannel(int channel) {
        return this.channel == channel;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public Object getObj() {
        return obj;
    }

    public boolean isValidHandler(Plugin plugin) {
        return handler == plugin;
    }

    boolean isPageTool(int slot) {
        return pageTools && slot >= contentSize;
    }

    public void openInventory(Player player) {
        update();
        player.openInventory(inventory);
    }

    /** Writes the stored items under "inventory.<page>.<slot>". */
    public void serialize(YamlConfiguration data) {
        for (int p = 0; p < pages.size(); p++) {
            for (int s = 0; s < contentSize; s++) {
                if (copy(pages.get(p)[s]) != null) data.set("inventory." + p + "." + s, pages.get(p)[s]);
            }
        }
    }

    public void deserialize(YamlConfiguration data) {
        ConfigurationSection section = data.getConfigurationSection("inventory");
        if (section == null) return;
        for (String p : section.getKeys(false)) {
            int pageIndex = Integer.parseInt(p);
            if (pageIndex >= pages.size()) setPages(pageIndex + 1);
            ConfigurationSection slots = section.getConfigurationSection(p);
            for (String s : slots.getKeys(false)) pages.get(pageIndex)[Integer.parseInt(s)] = slots.getItemStack(s);
        }
        update();
    }
}
