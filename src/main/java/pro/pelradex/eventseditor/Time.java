package pro.pelradex.eventseditor;

import java.util.Locale;

/**
 * Authored time may be written in seconds, minutes, minutes:seconds,
 * milliseconds or raw ticks; everything is converted to ticks at 20 per second.
 */
public final class Time {

    public static final int TICKS_PER_SECOND = 20;

    private Time() {
    }

    /** `1:30`, `90s`, `5.5s`, `2m`, `100t`, `250ms` or a bare number of seconds. */
    public static int parse(String text) {
        String s = text.trim().toLowerCase(Locale.ROOT);
        try {
            int ticks;
            // ms must be tested before s and m, since "250ms" ends with both; 250ms / 50 = 5
            // ticks.
            if (s.endsWith("ms")) {
                ticks = (int) Math.round(Double.parseDouble(s.substring(0, s.length() - 2)) / (1000.0 / TICKS_PER_SECOND));
            } else if (s.endsWith("t")) {
                ticks = Integer.parseInt(s.substring(0, s.length() - 1));
            } else if (s.endsWith("s")) {
                ticks = (int) Math.round(Double.parseDouble(s.substring(0, s.length() - 1)) * TICKS_PER_SECOND);
            } else if (s.endsWith("m")) {
                ticks = (int) Math.round(Double.parseDouble(s.substring(0, s.length() - 1)) * 60.0 * TICKS_PER_SECOND);
            } else if (s.contains(":")) {
                String[] parts = s.split(":");
                double seconds = 0;
                for (String part : parts) {
                    seconds = seconds * 60.0 + Double.parseDouble(part);
                }
                ticks = (int) Math.round(seconds * TICKS_PER_SECOND);
            } else {
                ticks = (int) Math.round(Double.parseDouble(s) * TICKS_PER_SECOND);
            }
            // Checked after rounding, so a value that rounds to 0 is accepted.
            if (ticks < 0) {
                throw new IllegalArgumentException("время не может быть отрицательным: " + text);
            }
            return ticks;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("не понимаю время \"" + text + "\"");
        }
    }

    /** `3:05.5`: the tenths of a second are shown only when they are not zero. */
    public static String format(int ticks) {
        // Two ticks per tenth: 1810 ticks is 905 tenths, shown as "1:30.5"; 5 ticks rounds to 3
        // tenths, "0:00.3".
        int tenths = Math.round(ticks / (float) (TICKS_PER_SECOND / 10));
        int seconds = tenths / 10;
        String out = seconds / 60 + ":" + String.format(Locale.ROOT, "%02d", seconds % 60);
        return tenths % 10 == 0 ? out : out + "." + tenths % 10;
    }
}
