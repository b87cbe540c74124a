// Stand-in for the game's axis-aligned box, not its code.
package net.minecraft.world.phys;

public record AABB(Vec3 min, Vec3 max) {
    @Override
    public String toString() {
        return min + " " + max;
    }
}
