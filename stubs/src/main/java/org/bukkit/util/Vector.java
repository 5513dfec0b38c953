// Stand-in for the Bukkit API's Vector: a mutable 3D vector.
package org.bukkit.util;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * There is no equals or hashCode, so two vectors are equal only when they are the same object,
 * unlike Bukkit, which compares coordinates within a small epsilon.
 */
public class Vector implements Cloneable {
    private double x, y, z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vector setY(double y) {
        this.y = y;
        return this;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public Vector add(Vector v) {
        x += v.x;
        y += v.y;
        z += v.z;
        return this;
    }

    public Vector multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public Vector normalize() {
        return multiply(1 / length());
    }

    public double distanceSquared(Vector v) {
        double dx = x - v.x, dy = y - v.y, dz = z - v.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distance(Vector v) {
        return Math.sqrt(distanceSquared(v));
    }

    /** Rotates around the y axis by the angle in radians. */
    public Vector rotateAroundY(double angle) {
        double cos = Math.cos(angle), sin = Math.sin(angle);
        double nx = cos * x + sin * z;
        double nz = -sin * x + cos * z;
        x = nx;
        z = nz;
        return this;
    }

    public Location toLocation(World world) {
        return new Location(world, x, y, z);
    }

    @Override
    public Vector clone() {
        try {
            return (Vector) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
