// Stand-in for the core library's MoneyAPI: the server's economy (the stand-in server's in-memory one).
package com.elmevik.dppc.api.essentials;

import org.bukkit.OfflinePlayer;

import java.math.BigDecimal;

import standin.StandInServer;

public final class MoneyAPI {
    private MoneyAPI() {
    }

    public static boolean isEnabled() {
        return StandInServer.get().getEconomy().isEnabled();
    }

    public static BigDecimal getMoney(OfflinePlayer player) {
        return StandInServer.get().getEconomy().getBalance(player.getUniqueId());
    }

    public static void addMoney(OfflinePlayer player, BigDecimal amount) {
        StandInServer.get().getEconomy().deposit(player.getUniqueId(), amount);
    }
}
