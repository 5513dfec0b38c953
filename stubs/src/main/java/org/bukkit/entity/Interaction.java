// Stand-in for the Bukkit API's Interaction: an invisible entity with a clickable box.
package org.bukkit.entity;

import org.bukkit.Location;

import java.util.UUID;

public class Interaction extends Entity {
    private float width = 1f;
    private float height = 1f;
    private boolean responsive;

    public Interaction(Location location) {
        super(UUID.randomUUID(), location);
    }

    public void setInteractionWidth(float width) {
        this.width = width;
    }

    public void setInteractionHeight(float height) {
        this.height = height;
    }

    public void setResponsive(boolean responsive) {
        this.responsive = responsive;
    }

    @Override
    public double getWidth() {
        return width;
    }

    @Override
    public double getHeight() {
        return height;
    }
}
