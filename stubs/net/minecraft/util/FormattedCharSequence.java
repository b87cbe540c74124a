// Stand-in for the game's formatted text line, not its code: a plain string.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
