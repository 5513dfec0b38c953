package com.elmevik.dpisc.functions;

import com.elmevik.dpisc.DPInsectCollection;

import org.bukkit.command.CommandSender;

/**
 * 플러그인 언어 팩 조회 단일 정적 진입점.
 * get은 포맷된 문자열 그대로 반환(접두사 없음),
 * send는 prefix를 붙여 메시지를 보낸다.
 */
public final class Lang {
    private Lang() {}

    public static String get(String key, Object... args) {
        // Before the plugin or its language pack is loaded, the raw key is returned.
        if (DPInsectCollection.plugin == null || DPInsectCollection.plugin.getLang() == null) return key;
        if (args.length == 0) return DPInsectCollection.plugin.getLang().get(key);
        String[] s = new String[args.length];
        // Each argument is turned into a string, so a null argument becomes "null".
        for (int i = 0; i < args.length; i++) s[i] = String.valueOf(args[i]);
        return DPInsectCollection.plugin.getLang().getWithArgs(key, s);
    }

    public static void send(CommandSender sender, String key, Object... args) {
        // Unlike get, this needs the plugin to be loaded for its prefix.
        sender.sendMessage(DPInsectCollection.plugin.prefix + get(key, args));
    }
}
