// Stand-in for the Fabric API's HUD registry, not its code: the host draws these over the world each frame.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    /** The elements in drawing order. */
    public static final List<HudElement> ELEMENTS = new ArrayList<>();

    private HudElementRegistry() {
    }

    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.add(element);
    }

    public interface HudElement {
        void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker delta);
    }
}
