package pro.pelradex.eventseditor;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The HUD while an edit session is live: the playhead and whether there are unsaved
 * changes, so you can see the play-cursor while you look at the world. Drawn only when
 * no screen is open.
 */
final class EditorHud {

    private EditorHud() {}

    static void extract(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // Drawn only over the bare world; open screens render their own view of the session.
        if (mc.gui.screen() != null) return;

        if (!EditorClient.editing()) {
            // No session open: nothing to report except a pending toast (e.g. "not allowed").
            if (EditorClient.toast != null && System.currentTimeMillis() < EditorClient.toastUntil) {
                int tw = mc.font.width(EditorClient.toast);
                // The background is padded 4 px on each side of the text and is translucent black
                // (alpha 0xA0).
                g.fill((g.guiWidth() - tw) / 2 - 4, 16, (g.guiWidth() + tw) / 2 + 4, 28, 0xA0000000);
                g.centeredText(mc.font, EditorClient.toast, g.guiWidth() / 2, 18, 0xFFFFFFFF);
            }
            return;
        }

        // The key name is read each frame, so the hint follows a rebinding at once.
        String key = PelradexEventsEditor.panelKey().getTranslatedKeyMessage().getString();
        String text = "Шоу " + EditorClient.show()
                + "  " + Time.format(EditorClient.tick) + " / " + Time.format(EditorClient.length())
                + (EditorClient.playing ? "  ▶" : "  ❚❚")
                + (EditorClient.flag("dirty") ? "  §e не сохранено§r" : "")
                + "   §7" + key + " — панель";
        int w = mc.font.width(text);
        int x = (g.guiWidth() - w) / 2;
        g.fill(x - 4, 2, x + w + 4, 14, 0xA0000000);
        g.text(mc.font, text, x, 4, 0xFFFFFFFF);

        if (EditorClient.toast != null && System.currentTimeMillis() < EditorClient.toastUntil) {
            int tw = mc.font.width(EditorClient.toast);
            g.fill((g.guiWidth() - tw) / 2 - 4, 16, (g.guiWidth() + tw) / 2 + 4, 28, 0xA0000000);
            g.centeredText(mc.font, EditorClient.toast, g.guiWidth() / 2, 18, 0xFFFFFFFF);
        }
    }
}
