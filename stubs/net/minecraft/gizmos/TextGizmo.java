// Stand-in for the game's world text gizmo, not its code: only its style is used.
package net.minecraft.gizmos;

public final class TextGizmo {
    private TextGizmo() {
    }

    public record Style(int color, float scale) {
        public static Style forColorAndCentered(int argb) {
            return new Style(argb, 1f);
        }

        public Style withScale(float scale) {
            return new Style(color, scale);
        }
    }
}
