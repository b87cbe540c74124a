/*
 * Checks the gizmos drawn in the world for the stage, a spot and a cue's geometry, and how the
 * geometry changes once the cue is selected.
 */
package pro.pelradex.eventseditor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.gizmos.Gizmos;

import org.junit.jupiter.api.Test;

class WorldOverlayTest extends GameTest {
    @Test
    void overlayDrawsStageSpotsAndCueGeometry() {
        // The stage is drawn as a one-block slab 0.1 high with its name 0.6 above. The spot is a
        // line six blocks up with its label half a block over the top.
        play(state("{\"stage\":{\"pos\":[0,64,0]},\"spots\":{\"a\":{\"pos\":[5,64,5]}},"
                + "\"geo\":{\"fx/0\":{\"line\":[[0,70,0],[5,70,5]],\"points\":[[0,70,0,\"pos\"]]}}}"));
        assertEquals(List.of(
                "cuboid (-0.5, 64.0, -0.5) (0.5, 64.1, 0.5) #FF50FF80",
                "text \"сцена meteor\" (0.0, 64.6, 0.0) #FF50FF80 x1.0",
                "line (5.0, 64.0, 5.0) (5.0, 70.0, 5.0) #FFFF8040 w3.0",
                "text \"☄ a\" (5.0, 70.5, 5.0) #FFFF8040 x1.0",
                "line (0.0, 70.0, 0.0) (5.0, 70.0, 5.0) #9060C8FF w1.5",
                "point (0.0, 70.0, 0.0) #9060C8FF s5.0"), Gizmos.DRAWN);
        // Selecting the fx cue widens its line from 1.5 to 3, grows the point from 5 to 8 and adds
        // a label 0.4 above it. The first four entries, for the stage and spot, are skipped.
        play("click 300 364");
        assertEquals(List.of(
                "line (0.0, 70.0, 0.0) (5.0, 70.0, 5.0) #FFFFD84A w3.0",
                "point (0.0, 70.0, 0.0) #FFFFD84A s8.0",
                "text \"место\" (0.0, 70.4, 0.0) #FFFFD84A x0.25"), Gizmos.DRAWN.subList(4, 7));
    }
}
