// Stand-in for the game's font, not its code: 6 px a character, 9 px a line; a §x code takes no room.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_W = 6;
    public static final int LINE_H = 9;

    /** The characters that are drawn: the text less its §x codes. */
    public static String visible(String text) {
        return text.replaceAll("§.?", "");
    }

    public int width(String text) {
        return CHAR_W * visible(text).length();
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** The longest start of the text that fits the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && width(text.substring(0, end + 1)) <= maxWidth) end++;
        return text.substring(0, end);
    }

    /** Word-wrapped lines no wider than the width (a longer word is cut). */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String line = "";
        for (String word : text.getString().split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (width(next) <= maxWidth) {
                line = next;
                continue;
            }
            if (!line.isEmpty()) lines.add(new FormattedCharSequence(line));
            while (width(word) > maxWidth) {
                String part = plainSubstrByWidth(word, maxWidth);
                lines.add(new FormattedCharSequence(part));
                word = word.substring(part.length());
            }
            line = word;
        }
        lines.add(new FormattedCharSequence(line));
        return lines;
    }
}
