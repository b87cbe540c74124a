// Stand-in for the game's world gizmos, not its code: what was drawn in the world this tick, one line each.
package net.minecraft.gizmos;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Gizmos {
    /** Cleared at the start of each tick. */
    public static final List<String> DRAWN = new ArrayList<>();

    private Gizmos() {
    }

    public static void cuboid(AABB box, GizmoStyle style) {
        DRAWN.add("cuboid " + box + " " + hex(style.color()));
    }

    public static void billboardText(String text, Vec3 pos, TextGizmo.Style style) {
        DRAWN.add("text \"" + text + "\" " + pos + " " + hex(style.color()) + " x" + style.scale());
    }

    public static void line(Vec3 from, Vec3 to, int argb, float width) {
        DRAWN.add("line " + from + " " + to + " " + hex(argb) + " w" + width);
    }

    public static void point(Vec3 pos, int argb, float size) {
        DRAWN.add("point " + pos + " " + hex(argb) + " s" + size);
    }

    private static String hex(int argb) {
        return String.format("#%08X", argb);
    }
}
