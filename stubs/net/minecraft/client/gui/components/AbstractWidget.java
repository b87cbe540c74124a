// Stand-in for the game's widget base, not its code: a box on a screen that can be clicked, typed into and drawn.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/**
 * The position is fixed here, while the game's widgets can be moved through setX and setY.
 */
public abstract class AbstractWidget {
    public boolean visible = true;
    public boolean active = true;
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    protected Component message;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    /**
     * Only visibility counts here, while the game's widget also needs to be active before the
     * mouse is over it.
     */
    public boolean isMouseOver(double mx, double my) {
        return visible && mx >= x && mx < x + width && my >= y && my < y + height;
    }

    /** A click with mouse button 1 (left), 2 (middle) or 3 (right). */
    public void onClick(int button) {
    }

    public void keyPressed(KeyEvent event) {
    }

    public void charTyped(char c) {
    }

    public abstract void render(GuiGraphicsExtractor graphics, Font font);
}
