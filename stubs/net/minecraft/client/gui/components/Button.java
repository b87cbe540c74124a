// Stand-in for the game's button, not its code: runs its action on a left click while active.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private final OnPress onPress;

    private Button(int x, int y, int w, int h, Component message, OnPress onPress) {
        super(x, y, w, h, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    public void onClick(int button) {
        if (active && button == 1) onPress.onPress(this);
    }

    @Override
    public void render(GuiGraphicsExtractor g, Font font) {
        // A flat grey box with a black outline, not the game's button sprites.
        g.fill(x, y, x + width, y + height, active ? 0xFF6F6F6F : 0xFF3A3A3A);
        g.outline(x, y, width, height, 0xFF000000);
        g.centeredText(font, font.plainSubstrByWidth(message.getString(), width - 4), x + width / 2,
                y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFF8A8A8A);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        /**
         * The bounds stay 0 unless bounds is called, where the game's builder starts at 150 by 20.
         */
        private int x, y, w, h;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            return this;
        }

        public Button build() {
            return new Button(x, y, w, h, message, onPress);
        }
    }
}
