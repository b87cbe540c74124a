// Stand-in for the game's key mappings, not its code: every mapping in one list, clicks counted per mapping.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final int key;
    private int clicks;
    private boolean down;

    public KeyMapping(String name, int key, Category category) {
        this.key = key;
        ALL.add(this);
    }

    /** A key pressed while no screen is open: a click for each mapping on that key. */
    public static void click(int key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) mapping.clicks++;
        }
    }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public Component getTranslatedKeyMessage() {
        for (Map.Entry<String, Integer> e : InputConstants.KEYS.entrySet()) {
            if (e.getValue() == key) return Component.literal(e.getKey().length() == 1 ? e.getKey().toUpperCase() : e.getKey());
        }
        return Component.literal("#" + key);
    }

    public boolean matches(KeyEvent event) {
        return event.key() == key;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean isDown() {
        return down;
    }

    public static void releaseAll() {
        for (KeyMapping mapping : ALL) mapping.down = false;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
