/*
 * Drives the add menu with the player placed by tp, then checks the add_cue op each pick sends:
 * the track it lands on, its start time, and the position, actor and view angles it takes from the
 * player.
 */
package pro.pelradex.eventseditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AddActionTest extends GameTest {
    @Test
    void addMenuAddsCuesWhereThePlayerStands() {
        // The tp puts the player at 10.5 64 3.5 with yaw 45 and pitch 10. The cut below takes y
        // 65.6, which is 1.6 higher, while lightning keeps 64.
        play(state("{}"), "tp 10.5 64 3.5 45 10", "click 200 305");
        assertTrue(shows("Эффекты"));
        // The menu entry's tooltip is the same text the schema gives for the remove type.
        assertEquals(CueSchema.description("remove"), widget("Убрать").getTooltip().message().getString());
        play("click 176 109");
        assertEquals("{\"op\":\"add_cue\",\"track\":\"actors\",\"cue\":{\"at\":\"0:00\",\"do\":\"remove\",\"actor\":\"rock\"}}",
                lastSent());
        play("click 200 305", "click 60 69");
        assertEquals("{\"op\":\"add_cue\",\"track\":\"camera\",\"cue\":{\"at\":\"0:00\",\"do\":\"cut\","
                + "\"pos\":[10.5,65.6,3.5],\"actor\":\"cam\",\"yaw\":45.0,\"pitch\":10.0}}", lastSent());

        // With a cue selected (the title on the text track), a new cue goes to its track.
        play("click 150 377", "click 200 305", "click 524 69");
        assertEquals("{\"op\":\"add_cue\",\"track\":\"text\",\"cue\":{\"at\":\"0:00\",\"do\":\"lightning\","
                + "\"pos\":[10.5,64,3.5]}}", lastSent());

        // With no camera actor in the show, a cut goes out with no actor.
        play(state("{\"doc\":{\"actors\":{\"rock\":{\"type\":\"block\"}},\"tracks\":{\"fx\":[]}}}"), "click 200 305", "click 60 69");
        assertEquals("{\"op\":\"add_cue\",\"track\":\"camera\",\"cue\":{\"at\":\"0:00\",\"do\":\"cut\","
                + "\"pos\":[10.5,65.6,3.5],\"yaw\":45.0,\"pitch\":10.0}}", lastSent());

        // Escape closes only the menu: its entries are gone but the editor screen stays.
        play("click 200 305", "key escape");
        assertFalse(labels().contains("Молния"));
        assertTrue(screen() instanceof EditorScreen);
    }
}
