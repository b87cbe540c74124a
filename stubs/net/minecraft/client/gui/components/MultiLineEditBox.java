// Stand-in for the game's multi-line text box, not its code: typed characters append, Enter adds a line, Backspace removes the last.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class MultiLineEditBox extends AbstractWidget {
    private final Component placeholder;
    private String value = "";
    private int characterLimit = Integer.MAX_VALUE;
    private Consumer<String> listener = text -> { };

    private MultiLineEditBox(int x, int y, int w, int h, Component placeholder, Component message) {
        super(x, y, w, h, message);
        this.placeholder = placeholder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void setCharacterLimit(int limit) {
        characterLimit = limit;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text, boolean allowOverflow) {
        value = !allowOverflow && text.length() > characterLimit ? text.substring(0, characterLimit) : text;
        listener.accept(value);
    }

    public void setValueListener(Consumer<String> listener) {
        this.listener = listener;
    }

    @Override
    public void charTyped(char c) {
        if (value.length() < characterLimit) setValue(value + c, false);
    }

    @Override
    public void keyPressed(KeyEvent event) {
        if (event.isConfirmation()) charTyped('\n');
        if (event.key() == 42 && !value.isEmpty()) setValue(value.substring(0, value.length() - 1), false);
    }

    @Override
    public void render(GuiGraphicsExtractor g, Font font) {
        g.fill(x, y, x + width, y + height, 0xFF000000);
        g.outline(x, y, width, height, 0xFFA0A0A0);
        boolean empty = value.isEmpty();
        int ly = y + 3;
        // Only written line breaks split the text here, and each line is cut at the box width,
        // unlike the game's box, which wraps long lines onto the next.
        for (String line : (empty ? placeholder.getString() : value).split("\n", -1)) {
            if (ly + Font.LINE_H > y + height) break;
            g.text(font, font.plainSubstrByWidth(line, width - 6), x + 3, ly, empty ? 0xFF707070 : 0xFFE0E0E0);
            ly += Font.LINE_H;
        }
    }

    public static final class Builder {
        private int x, y;
        private Component placeholder = Component.literal("");

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        public Builder setPlaceholder(Component placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        /**
         * The font is dropped in this stub, unlike the game's builder, which hands it to the box.
         */
        public MultiLineEditBox build(Font font, int w, int h, Component message) {
            return new MultiLineEditBox(x, y, w, h, placeholder, message);
        }
    }
}
