/*
 * Keeps a fixed catalogue of show cue types and actor kinds, and holds the conversions the editor
 * needs around them. The static initializer fills TYPES and ACTORS once, in registration order.
 * Other code reads them to build palette groups, list the form fields for a cue or actor, and
 * create new cues from default JSON with the current position filled in. It also converts each
 * form value between text and JSON. The timing helpers turn "at", "over" and similar values into
 * ticks, which give a cue's start and its bar length on the timeline. GSON, TYPES, ACTORS and the
 * shared fields are declared above the static block because static initializers run in textual
 * order and the block uses them.
 */
package pro.pelradex.eventseditor;

import com.google.gson.FormattingStyle;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Всё знание о полях команд в одном месте: по нему строятся формы
 * редактора и считаются длительности на таймлайне.
 */
public final class CueSchema {

    /** Какой редактор рисовать для поля. */
    public enum Kind { TIME, NUMBER, VEC, TEXT, BOOL, JSON }

    /**
     * The name is the JSON key in the cue, the kind selects the form widget and fromText parsing,
     * and the hint is the helper text shown with the field.
     */
    public record Field(String name, Kind kind, String hint) {}

    /**
     * The track is the group key that groups() maps through GROUP_TITLES, and the color is an ARGB
     * int. The defaults value is JSON text whose "$here" and "$actor" placeholders newCue fills
     * in.
     */
    public record Type(String name, String label, String track, int color, List<Field> fields, String defaults) {}

    /**
     * Used only by toText, so arrays and objects appear on one line with a space after each comma
     * and colon.
     */
    private static final Gson GSON = new GsonBuilder()
            .setFormattingStyle(FormattingStyle.COMPACT.withSpaceAfterSeparators(true)).create();

    /**
     * Insertion-ordered, so the order of type(...) calls in the static block is the order of
     * types() and of the groups.
     */
    private static final Map<String, Type> TYPES = new LinkedHashMap<>();
    /**
     * Maps an actor kind to the fields specific to it; the "type" field itself is added by
     * actorFields.
     */
    private static final Map<String, List<Field>> ACTORS = new LinkedHashMap<>();

    // Общие поля, которые повторяются везде.
    private static Field f(String name, Kind kind, String hint) { return new Field(name, kind, hint); }

    /**
     * type() puts this first in every registered type, and fields() uses it alone for a cue whose
     * "do" is unknown.
     */
    private static final Field AT = f("at", Kind.TIME, "когда: 0:12, 3s");
    private static final Field OVER = f("over", Kind.TIME, "сколько длится");
    private static final Field EASE = f("ease", Kind.TEXT, "linear, inQuad, outBack, inOutSine...");
    private static final Field ACTOR = f("actor", Kind.TEXT, "имя актёра");

    static {
        // ── Камера ────────────────────────────────────────────────────────
        type("cinematic", "Кино-камера", "camera", 0xFF4FA3FF,
                "{\"on\": true}",
                f("on", Kind.BOOL, "true: смотреть через камеру, false: отпустить"),
                f("actor", Kind.TEXT, "камера (cam)"));

        // The quoted "$here" becomes a coordinate array, while "$actor" is replaced inside its
        // quotes, so the actor stays a JSON string.
        type("cut", "Склейка", "camera", 0xFF4FA3FF,
                "{\"pos\": \"$here\", \"look\": [0, 1, 0], \"actor\": \"$actor\"}",
                f("pos", Kind.VEC, "где камера"),
                f("look", Kind.VEC, "куда смотрит"),
                f("yaw", Kind.NUMBER, "или поворот"),
                f("pitch", Kind.NUMBER, "и наклон"),
                f("actor", Kind.TEXT, "камера (cam)"));

        // duration falls back to 100 ticks for a path cue that has no "over", although this
        // default JSON sets one.
        type("path", "Пролёт", "camera", 0xFF4FA3FF,
                "{\"orbit\": {\"center\": [0, 0, 0], \"radius\": 20, \"height\": 10, \"from\": 0, \"to\": 180}, \"over\": \"8s\", \"actor\": \"$actor\"}",
                OVER, EASE,
                f("orbit", Kind.JSON, "{center, radius, height, from, to}"),
                f("points", Kind.JSON, "[{pos, yaw, pitch}, ...]"),
                f("path", Kind.TEXT, "записанный путь (/show cam)"),
                f("look", Kind.VEC, "всё время смотреть сюда"),
                f("actor", Kind.TEXT, "камера (cam)"));

        // With no "over", duration gives a shake 20 ticks.
        type("shake", "Тряска", "camera", 0xFF4FA3FF,
                "{\"strength\": 0.5, \"over\": \"1s\"}",
                f("strength", Kind.NUMBER, "сила, 0.2-2"), OVER);

        // ── Актёры ────────────────────────────────────────────────────────
        type("spawn", "Появление", "actors", 0xFF6BD36B,
                "{\"actor\": \"$actor\", \"pos\": \"$here\"}",
                ACTOR, f("pos", Kind.VEC, "где"), f("yaw", Kind.NUMBER, "поворот"),
                f("scale", Kind.JSON, "размер: 2 или [x, y, z]"));

        type("move", "Движение", "actors", 0xFF6BD36B,
                "{\"actor\": \"$actor\", \"to\": \"$here\", \"over\": \"3s\"}",
                ACTOR, f("to", Kind.VEC, "куда"), OVER, EASE,
                f("yaw", Kind.NUMBER, "повернуть к"));

        type("transform", "Поворот/размер", "actors", 0xFF6BD36B,
                "{\"actor\": \"$actor\", \"rotate\": [0, 90, 0], \"over\": \"2s\"}",
                ACTOR, f("rotate", Kind.VEC, "[x, y, z] в градусах"),
                f("scale", Kind.JSON, "2 или [x, y, z]"), OVER, EASE);

        type("remove", "Убрать", "actors", 0xFF6BD36B,
                "{\"actor\": \"$actor\"}", ACTOR);

        // ── Мир ────────────────────────────────────────────────────────────
        type("time", "Время суток", "world", 0xFFB98CFF,
                "{\"to\": 18000, \"over\": \"5s\"}",
                f("to", Kind.NUMBER, "0-24000: 6000 полдень, 18000 полночь"), OVER, EASE,
                f("backward", Kind.BOOL, "назад"));

        type("weather", "Погода", "world", 0xFFB98CFF,
                "{\"to\": \"thunder\", \"over\": \"5s\"}",
                f("to", Kind.TEXT, "clear, rain, thunder"), OVER);

        type("blocks", "Блоки", "world", 0xFFB98CFF,
                "{\"mode\": \"ghost\", \"pos\": \"$here\", \"shape\": {\"type\": \"sphere\", \"radius\": 3, \"palette\": [\"minecraft:stone\"]}}",
                f("mode", Kind.TEXT, "ghost, temporary, permanent"),
                f("pos", Kind.VEC, "где"),
                f("shape", Kind.JSON, "{type: sphere/box/disc/bowl, radius, palette}"),
                f("set", Kind.TEXT, "снятая постройка (/show capture)"));

        type("clear_blocks", "Убрать блоки", "world", 0xFFB98CFF,
                "{\"mode\": \"all\"}",
                f("mode", Kind.TEXT, "ghost, temporary, all"));

        // ── Звук ───────────────────────────────────────────────────────────
        type("sound", "Звук", "audio", 0xFFFF8A3D,
                "{\"id\": \"minecraft:entity.generic.explode\"}",
                f("id", Kind.TEXT, "minecraft:..."),
                f("volume", Kind.NUMBER, "громкость"),
                f("pitch", Kind.NUMBER, "высота, 0.5-2"),
                f("pos", Kind.VEC, "откуда (без места: у каждого)"),
                f("actor", Kind.TEXT, "от актёра"),
                f("source", Kind.TEXT, "master, music..."));

        // ── Эффекты ────────────────────────────────────────────────────────
        type("particles", "Частицы", "fx", 0xFFFF8A3D,
                "{\"id\": \"minecraft:flame\", \"pos\": \"$here\", \"count\": 20, \"over\": \"2s\"}",
                f("id", Kind.TEXT, "minecraft:flame, end_rod..."),
                f("pos", Kind.VEC, "где"), f("actor", Kind.TEXT, "у актёра"),
                f("count", Kind.NUMBER, "сколько за тик"),
                f("spread", Kind.JSON, "разброс: 1 или [x, y, z]"),
                f("speed", Kind.NUMBER, "скорость"), OVER);

        type("lightning", "Молния", "fx", 0xFFFF8A3D,
                "{\"pos\": \"$here\"}", f("pos", Kind.VEC, "куда"));

        type("explosion", "Взрыв", "fx", 0xFFFF8A3D,
                "{\"pos\": \"$here\"}",
                f("pos", Kind.VEC, "где"),
                f("sound", Kind.BOOL, "со звуком"));

        // duration adds the "fall" time to "over", because the last meteor is still falling after
        // the spawning window ends: with neither key the result is 600 + 32 = 632 ticks.
        type("meteors", "Метеоритный дождь", "fx", 0xFFFF8A3D,
                "{\"over\": \"30s\", \"count\": 20, \"spots\": \"all\", \"aroundPlayers\": true, \"radius\": 30}",
                OVER, f("count", Kind.NUMBER, "сколько на каждое место"),
                f("spots", Kind.JSON, "\"all\" или [\"имя\", ...] (/show spot)"),
                f("aroundPlayers", Kind.BOOL, "ещё и вокруг каждого игрока"),
                f("radius", Kind.NUMBER, "разброс вокруг места"),
                f("size", Kind.JSON, "размер: 1 или [от, до]"),
                f("block", Kind.TEXT, "minecraft:magma_block"),
                f("fall", Kind.TIME, "сколько летит один (до 2.9s)"),
                f("height", Kind.NUMBER, "откуда падают"),
                f("craters", Kind.BOOL, "кратеры"));

        // duration gives a rift 400 ticks when "over" is missing.
        type("rift", "Разлом", "fx", 0xFFFF8A3D,
                "{\"name\": \"rift\", \"pos\": \"$here\", \"length\": 30, \"width\": 3, \"over\": \"20s\"}",
                f("name", Kind.TEXT, "имя: по нему летают ракеты"),
                f("pos", Kind.VEC, "середина разлома"),
                OVER,
                f("length", Kind.NUMBER, "длина, блоков"),
                f("width", Kind.NUMBER, "ширина"),
                f("yaw", Kind.NUMBER, "направление, градусы"),
                f("tilt", Kind.NUMBER, "наклон, градусы"),
                f("open", Kind.TIME, "раскрывается за"),
                f("close", Kind.TIME, "закрывается за"),
                f("glow", Kind.TEXT, "цвет свечения RGB, c040ff"),
                f("core", Kind.TEXT, "блок середины"),
                f("edge", Kind.TEXT, "блок края"),
                f("sound", Kind.BOOL, "со звуком"));

        // duration adds one "flight" and one extra tick to "over" so the last rocket's flight fits
        // in the bar: with neither key the result is 400 + 60 + 1 = 461.
        type("rockets", "Ракеты между разломами", "fx", 0xFFFF8A3D,
                "{\"between\": [\"a\", \"b\"], \"over\": \"20s\", \"count\": 30, \"flight\": \"3s\"}",
                f("between", Kind.JSON, "[\"разлом\", ...] или [[x, y, z], ...]"),
                OVER, f("count", Kind.NUMBER, "сколько всего"),
                f("flight", Kind.TIME, "сколько летит одна"),
                f("arc", Kind.NUMBER, "высота дуги"),
                f("size", Kind.NUMBER, "размер"),
                f("body", Kind.TEXT, "блок корпуса"),
                f("nose", Kind.TEXT, "блок носа и крыльев"),
                f("flame", Kind.TEXT, "блок сопла"),
                f("sound", Kind.BOOL, "со звуком"));

        // duration gives a shockwave 30 ticks when "over" is missing.
        type("shockwave", "Ударная волна", "fx", 0xFFFF8A3D,
                "{\"pos\": \"$here\", \"radius\": 30, \"over\": \"1.5s\"}",
                f("pos", Kind.VEC, "центр"),
                f("radius", Kind.NUMBER, "до какого радиуса"),
                OVER, EASE,
                f("id", Kind.TEXT, "частицы: minecraft:cloud, flame..."),
                f("ground", Kind.BOOL, "по рельефу"));

        // ── Текст ──────────────────────────────────────────────────────────
        type("title", "Титры", "text", 0xFFF2D04B,
                "{\"text\": \"&6Заголовок\", \"sub\": \"&7подзаголовок\"}",
                f("text", Kind.TEXT, "&-коды цвета"), f("sub", Kind.TEXT, "подзаголовок"),
                f("fadeIn", Kind.TIME, "появление"), f("stay", Kind.TIME, "держится"),
                f("fadeOut", Kind.TIME, "исчезает"));

        type("actionbar", "Над хотбаром", "text", 0xFFF2D04B,
                "{\"text\": \"&7...\"}", f("text", Kind.TEXT, "&-коды цвета"));

        type("chat", "В чат", "text", 0xFFF2D04B,
                "{\"text\": \"&7...\"}", f("text", Kind.TEXT, "&-коды цвета"));

        // ── Виды актёров ──────────────────────────────────────────────────
        List<Field> common = List.of(
                f("scale", Kind.JSON, "2 или [x, y, z]"),
                f("bright", Kind.BOOL, "светится в темноте"),
                f("viewRange", Kind.NUMBER, "видно издалека: 1 = 64 блока"));

        // A camera actor has no kind-specific fields, so its form shows only "type" plus any keys
        // already in the object.
        ACTORS.put("camera", List.of());
        // concat places the kind-specific fields before the shared scale, bright and viewRange
        // fields.
        ACTORS.put("block", concat(List.of(
                f("block", Kind.TEXT, "minecraft:stone или с [свойствами]")), common));
        ACTORS.put("item", concat(List.of(f("item", Kind.TEXT, "minecraft:diamond")), common));
        ACTORS.put("text", concat(List.of(
                f("text", Kind.TEXT, "&-коды цвета"),
                f("lineWidth", Kind.NUMBER, "ширина строки"),
                f("background", Kind.TEXT, "фон ARGB, 40000000")), common));
        ACTORS.put("model", concat(List.of(
                f("blocks", Kind.TEXT, "снятая постройка (/show capture)"),
                f("pivot", Kind.VEC, "ось вращения")), common));
    }

    /**
     * Puts AT in front of the given fields and stores an immutable copy. Registering a name again
     * replaces its entry but keeps its first position in the map.
     */
    private static void type(String name, String label, String track, int color, String defaults, Field... fields) {
        List<Field> all = new ArrayList<>();
        all.add(AT);
        all.addAll(List.of(fields));
        TYPES.put(name, new Type(name, label, track, color, List.copyOf(all), defaults));
    }

    /**
     * Returns a new list, leaving both inputs untouched, so the immutable List.of arguments can be
     * joined.
     */
    private static List<Field> concat(List<Field> a, List<Field> b) {
        List<Field> out = new ArrayList<>(a);
        out.addAll(b);
        return out;
    }

    /**
     * Only static members; no instances.
     */
    private CueSchema() {
    }

    // ── Русские названия и описания ───────────────────────────────────

    private static final Map<String, String> GROUP_TITLES = Map.of(
            "camera", "Камера",
            "actors", "Актёры",
            "world", "Мир",
            "audio", "Звук",
            "fx", "Эффекты",
            "text", "Текст");

    /** Что получится на экране: для подсказок в палитре команд. */
    private static final Map<String, String> DESCRIPTIONS = Map.ofEntries(
            Map.entry("cinematic", "Включает кино-режим: зрители смотрят через камеру шоу, HUD скрыт. on: false — вернуть обычный вид."),
            Map.entry("cut", "Мгновенно ставит камеру туда, где вы стоите, и направляет на точку look."),
            Map.entry("path", "Камера плавно летит: по кругу вокруг центра (orbit) или по точкам."),
            Map.entry("shake", "Трясёт камеру зрителей, например при взрыве."),
            Map.entry("spawn", "Показывает актёра (блок, предмет, текст, постройку) там, где вы стоите. Актёра сначала создайте справа."),
            Map.entry("move", "Плавно переносит актёра туда, где вы стоите."),
            Map.entry("transform", "Плавно поворачивает или меняет размер актёра."),
            Map.entry("remove", "Убирает актёра со сцены."),
            Map.entry("time", "Меняет время суток у зрителей (18000 — полночь)."),
            Map.entry("weather", "Меняет погоду у зрителей: clear, rain, thunder."),
            Map.entry("blocks", "Ставит блоки: призрачные (видны только зрителям) или временные."),
            Map.entry("clear_blocks", "Убирает поставленные шоу блоки."),
            Map.entry("sound", "Проигрывает звук."),
            Map.entry("particles", "Пускает частицы там, где вы стоите."),
            Map.entry("lightning", "Бьёт молнией (без урона)."),
            Map.entry("explosion", "Взрыв без разрушений и урона."),
            Map.entry("meteors", "Метеоритный дождь: падают огненные шары на точки, отмеченные /show spot add."),
            Map.entry("rift", "Разлом в небе: раскрывается, искрит и закрывается в конце. Мир не меняется."),
            Map.entry("rockets", "Ракеты вылетают из одного открытого разлома и улетают в другой."),
            Map.entry("shockwave", "Кольцо частиц разбегается от точки по земле."),
            Map.entry("title", "Большой заголовок по центру экрана."),
            Map.entry("actionbar", "Строка над хотбаром."),
            Map.entry("chat", "Сообщение в чат зрителям."));

    /** Описание команды для подсказки; для неизвестной команды — её имя. */
    public static String description(String type) {
        // An unknown type name doubles as its own description, so the palette always has some
        // text.
        return DESCRIPTIONS.getOrDefault(type, type);
    }

    /**
     * Groups types under their Russian track title, or under the raw track name if it has none.
     * Group order follows the first type seen in each track. A new map is built on every call.
     */
    public static Map<String, List<Type>> groups() {
        Map<String, List<Type>> out = new LinkedHashMap<>();
        for (Type t : TYPES.values()) {
            out.computeIfAbsent(GROUP_TITLES.getOrDefault(t.track(), t.track()), k -> new ArrayList<>()).add(t);
        }
        return out;
    }

    public static Map<String, Type> types() {
        return TYPES;
    }

    /**
     * Returns null for a name that was never registered.
     */
    public static Type type(String name) {
        return TYPES.get(name);
    }

    /**
     * A copy, in registration order, so callers cannot change ACTORS through it.
     */
    public static List<String> actorTypes() {
        return List.copyOf(ACTORS.keySet());
    }

    /**
     * Unregistered or missing types get an opaque grey.
     */
    public static int color(String type) {
        Type t = TYPES.get(type);
        return t != null ? t.color() : 0xFF9A9A9A;
    }

    /** Поля команды: сначала знакомые, потом то, чего нет в схеме. */
    public static List<Field> fields(JsonObject cue) {
        // A missing or non-primitive "do" reads as "", which matches no type and leaves just the
        // "at" field.
        Type t = TYPES.get(str(cue, "do", ""));
        // Copied into an ArrayList because addExtra appends to it and the stored list is
        // immutable.
        List<Field> out = new ArrayList<>(t != null ? t.fields() : List.of(AT));
        // "do" is skipped because it selects the type and is not edited as a field. For example,
        // {"do":"shake","at":"1s","foo":2} gives at, strength, over, foo.
        addExtra(cue, out, "do");
        return out;
    }

    public static List<Field> actorFields(JsonObject actor) {
        List<Field> out = new ArrayList<>();
        // The hint for "type" lists every known actor kind, joined with commas in registration
        // order.
        out.add(f("type", Kind.TEXT, String.join(", ", ACTORS.keySet())));
        // An unknown or missing kind adds no specific fields, and its keys then appear through
        // addExtra as raw JSON fields.
        out.addAll(ACTORS.getOrDefault(str(actor, "type", ""), List.of()));
        // Passing null as the skip key skips nothing, since key.equals(null) is false. The "type"
        // key is already in the list and so is not added twice.
        addExtra(actor, out, null);
        return out;
    }

    /**
     * Each key of the object not already listed is appended in the object's key order as a JSON
     * field with an empty hint. This lets keys unknown to the schema still be edited rather than
     * lost.
     */
    private static void addExtra(JsonObject o, List<Field> out, String skip) {
        for (String key : o.keySet()) {
            if (key.equals(skip)) continue;
            if (out.stream().noneMatch(fd -> fd.name().equals(key))) out.add(f(key, Kind.JSON, ""));
        }
    }

    // ── Время на таймлайне ────────────────────────────────────────────

    /** Сколько тиков команда занимает на дорожке (для сплошной полоски). */
    public static int duration(JsonObject cue) {
        // For example, a title cue with none of its timing keys takes 10 + 60 + 20 = 90 ticks.
        try {
            String type = str(cue, "do", "");
            // "over" is read before the switch, so a value that fails to convert sends every type,
            // title included, to the catch and a result of 0.
            int over = cue.has("over") ? time(cue.get("over")) : 0;
            return switch (type) {
                // For these four types a missing "over" falls back to a fixed tick count. Types
                // handled by the default branch fall back to 0 instead.
                case "shockwave" -> cue.has("over") ? over : 30;
                case "path" -> cue.has("over") ? over : 100;
                case "rift" -> cue.has("over") ? over : 400;
                case "shake" -> cue.has("over") ? over : 20;
                case "rockets" -> (cue.has("over") ? over : 400)
                        + (cue.has("flight") ? time(cue.get("flight")) : 60) + 1;
                case "meteors" -> (cue.has("over") ? over : 600)
                        + (cue.has("fall") ? time(cue.get("fall")) : 32);
                case "title" -> (cue.has("fadeIn") ? time(cue.get("fadeIn")) : 10)
                        + (cue.has("stay") ? time(cue.get("stay")) : 60)
                        + (cue.has("fadeOut") ? time(cue.get("fadeOut")) : 20);
                // All remaining types last exactly their "over", or 0 ticks when they have none.
                default -> over;
            };
        } catch (RuntimeException e) {
            // Any conversion failure, such as an unparsable time or an array where a string is
            // expected, gives a zero-length bar instead of an exception.
            return 0;
        }
    }

    /**
     * Missing or unreadable "at" places the cue at tick 0.
     */
    public static int at(JsonObject cue) {
        try {
            return cue.has("at") ? time(cue.get("at")) : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Время в тиках из значения: число = секунды, строка = формат времени. */
    public static int time(JsonElement e) {
        // A JSON number counts as seconds and is rounded to the nearest whole tick before the cast
        // to int.
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            return (int) Math.round(e.getAsDouble() * Time.TICKS_PER_SECOND);
        }
        // Anything else is read as a string. An array or object may throw here, which at and
        // duration catch.
        return Time.parse(e.getAsString());
    }

    static String str(JsonObject o, String key, String fallback) {
        // Only primitives count, so numbers and booleans come back as their string form. Objects,
        // arrays and JSON null return the fallback.
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : fallback;
    }

    // ── Значения в форме ↔ JSON ───────────────────────────────────────

    public static String toText(JsonElement value) {
        // An absent or null value shows as an empty field, and an empty field goes back through
        // fromText as null.
        if (value == null || value.isJsonNull()) return "";
        // Strings show without their JSON quotes.
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) return value.getAsString();
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
            // Numbers go through number(), so a stored 3.0 shows as "3".
            return number(value.getAsDouble());
        }
        // Arrays and objects are printed with a space after each separator outside strings, so
        // [1,2,3] shows as "[1, 2, 3]" and "minecraft:stone" stays as it is.
        return GSON.toJson(value);
    }

    /**
     * Whole values below 1e9 in size print as integers, for example 64.0 gives "64". Other values
     * get three decimals under Locale.ROOT, so the separator is always a dot, and then lose
     * trailing zeros and any bare dot. For example, 2.5 gives "2.500" and then "2.5", and 1e10
     * gives "10000000000.000" and then "10000000000".
     */
    static String number(double v) {
        if (v == Math.rint(v) && Math.abs(v) < 1e9) return Long.toString((long) v);
        String s = String.format(Locale.ROOT, "%.3f", v);
        return s.replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /**
     * Разобрать строку из формы в JSON. Короткий синтаксис сохраняется как
     * написан: "4s" остаётся строкой, "1 2 3" становится [1, 2, 3].
     */
    public static JsonElement fromText(Field field, String text) {
        // The trimmed copy is used for parsing and the empty check. TEXT and the JSON fallback
        // keep the untrimmed original.
        String s = text.trim();
        // Blank input yields null rather than a JSON element.
        if (s.isEmpty()) return null;
        try {
            return switch (field.kind()) {
                case TIME -> {
                    // The result is discarded. Any IllegalArgumentException from Time.parse
                    // reaches the catch below and gets the field name prefixed.
                    Time.parse(s); // проверка; строка сохраняется как написал автор
                    // Plain numbers are stored as JSON numbers, which time() reads as seconds. For
                    // example, "3" becomes 3.0, while "0:12" or "4s" stays a string.
                    yield s.matches("-?[0-9.]+") ? new JsonPrimitive(Double.parseDouble(s)) : new JsonPrimitive(s);
                }
                case NUMBER -> {
                    // A comma is accepted as the decimal mark, so "0,5" becomes 0.5. A
                    // NumberFormatException is an IllegalArgumentException, so it is wrapped with
                    // the field name.
                    double v = Double.parseDouble(s.replace(',', '.'));
                    // Whole values are stored as longs, so "2" is saved as 2 rather than 2.0.
                    yield v == Math.rint(v) ? new JsonPrimitive((long) v) : new JsonPrimitive(v);
                }
                case VEC -> {
                    // Text already starting with "[" is parsed as it is. Otherwise spaces become
                    // commas and runs of commas collapse. For example, "1, 2  3" becomes
                    // "1,,2,,,3", then "[1,2,3]".
                    JsonElement e = JsonParser.parseString(s.startsWith("[") ? s : "[" + s.replace(' ', ',').replaceAll(",+", ",") + "]");
                    // Only the element count is checked; the element types are not.
                    if (!e.isJsonArray() || e.getAsJsonArray().size() != 3) {
                        throw new IllegalArgumentException("нужно три числа: x y z");
                    }
                    yield e;
                }
                // The raw text is kept, not the trimmed copy.
                case TEXT -> new JsonPrimitive(text); // пробелы в тексте значимы
                // Matching ignores case under Locale.ROOT, so "TRUE" and "Да" are accepted too.
                case BOOL -> new JsonPrimitive(switch (s.toLowerCase(Locale.ROOT)) {
                    case "true", "да", "1", "+", "вкл" -> true;
                    case "false", "нет", "0", "-", "выкл" -> false;
                    default -> throw new IllegalArgumentException("да или нет");
                });
                case JSON -> {
                    try {
                        // Input that does not parse as JSON is stored as a string holding the
                        // untrimmed text.
                        yield JsonParser.parseString(s);
                    } catch (RuntimeException e) {
                        yield new JsonPrimitive(text); // голый текст считается строкой
                    }
                }
            };
        } catch (IllegalArgumentException e) {
            // Prefixes the field name to the message, for example "pos: нужно три числа: x y z",
            // and keeps the original exception as the cause.
            throw new IllegalArgumentException(field.name() + ": " + e.getMessage(), e);
        }
    }

    /** Новая команда заданного типа с подставленными числами точки. */
    public static JsonObject newCue(String type, int at, double[] here, String actor) {
        // The type must be registered, because t is dereferenced without a null check.
        Type t = TYPES.get(type);
        // The quoted placeholder is replaced, quotes included, so the position becomes a real JSON
        // array. The here array needs at least three elements, and {1.5, 64, -3} becomes [1.5, 64,
        // -3]. "$actor" is replaced inside its quotes, and a null actor leaves an empty string.
        String json = t.defaults()
                .replace("\"$here\"", "[" + number(here[0]) + ", " + number(here[1]) + ", " + number(here[2]) + "]")
                .replace("$actor", actor == null ? "" : actor);
        // "at" and "do" are added first so they lead the key order. The defaults then follow, and
        // none of them contains those two keys.
        JsonObject cue = new JsonObject();
        // The tick position is stored in Time's text format, not as a number.
        cue.addProperty("at", Time.format(at));
        cue.addProperty("do", type);
        // The substituted defaults are parsed and each entry is copied into the cue in its written
        // order.
        JsonParser.parseString(json).getAsJsonObject().entrySet().forEach(e -> cue.add(e.getKey(), e.getValue()));
        return cue;
    }
}
