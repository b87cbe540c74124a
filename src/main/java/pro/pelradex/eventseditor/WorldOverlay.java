/*
 * Draws editor gizmos in the world from the last EditorClient.state: a flat stage box with a
 * label, a vertical line with a label for each spot, and for each geo entry a polyline and points.
 * Colour and size depend on whether the entry's key matches the current track and index selection.
 * Nothing is drawn when there is no state, and a spot whose data cannot be read is skipped on its
 * own.
 */
package pro.pelradex.eventseditor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.gizmos.TextGizmo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * In-world drawing: the show's stage marker, its spots as vertical lines
 * labelled with their ids, and each cue's geometry, the selected cue's
 * path and points drawn brighter than the rest.
 */
final class WorldOverlay {

    /**
     * Colours are ARGB ints passed straight to the gizmo calls.
     */
    private static final int SELECTED = 0xFFFFD84A;
    /**
     * Only the unselected-geometry colour has a partial alpha byte (0x90), so other cues are drawn
     * translucent next to the opaque ones.
     */
    private static final int OTHER = 0x9060C8FF;
    private static final int STAGE = 0xFF50FF80;     // the show origin
    private static final int SPOT = 0xFFFF8040;

    private WorldOverlay() {
    }

    static void draw() {
        JsonObject state = EditorClient.state;
        if (state == null) {
            return;
        }
        Vec3 stage = EditorClient.stage();
        if (stage != null) {
            // A 1 by 1 block box, 0.1 high, centred horizontally on the stage position and resting
            // at its y.
            Gizmos.cuboid(new AABB(stage.add(-0.5, 0, -0.5), stage.add(0.5, 0.1, 0.5)),
                    GizmoStyle.stroke(STAGE));
            Gizmos.billboardText("сцена " + EditorClient.show(), stage.add(0, 0.6, 0),
                    TextGizmo.Style.forColorAndCentered(STAGE));
        }
        if (state.has("spots") && state.get("spots").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : state.getAsJsonObject("spots").entrySet()) {
                try {
                    // Throws when the entry is not an object or pos is missing or malformed; the
                    // catch below turns that into a skipped spot.
                    JsonArray pos = e.getValue().getAsJsonObject().getAsJsonArray("pos");
                    Vec3 p = EditorClient.vec(pos);
                    // Each spot gets a 6-block vertical line with its id label just above the top.
                    Gizmos.line(p, p.add(0, 6, 0), SPOT, 3);
                    Gizmos.billboardText("☄ " + e.getKey(), p.add(0, 6.5, 0),
                            TextGizmo.Style.forColorAndCentered(SPOT));
                } catch (RuntimeException ignored) {
                    // a spot without a usable pos is skipped
                }
            }
        }
        if (!state.has("geo") || !state.get("geo").isJsonObject()) {
            return;
        }
        // Builds the same key form the geo map uses: track "fx" with index 0 gives "fx/0". With no
        // track selected it stays null, so no entry counts as selected.
        String selected = EditorClient.selTrack == null ? null
                : EditorClient.selTrack + "/" + EditorClient.selIndex;
        for (Map.Entry<String, JsonElement> e : state.getAsJsonObject("geo").entrySet()) {
            boolean sel = e.getKey().equals(selected);
            int color = sel ? SELECTED : OTHER;
            JsonObject g = e.getValue().getAsJsonObject();
            if (g.has("line")) {
                JsonArray line = g.getAsJsonArray("line");
                // Joins each point to the one before it, so a line with a single point draws no
                // segment.
                Vec3 prev = null;
                for (JsonElement p : line) {
                    Vec3 v = EditorClient.vec(p.getAsJsonArray());
                    if (prev != null) {
                        Gizmos.line(prev, v, color, sel ? 3.0f : 1.5f);
                    }
                    prev = v;
                }
            }
            if (g.has("points")) {
                for (JsonElement p : g.getAsJsonArray("points")) {
                    JsonArray a = p.getAsJsonArray();
                    Vec3 v = EditorClient.vec(a);
                    // Selected points are drawn larger, 8 against 5, and only they get kind
                    // labels.
                    Gizmos.point(v, color, sel ? 8 : 5);
                    if (sel) {
                        // The optional fourth element names the point kind; without it the kind is
                        // an empty string, which label returns unchanged.
                        String kind = a.size() > 3 ? a.get(3).getAsString() : "";
                        Gizmos.billboardText(label(kind), v.add(0, 0.4, 0),
                                TextGizmo.Style.forColorAndCentered(color).withScale(0.25f));
                    }
                }
            }
        }
    }

    /**
     * Maps the known kinds to captions; any other kind is shown as written.
     */
    private static String label(String kind) {
        return switch (kind) {
            case "pos" -> "место";
            case "to" -> "куда";
            case "look" -> "смотрит";
            case "key" -> "точка пути";
            default -> kind;
        };
    }
}
