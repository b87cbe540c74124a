/*
 * Checks the time and schema helpers directly, with no game running: times in ticks, cue fields,
 * durations and defaults, form text per field kind, and logic node ports and fields.
 */
package pro.pelradex.eventseditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Does not extend GameTest, so no game is started for these checks.
 */
class RulesTest {
    static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    static List<String> names(List<CueSchema.Field> fields) {
        return fields.stream().map(CueSchema.Field::name).toList();
    }

    /**
     * Every field here is named f, so parse errors start with f: .
     */
    static CueSchema.Field field(CueSchema.Kind kind) {
        return new CueSchema.Field("f", kind, "");
    }

    static JsonElement text(CueSchema.Kind kind, String text) {
        return CueSchema.fromText(field(kind), text);
    }

    @Test
    void publicCallsAnswer() {
        // 1:30 is 90 seconds, or 1800 ticks at 20 a second; 1810 ticks adds half a second.
        assertEquals(1800, Time.parse("1:30"));
        assertEquals("1:30.5", Time.format(1810));
        assertEquals(List.of("Камера", "Актёры", "Мир", "Звук", "Эффекты", "Текст"), List.copyOf(CueSchema.groups().keySet()));
        assertEquals(23, CueSchema.types().size());
        // The chat type's fields follow at, then any other key of the cue, here x; do itself is
        // not listed.
        assertEquals(List.of("at", "text", "x"), names(CueSchema.fields(json("{\"do\":\"chat\",\"x\":1}"))));
        assertEquals(List.of("type", "item", "scale", "bright", "viewRange"), names(CueSchema.actorFields(json("{\"type\":\"item\"}"))));
        // 9s of over plus 2s of fall gives 180 + 40 = 220 ticks.
        assertEquals(220, CueSchema.duration(json("{\"do\":\"meteors\",\"over\":\"9s\",\"fall\":\"2s\"}")));
        assertEquals(200, CueSchema.at(json("{\"at\":\"0:10\"}")));
        // A bare number counts as seconds, so 1.5 gives 30 ticks.
        assertEquals(30, CueSchema.time(new JsonPrimitive(1.5)));
        assertEquals("[1, 2]", CueSchema.toText(JsonParser.parseString("[1,2]")));
        assertEquals(JsonParser.parseString("[1,2,3]"), text(CueSchema.Kind.VEC, "1 2 3"));
        assertEquals(json("{\"at\":\"0:02\",\"do\":\"lightning\",\"pos\":[1,2,3]}"),
                CueSchema.newCue("lightning", 40, new double[]{1, 2, 3}, null));
        assertEquals(0xFFFF8A3D, CueSchema.color("meteors"));
        assertTrue(CueSchema.description("meteors").startsWith("Метеоритный дождь"));

        assertEquals(List.of(LogicSchema.EVENTS, LogicSchema.FLOW, LogicSchema.ACTIONS), List.copyOf(LogicSchema.groups().keySet()));
        assertEquals(List.of("yes", "no"), LogicSchema.outputs(json("{\"type\":\"chance\"}")));
        assertFalse(LogicSchema.hasInput(json("{\"type\":\"on_start\"}")));
        assertEquals(List.of("time"), names(LogicSchema.fields(json("{\"type\":\"wait\"}"))));
        // percent 50 is the chance node's default; x and y come from the last two arguments.
        assertEquals(json("{\"type\":\"chance\",\"x\":4,\"y\":8,\"percent\":50}"), LogicSchema.newNode("chance", new double[3], 4, 8));
        assertEquals(0xFF8A5CD0, LogicSchema.color("lua"));
        assertEquals("Ждать", LogicSchema.label(json("{\"type\":\"wait\"}")));
    }

    @Test
    void timeReadsEveryUnitAndRefusesTheRest() {
        // 250 ms is 5 ticks, 100t is already ticks, 5.5S is seconds in either case, 2m is 2400
        // ticks, and a trimmed bare 3 is 3 seconds.
        assertEquals(List.of(5, 100, 110, 2400, 60), List.of(Time.parse("250ms"), Time.parse("100t"), Time.parse("5.5S"),
                Time.parse("2m"), Time.parse(" 3 ")));
        assertTrue(assertThrows(IllegalArgumentException.class, () -> Time.parse("abc")).getMessage().contains("не понимаю"));
        assertTrue(assertThrows(IllegalArgumentException.class, () -> Time.parse("-1s")).getMessage().contains("отрицательным"));
        // Whole seconds drop the fraction, so 1800 ticks is 1:30 rather than 1:30.0.
        assertEquals("1:30", Time.format(1800));
    }

    @Test
    void durationsFallBackToEachTypesStandingLength() {
        Map<String, Integer> standing = Map.of("shockwave", 30, "path", 100, "rift", 400, "shake", 20,
                "rockets", 461, "meteors", 632, "title", 90, "explosion", 0);
        // A cue with no over gets its type's fixed length, and the type name is the failure
        // message.
        standing.forEach((type, ticks) -> assertEquals(ticks, CueSchema.duration(json("{\"do\":\"" + type + "\"}")), type));
        assertEquals(60, CueSchema.duration(json("{\"do\":\"move\",\"over\":\"3s\"}")));
        // An over that does not parse counts as 0 rather than an error.
        assertEquals(0, CueSchema.duration(json("{\"do\":\"move\",\"over\":\"soon\"}")));
    }

    @Test
    void formTextParsesPerKindAndNamesTheBadField() {
        // A bare number in a time field stays a number of seconds, while a clock time stays a
        // string.
        assertEquals(new JsonPrimitive(3.0), text(CueSchema.Kind.TIME, "3"));
        assertEquals(new JsonPrimitive("0:12"), text(CueSchema.Kind.TIME, "0:12"));
        // A decimal comma is read as a point.
        assertEquals(new JsonPrimitive(0.5), text(CueSchema.Kind.NUMBER, "0,5"));
        assertEquals(new JsonPrimitive(" a "), text(CueSchema.Kind.TEXT, " a "));
        assertEquals(new JsonPrimitive(true), text(CueSchema.Kind.BOOL, "Да"));
        assertEquals(json("{\"a\":1}"), text(CueSchema.Kind.JSON, "{\"a\": 1}"));
        // Blank JSON text gives null.
        assertNull(text(CueSchema.Kind.JSON, "  "));
        for (CueSchema.Kind kind : List.of(CueSchema.Kind.TIME, CueSchema.Kind.NUMBER, CueSchema.Kind.VEC, CueSchema.Kind.BOOL)) {
            // Two words fail for each of these kinds, and the message begins with the field name.
            assertTrue(assertThrows(IllegalArgumentException.class, () -> text(kind, "1 2")).getMessage().startsWith("f: "), kind.name());
        }
        // What a field shows reads back as the same value, colons inside strings included.
        JsonElement shape = JsonParser.parseString("{\"palette\":[\"minecraft:stone\"],\"radius\":3}");
        // The test uses a colon inside a string value to check that text shown by a JSON field
        // reads back as the same value.
        assertEquals(shape, text(CueSchema.Kind.JSON, CueSchema.toText(shape)));
    }

    @Test
    void newCueFillsPlaceholders() {
        assertEquals(json("{\"at\":\"0:01.5\",\"do\":\"spawn\",\"actor\":\"rock\",\"pos\":[1.25,64,-3]}"),
                CueSchema.newCue("spawn", 30, new double[]{1.25, 64, -3}, "rock"));
        // A null actor gives an empty actor string on a remove cue.
        assertEquals("", CueSchema.newCue("remove", 0, new double[3], null).get("actor").getAsString());
    }

    @Test
    void logicPortsAndFields() {
        // 12 outputs are cut to 8, and 0 is raised to 2.
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "7", "8"), LogicSchema.outputs(json("{\"type\":\"random\",\"outputs\":12}")));
        assertEquals(List.of("1", "2"), LogicSchema.outputs(json("{\"type\":\"random\",\"outputs\":0}")));
        assertEquals(List.of("a", "b"), LogicSchema.outputs(json("{\"type\":\"lua\",\"outputs\":[\"a\",\"b\"]}")));
        // An empty output list falls back to the single out port.
        assertEquals(List.of("out"), LogicSchema.outputs(json("{\"type\":\"lua\",\"outputs\":[]}")));
        // Unknown types still have an input.
        assertTrue(LogicSchema.hasInput(json("{\"type\":\"unknown\"}")));
        // x and y are left out, and keys other than do and pos follow them.
        assertEquals(List.of("do", "pos", "extra"), names(LogicSchema.fields(
                json("{\"type\":\"cue\",\"x\":1,\"y\":2,\"do\":\"lightning\",\"pos\":[0,0,0],\"extra\":5}"))));
    }
}
