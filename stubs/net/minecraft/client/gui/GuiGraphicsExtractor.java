// Stand-in for the game's GUI drawing, not its code: paints with java.awt into the frame's image.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);

    /** The texts drawn in the current frame, as given: what a screen or the HUD shows. */
    public static final List<String> TEXTS = new ArrayList<>();

    private final Graphics2D g;
    private final int width;
    private final Deque<Shape> clips = new ArrayDeque<>();

    public GuiGraphicsExtractor(BufferedImage image) {
        TEXTS.clear();
        this.g = image.createGraphics();
        this.width = image.getWidth();
        g.setFont(AWT_FONT);
    }

    public int guiWidth() {
        return width;
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    public void verticalLine(int x, int y0, int y1, int argb) {
        fill(x, y0, x + 1, y1, argb);
    }

    public void outline(int x, int y, int w, int h, int argb) {
        fill(x, y, x + w, y + 1, argb);
        fill(x, y + h - 1, x + w, y + h, argb);
        fill(x, y + 1, x + 1, y + h - 1, argb);
        fill(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    public void text(Font font, String text, int x, int y, int argb) {
        text(font, text, x, y, argb, true);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int argb) {
        text(font, text.text(), x, y, argb, true);
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        TEXTS.add(text);
        String shown = Font.visible(text);
        if (shadow) draw(shown, x + 1, y + 1, (argb & 0xFF000000) | (argb & 0xFCFCFC) >> 2);
        draw(shown, x, y, argb);
    }

    public void centeredText(Font font, String text, int centreX, int y, int argb) {
        text(font, text, centreX - font.width(text) / 2, y, argb);
    }

    private void draw(String text, int x, int y, int argb) {
        g.setColor(new Color(argb, true));
        for (int i = 0; i < text.length(); i++) {
            // Each character is drawn with the AWT monospaced font at a fixed 6 px step, with its
            // baseline at y + 8, rather than from the game's glyph textures.
            g.drawString(String.valueOf(text.charAt(i)), x + i * Font.CHAR_W, y + Font.LINE_H - 1);
        }
    }

    /** Clips drawing to the rectangle within the current clip, until disableScissor. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        clips.push(g.getClip() == null ? new Rectangle(0, 0, width, Integer.MAX_VALUE) : g.getClip());
        g.clipRect(x0, y0, x1 - x0, y1 - y0);
    }

    public void disableScissor() {
        g.setClip(clips.pop());
    }

    public void dispose() {
        g.dispose();
    }
}
