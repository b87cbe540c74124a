// Stand-in for the game's world gizmo style, not its code.
package net.minecraft.gizmos;

public record GizmoStyle(int color) {
    public static GizmoStyle stroke(int argb) {
        return new GizmoStyle(argb);
    }
}
