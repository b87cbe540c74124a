// Stand-in for the game's one-line text field, not its code: typed characters append, Backspace removes the last.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Component hint = Component.literal("");
    private Consumer<String> responder = text -> { };

    /**
     * The font is dropped here, unlike the game's EditBox, which keeps it.
     */
    public EditBox(Font font, int x, int y, int w, int h, Component message) {
        super(x, y, w, h, message);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public String getValue() {
        return value;
    }

    /** Each change, this one included, calls the responder. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        responder.accept(value);
    }

    /**
     * Does nothing in this stub; the game's EditBox moves its cursor to the start.
     */
    public void moveCursorToStart(boolean select) {
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    @Override
    public void charTyped(char c) {
        if (value.length() < maxLength) setValue(value + c);
    }

    @Override
    public void keyPressed(KeyEvent event) {
        if (event.key() == 42 && !value.isEmpty()) setValue(value.substring(0, value.length() - 1));
    }

    @Override
    public void render(GuiGraphicsExtractor g, Font font) {
        g.fill(x, y, x + width, y + height, 0xFF000000);
        g.outline(x, y, width, height, 0xFFA0A0A0);
        boolean empty = value.isEmpty();
        g.text(font, font.plainSubstrByWidth(empty ? hint.getString() : value, width - 6), x + 3, y + (height - 8) / 2,
                empty ? 0xFF707070 : 0xFFE0E0E0);
    }
}
