// Stand-in for the game's vector, not its code.
package net.minecraft.world.phys;

import java.util.Locale;

/**
 * Without the game's equals and hashCode, equal coordinates still give unequal vectors here.
 */
public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);

    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 add(double dx, double dy, double dz) {
        return new Vec3(x + dx, y + dy, z + dz);
    }

    public Vec3 subtract(Vec3 other) {
        return new Vec3(x - other.x, y - other.y, z - other.z);
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "(%s, %s, %s)", x, y, z);
    }
}
