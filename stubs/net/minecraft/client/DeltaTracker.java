// Stand-in for the game's frame timing, not its code: the HUD gets one each frame and the mod reads nothing from it.
package net.minecraft.client;

public final class DeltaTracker {
}
