// Stand-in for the core library's PlaceholderBuilder: registers a PlaceholderAPI expansion answered by a function.
package com.elmevik.dppc.api.placeholder;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

import java.util.function.BiFunction;

public final class PlaceholderBuilder {
    private PlaceholderBuilder() {
    }

    public static class Builder {
        private String identifier;
        private BiFunction<OfflinePlayer, String, String> request;

        public Builder(JavaPlugin plugin) {
        }

        public Builder identifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        /** Author and version only label an expansion in PlaceholderAPI's listings, which this stand-in has none of. */
        public Builder author(String author) {
            return this;
        }

        public Builder version(String version) {
            return this;
        }

        /** The function gets the player (may be null) and the text after "identifier_". */
        public Builder onRequest(BiFunction<OfflinePlayer, String, String> request) {
            this.request = request;
            return this;
        }

        public PlaceholderExpansion build() {
            PlaceholderExpansion expansion = new PlaceholderExpansion() {
                @Override
                public String getIdentifier() {
                    return identifier;
                }

                @Override
                public String onRequest(OfflinePlayer player, String params) {
                    return request.apply(player, params);
                }
            };
            expansion.register();
            return expansion;
        }
    }
}
