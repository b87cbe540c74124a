// Stand-in for the game's screen base, not its code: widgets in order, focus, input dispatch and drawing.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public abstract class Screen {
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    /**
     * The title is dropped in this stub, unlike the game's Screen, which keeps it.
     */
    protected Screen(Component title) {
    }

    /** Called by the game when the screen is shown. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** The widgets in the order they were added. */
    public List<AbstractWidget> widgets() {
        return widgets;
    }

    protected void rebuildWidgets() {
        widgets.clear();
        focused = null;
        init();
    }

    public AbstractWidget getFocused() {
        return focused;
    }

    public void setFocused(AbstractWidget widget) {
        focused = widget;
    }

    public boolean keyPressed(KeyEvent event) {
        if (event.isEscape()) {
            onClose();
            return true;
        }
        if (focused == null) return false;
        // Returns true for any focused widget, unlike the game's Screen, which returns what the
        // focused widget reports.
        focused.keyPressed(event);
        return true;
    }

    /**
     * Fixed false here, while the game's Screen passes key releases, drags, button releases and
     * scrolls on to its widgets.
     */
    public boolean keyReleased(KeyEvent event) {
        return false;
    }

    public void charTyped(char c) {
        if (focused != null) focused.charTyped(c);
    }

    /** The click goes to the first visible widget under it, which takes the focus. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.isMouseOver(event.x(), event.y())) {
                setFocused(widget);
                widget.onClick(event.button());
                return true;
            }
        }
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        return false;
    }

    /** Draws the visible widgets, then the tooltip of the one under the mouse. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        AbstractWidget hovered = null;
        for (AbstractWidget widget : widgets) {
            if (!widget.visible) continue;
            widget.render(graphics, font);
            if (widget.isMouseOver(mouseX, mouseY)) hovered = widget;
        }
        Tooltip tooltip = hovered == null ? null : hovered.getTooltip();
        if (tooltip != null) {
            List<FormattedCharSequence> lines = font.split(tooltip.message(), 200);
            int w = lines.stream().mapToInt(font::width).max().orElse(0);
            int x = Math.min(mouseX + 12, width - w - 4);
            int y = Math.min(mouseY + 12, height - lines.size() * 10 - 4);
            graphics.fill(x - 3, y - 3, x + w + 3, y + lines.size() * 10 + 1, 0xF0100010);
            for (FormattedCharSequence line : lines) {
                graphics.text(font, line, x, y, 0xFFFFFFFF);
                y += 10;
            }
        }
    }

    /** Dims what lies behind the screen. */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0x80101010);
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void tick() {
    }

    public void removed() {
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }
}
