/*
 * Edits the show panel's title, stage and actors and checks the ops sent: set_meta, stage_here,
 * set_actor for a new and an edited actor, and remove_actor.
 */
package pro.pelradex.eventseditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ShowAndActorsTest extends GameTest {
    @Test
    void showPanelEditsMetaAndActors() {
        // The typed ! is appended to the title the field already shows.
        play(state("{}"), "click 700 36", "type !", "click 700 284", "click 760 284", "click 820 284");
        assertEquals(List.of("{\"op\":\"set_meta\",\"key\":\"title\",\"value\":\"Метеоритный дождь!\"}",
                "{\"op\":\"stage_here\"}",
                "{\"op\":\"set_actor\",\"name\":\"actor1\",\"actor\":{\"type\":\"block\",\"block\":\"minecraft:stone\"}}"), sent());
        // Adding an actor also selects it.
        assertEquals("actor1", EditorClient.selActor);

        // In the selected actor's form, the spots at 700 284 and 760 284 apply and remove; rock
        // keeps its scale 2 beside the edited block.
        play("click 800 262", "click 700 60", "type _x", "click 700 284", "click 760 284");
        assertEquals(List.of("{\"op\":\"set_actor\",\"name\":\"rock\",\"actor\":{\"type\":\"block\","
                        + "\"block\":\"minecraft:magma_block_x\",\"scale\":2}}", "{\"op\":\"remove_actor\",\"name\":\"rock\"}"),
                sent().subList(3, 5));
        // Leaving the actor form clears the selection and brings back the add-actor button.
        play("click 800 262", "click 820 284");
        assertNull(EditorClient.selActor);
        assertTrue(labels().contains("+ Актёр"));
    }
}
