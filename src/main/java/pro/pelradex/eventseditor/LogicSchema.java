/*
 * Builds a fixed catalogue of logic-graph node types once, at class load, and answers questions
 * about node JSON objects against it. Each type carries a label, a palette group, a description,
 * inspector fields, output port names and default JSON text. The static initializer fills TYPES,
 * and its registration order is the palette order that types() and groups() expose. The per-node
 * methods look a node up by its "type" key and give its label, color, ports, input port and
 * inspector fields. newNode builds a fresh node from a type's defaults.
 */
package pro.pelradex.eventseditor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Catalogue of the logic-section nodes. A node is a flat JSON object
 * ({@code type, x, y} plus its own keys).
 */
public final class LogicSchema {
    /**
     * Group names serve as the group value of each Type and as the keys of groups(); event() and
     * color() compare against them.
     */
    public static final String EVENTS = "События";
    public static final String FLOW = "Условия";
    public static final String ACTIONS = "Действия";

    /**
     * The outputs list is the fixed port list; for random and lua it is empty and
     * outputs(JsonObject) derives the ports from the node itself. defaults is JSON text that
     * newNode parses, and it may hold a quoted "$here" placeholder.
     */
    public record Type(String name, String label, String group,
                       String description, List<CueSchema.Field> fields,
                       List<String> outputs, String defaults) {
        /**
         * Event nodes start a chain, so hasInput gives them no input port.
         */
        public boolean event() {
            return group.equals(EVENTS);
        }
    }

    /**
     * Insertion order is palette order; types() hands out this map itself rather than a copy.
     */
    private static final Map<String, Type> TYPES = new LinkedHashMap<>();

    private static CueSchema.Field f(String name, CueSchema.Kind kind, String hint) {
        return new CueSchema.Field(name, kind, hint);
    }

    /**
     * Registering an existing name again would replace its entry but keep its first position in
     * the map.
     */
    private static void type(String name, String label, String group,
                             String description, List<String> outputs,
                             String defaults, CueSchema.Field... fields) {
        TYPES.put(name, new Type(name, label, group, description,
                List.of(fields), outputs, defaults));
    }

    static {
        // Immutable port lists are shared by many types without risk of one type changing
        // another's ports.
        List<String> out = List.of("out");
        List<String> yesNo = List.of("yes", "no");

        type("on_start", "Начало шоу", EVENTS,
                "Срабатывает, когда шоу началось.",
                out, "{}");

        type("on_marker", "Маркер", EVENTS,
                "Срабатывает, когда таймлайн дошёл до маркера.",
                out, "{\"marker\": \"\"}",
                f("marker", CueSchema.Kind.TEXT, "имя маркера из свойств шоу"));

        type("at_time", "Момент", EVENTS,
                "Срабатывает, когда таймлайн дошёл до этого времени.",
                out, "{\"at\": \"0:10\"}",
                f("at", CueSchema.Kind.TIME, "0:10, 12s"));

        type("every", "Каждые N секунд", EVENTS,
                "Срабатывает снова и снова, даже на паузе.",
                out, "{\"interval\": \"10s\"}",
                f("interval", CueSchema.Kind.TIME, "10s"));

        type("on_trigger", "По команде", EVENTS,
                "Срабатывает от /show trigger <имя> (или кнопкой «Сигнал»).",
                out, "{\"name\": \"go\"}",
                f("name", CueSchema.Kind.TEXT, "имя для /show trigger"));

        type("on_near", "Игрок рядом", EVENTS,
                "Срабатывает, когда рядом с точкой собралось сколько надо зрителей.",
                out, "{\"pos\": \"$here\", \"radius\": 8, \"count\": 1}",
                f("pos", CueSchema.Kind.VEC, "точка"),
                f("radius", CueSchema.Kind.NUMBER, "радиус"),
                f("count", CueSchema.Kind.NUMBER, "сколько игроков"),
                f("repeat", CueSchema.Kind.BOOL, "каждый раз, а не один"));

        type("wait", "Ждать", FLOW,
                "Передаёт сигнал дальше через время.",
                out, "{\"time\": \"3s\"}",
                f("time", CueSchema.Kind.TIME, "3s"));

        type("chance", "Шанс", FLOW,
                "С таким шансом выход «да», иначе «нет».",
                yesNo, "{\"percent\": 50}",
                f("percent", CueSchema.Kind.NUMBER, "0..100"));

        // No fixed ports here: outputs(JsonObject) numbers them from the node's own outputs field.
        type("random", "Случайно", FLOW,
                "Один случайный выход из нескольких.",
                List.of(), "{\"outputs\": 3}",
                f("outputs", CueSchema.Kind.NUMBER, "сколько выходов, 2..8"));

        type("viewers", "Зрителей", FLOW,
                "«да», если зрителей не меньше.",
                yesNo, "{\"min\": 5}",
                f("min", CueSchema.Kind.NUMBER, "сколько"));

        type("once", "Один раз", FLOW,
                "Пропускает сигнал только в первый раз.",
                out, "{}");

        type("counter", "Счётчик", FLOW,
                "Первые N раз выход «out», потом «done». Удобно для повторов.",
                List.of("out", "done"), "{\"times\": 3}",
                f("times", CueSchema.Kind.NUMBER, "сколько раз"));

        type("set_var", "Переменная", FLOW,
                "Ставит значение (value) или прибавляет (add).",
                out, "{\"name\": \"x\", \"add\": 1}",
                f("name", CueSchema.Kind.TEXT, "имя"),
                f("value", CueSchema.Kind.JSON, "значение"),
                f("add", CueSchema.Kind.NUMBER, "прибавить"));

        type("check", "Проверка", FLOW,
                "Сравнивает переменную со значением.",
                yesNo, "{\"name\": \"x\", \"op\": \">=\", \"value\": 3}",
                f("name", CueSchema.Kind.TEXT, "имя"),
                f("op", CueSchema.Kind.TEXT, "==, !=, >, <, >=, <="),
                f("value", CueSchema.Kind.JSON, "с чем"));

        type("cue", "Действие", ACTIONS,
                "Любое действие таймлайна, прямо сейчас. «done» — когда закончилось.",
                List.of("out", "done"), "{\"do\": \"lightning\", \"pos\": \"$here\"}",
                f("do", CueSchema.Kind.TEXT, "тип действия: lightning, title, meteors..."));

        type("jump", "Перейти", ACTIONS,
                "Таймлайн прыгает на маркер или время.",
                out, "{\"to\": \"0:00\"}",
                f("to", CueSchema.Kind.TEXT, "маркер или время"));

        type("pause", "Пауза", ACTIONS,
                "Таймлайн стоит, логика работает дальше.",
                out, "{}");

        type("resume", "Продолжить", ACTIONS,
                "Таймлайн идёт дальше.",
                out, "{}");

        // With no output ports, nothing can be wired after this node.
        type("end", "Конец шоу", ACTIONS,
                "Заканчивает шоу.",
                List.of(), "{}");

        // The default code is stored under "code", which fields(JsonObject) leaves out of the
        // generic inspector list; only the outputs array is listed as a field.
        type("lua", "Lua", ACTIONS,
                "Скрипт на Lua: show.viewers(), show.cue(...), show.out(...). Работает до 50 мс.",
                List.of(), "{\"code\": \"-- show.viewers(), show.players(), show.cue('lightning', {pos = {0, 0, 0}})\\nreturn 'out'\", \"outputs\": [\"out\"]}",
                f("outputs", CueSchema.Kind.JSON, "[\"out\", \"другой\"]"));
    }

    private LogicSchema() {
    }

    /** Types in palette order. */
    public static Map<String, Type> types() {
        return TYPES;
    }

    public static Type type(String name) {
        // Returns null for a name that was never registered.
        return TYPES.get(name);
    }

    /** Palette order: group → types. */
    public static Map<String, List<Type>> groups() {
        // Groups come out in the order their first type was registered, and types keep
        // registration order inside each group.
        Map<String, List<Type>> out = new LinkedHashMap<>();
        for (Type t : TYPES.values()) {
            out.computeIfAbsent(t.group(), k -> new ArrayList<>()).add(t);
        }
        return out;
    }

    public static int color(String type) {
        Type t = TYPES.get(type);
        // Unknown types get a fallback color; lua is checked before the group switch so it
        // overrides the actions color, and any group other than events or flow gets the default
        // branch.
        if (t == null) return 0xFF808080;
        if (type.equals("lua")) return 0xFF8A5CD0;
        return switch (t.group()) {
            case EVENTS -> 0xFF3FA05A;
            case FLOW -> 0xFFC89A30;
            default -> 0xFF3A78C8;
        };
    }

    public static String label(JsonObject node) {
        Type t = TYPES.get(CueSchema.str(node, "type", ""));
        // A type string missing from the catalogue is shown as the raw string itself.
        return t != null ? t.label() : CueSchema.str(node, "type", "?");
    }

    /** Output port names. `random`/`lua` derive from their own fields. */
    public static List<String> outputs(JsonObject node) {
        String type = CueSchema.str(node, "type", "");
        // random ports are "1".."n", with n taken from the node (2 when absent) and clamped to
        // 2..8; outputs 3 gives "1","2","3", 12 gives "1".."8", 0 gives "1","2".
        if (type.equals("random")) {
            int n = node.has("outputs") ? node.get("outputs").getAsInt() : 2;
            List<String> out = new ArrayList<>();
            for (int i = 1; i <= Math.max(2, Math.min(8, n)); i++) {
                out.add(String.valueOf(i));
            }
            return out;
        }
        // lua ports are the strings in the node's outputs array; a missing key, a non-array value
        // or an empty array all give the single port "out".
        if (type.equals("lua")) {
            List<String> out = new ArrayList<>();
            if (node.has("outputs") && node.get("outputs").isJsonArray()) {
                node.getAsJsonArray("outputs").forEach(e -> out.add(e.getAsString()));
            }
            return out.isEmpty() ? List.of("out") : out;
        }
        Type t = TYPES.get(type);
        // Every other type uses its fixed list, and an unregistered type has no ports.
        return t != null ? t.outputs() : List.of();
    }

    public static boolean hasInput(JsonObject node) {
        Type t = TYPES.get(CueSchema.str(node, "type", ""));
        // Only registered event types lack an input; unknown types still get one.
        return t == null || !t.event();
    }

    /** Fields the inspector shows, with a free-form remainder at the end. */
    public static List<CueSchema.Field> fields(JsonObject node) {
        String type = CueSchema.str(node, "type", "");
        Type t = TYPES.get(type);
        // The declared field list is copied, so adding to out never changes the catalogue entry.
        List<CueSchema.Field> out = new ArrayList<>(t != null ? t.fields() : List.of());
        if (type.equals("cue")) {
            // A cue node carries the action's own fields next to `do`.
            for (CueSchema.Field field : CueSchema.fields(node)) {
                // Coordinates, type and at are skipped, as are names already listed, so a field
                // declared on the logic type wins over the action's field of the same name.
                if (!field.name().equals("at") && !field.name().equals("type")
                        && !field.name().equals("x") && !field.name().equals("y")
                        && out.stream().noneMatch(o -> o.name().equals(field.name()))) {
                    out.add(field);
                }
            }
        }
        // Any other key left on the node becomes a free-form JSON field, so unknown keys stay
        // editable; a wait node with an extra "note" key shows time, then note.
        for (String key : node.keySet()) {
            if (!List.of("type", "x", "y", "code").contains(key)
                    && out.stream().noneMatch(o -> o.name().equals(key))) {
                out.add(f(key, CueSchema.Kind.JSON, ""));
            }
        }
        return out;
    }

    /** A fresh node of {@code type} at graph coordinates. */
    public static JsonObject newNode(String type, double[] here, int x, int y) {
        // type must be a registered name and here must hold at least three values.
        Type t = TYPES.get(type);
        // The quoted token is replaced quotes and all, so "pos": "$here" becomes a JSON array of
        // the three numbers CueSchema.number makes from here.
        String json = t.defaults().replace("\"$here\"",
                "[" + CueSchema.number(here[0]) + ", " + CueSchema.number(here[1])
                        + ", " + CueSchema.number(here[2]) + "]");
        JsonObject node = new JsonObject();
        node.addProperty("type", type);
        node.addProperty("x", x);
        node.addProperty("y", y);
        // type, x and y go in first and the defaults follow; no default text holds those keys, so
        // they are never overwritten.
        JsonParser.parseString(json).getAsJsonObject()
                .entrySet().forEach(e -> node.add(e.getKey(), e.getValue()));
        return node;
    }
}
