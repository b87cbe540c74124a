// Stand-in for the game's key event, not its code: an SDL-style key code and the modifiers held with it.
package net.minecraft.client.input;

public record KeyEvent(int key, boolean hasControlDown, boolean hasShiftDown) {
    public boolean isConfirmation() {
        return key == 40;
    }

    public boolean isEscape() {
        return key == 41;
    }

    /** For a letter, its lower-case character code; -1 for other keys. */
    public int shortcutKey() {
        return key >= 4 && key <= 29 ? 'a' + key - 4 : -1;
    }
}
