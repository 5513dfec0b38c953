/*
 * Names a region as a world plus a lowercased id, where the id "*" stands for the whole world;
 * toString shows a localized whole-world label or world:id.
 */
package com.elmevik.dpisc.region;

import com.elmevik.dpisc.functions.Lang;

/** 영역 식별자 ({@code World:Id}). */
public record RegionKey(String world, String id) {
    /** id 가 이 값이면 월드 전체를 뜻한다. */
    public static final String WHOLE_WORLD = "*";

    public RegionKey {
        // Lowercasing makes region ids compare equal regardless of case.
        id = id.toLowerCase();
    }

    public static RegionKey ofWorld(String world) {
        return new RegionKey(world, WHOLE_WORLD);
    }

    public boolean isWholeWorld() {
        return WHOLE_WORLD.equals(id);
    }

    @Override
    public String toString() {
        return isWholeWorld()
                ? Lang.get("region_whole_world", world)
                : world + ":" + id;
    }
}
