// Stand-in for the game's options, not its code: the movement keys and the mouse sensitivity.
package net.minecraft.client;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public class Options {
    private static final KeyMapping.Category MOVEMENT =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("minecraft", "movement"));

    public final KeyMapping keyUp = new KeyMapping("key.forward", 26, MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", 22, MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", 4, MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", 7, MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", 44, MOVEMENT);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 225, MOVEMENT);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", 224, MOVEMENT);

    public Supplier<Double> sensitivity() {
        // Always 0.5, whatever the player has set.
        return () -> 0.5;
    }
}
