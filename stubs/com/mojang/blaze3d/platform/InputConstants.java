// Stand-in for the game's input constants, not its code: SDL-style key codes and the modifiers of the current input.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class InputConstants {
    /** Key names the launcher takes, by code. */
    public static final Map<String, Integer> KEYS = new LinkedHashMap<>();
    /** Keys held during the current input: the launcher sets the modifiers here. */
    public static final Set<Integer> HELD = new HashSet<>();

    static {
        for (char c = 'a'; c <= 'z'; c++) KEYS.put(String.valueOf(c), 4 + c - 'a');
        for (int d = 1; d <= 9; d++) KEYS.put(String.valueOf(d), 29 + d);
        KEYS.put("0", 39);
        String[] names = {"enter", "escape", "backspace", "tab", "space"};
        for (int i = 0; i < names.length; i++) KEYS.put(names[i], 40 + i);
        KEYS.put("right", 79);
        KEYS.put("left", 80);
        KEYS.put("down", 81);
        KEYS.put("up", 82);
        KEYS.put("home", 74);
        KEYS.put("delete", 76);
    }

    private InputConstants() {
    }

    public static boolean isKeyDown(int key) {
        return HELD.contains(key);
    }
}
