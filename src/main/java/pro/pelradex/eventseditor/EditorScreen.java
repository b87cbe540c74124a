/*
 * Builds the show editor's screen from three parts: a transport bar with a timeline of cue tracks
 * along the bottom, a properties panel on the right, and a menu of types to add that can replace
 * the panel. The properties panel edits the selected node, cue or actor, or the show's metadata.
 * Each edit becomes a JSON op from EditorClient.op that is sent with EditorClient.send. The screen
 * reads all state back from EditorClient and rebuilds its widgets whenever EditorClient.version
 * changes. The timeline view and any unapplied field text are kept in static fields, so they
 * survive reopening the screen. Mouse gestures are set up by a drag state on press, updated on
 * drag and committed on release, and movement keys are passed on to the game's key mappings.
 */
package pro.pelradex.eventseditor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * The editor UI: a strip of time ruler and cue tracks pinned to the bottom of the screen,
 * a scrollable properties panel down the right, and a transport bar.
 *
 * <p>Movement keys keep working while the screen is open, so the user can fly around placing
 * actors. The screen is not a pause screen.
 */
public final class EditorScreen extends Screen {

    /**
     * Width of the properties panel in pixels. panelLeft, the field widths and the action button
     * widths are all derived from it.
     */
    private static final int PANEL_W = 184;
    /**
     * Width of the track-name column left of the timeline. rowsLeft returns it, and track names
     * are clipped to it minus 6 px.
     */
    private static final int LABEL_W = 62;
    /**
     * Height of one track row. Drawing, visibleRows and rowAt all use it, so hit-testing stays in
     * step with what is drawn.
     */
    private static final int ROW_H = 13;
    /**
     * Vertical step per property field: a 9 px label line, then a 14 px box that ends at y+23,
     * then a 1 px gap.
     */
    private static final int FIELD_H = 24;

    /** Shared colours. */
    private static final int BG = 0xD0101418;
    /**
     * Even and odd track rows alternate between these two backgrounds, chosen by the row index in
     * extractTimeline.
     */
    private static final int BG_ROW = 0x60202830;
    private static final int BG_ROW_ALT = 0x60283038;
    private static final int TEXT = 0xFFE8E8E8;
    private static final int DIM = 0xFF9AA4AE;
    /**
     * Colour of the playhead line and its small cap on the ruler.
     */
    private static final int PLAYHEAD = 0xFFFF4040;

    /**
     * The gesture started by the current mouse press. mouseClicked sets it, mouseDragged reads it,
     * and mouseReleased commits it and resets it to NONE. SCRUB moves the playhead, CUE moves the
     * selected cue, PAN shifts the view, LOOK turns the player and LOGIC passes everything to the
     * node canvas.
     */
    private enum Drag { NONE, SCRUB, CUE, PAN, LOOK, LOGIC }

    // Timeline view — static, so it survives reopening the editor.
    private static double viewStart;
    /**
     * Zoom level in ticks per pixel. -1 means not fitted yet, and init calls fitView while it is
     * not positive. Wheel zoom keeps it between 0.05 and 200.
     */
    private static double ticksPerPx = -1;
    /**
     * Index of the first track shown. extractTimeline clamps it each frame against the track
     * count.
     */
    private static int rowScroll;
    /**
     * Pixel offset of the property fields. mouseScrolled only changes it in steps of FIELD_H.
     */
    private static int propsScroll;

    // Per-selection edit buffer: text typed into fields that hasn't been applied yet, kept
    // across widget rebuilds.
    private static final Map<String, Map<String, String>> PENDING = new HashMap<>();

    private Drag drag = Drag.NONE;
    /**
     * Tick distance between the cursor and the cue's start at the moment of the press.
     */
    private double dragGrab;
    /**
     * Start tick the dragged cue would get if it were released now.
     */
    private int dragTick;
    /**
     * Track the dragged cue would land on if it were released now.
     */
    private String dragTrack;
    /**
     * Becomes true once the drag changes the tick or the track. Only then does release send a
     * set_cue and the ghost cue get drawn.
     */
    private boolean dragMoved;
    /**
     * Time in milliseconds of the last seek sent while scrubbing, used by scrub to throttle seeks.
     */
    private long lastSeek;
    /**
     * -1 when no scrub is in progress. Otherwise this tick is displayed in place of
     * EditorClient.tick, so the readout follows the mouse before the server answers.
     */
    private int scrubTick = -1;
    /**
     * EditorClient.version as of the last init. tick compares it with the current value to decide
     * whether to rebuild.
     */
    private int seenVersion = -1;

    /**
     * When true, init lays out the add menu instead of the properties panel, and rendering draws
     * the menu backdrop instead of the panel.
     */
    private boolean addMenu;
    /**
     * Time in milliseconds until which the exit confirmation stays armed. It starts at 0, so the
     * first exit click with unsaved changes arms it.
     */
    private long exitArmed;

    /**
     * These buttons are kept in fields so updateButtons can relabel or enable them every frame.
     */
    private Button playButton;
    private Button followButton;
    private Button undoButton;
    private Button redoButton;
    private Button saveButton;
    private Button exitButton;

    /**
     * Field name to its box for the current fieldDefs, in field order. Every init clears it, and
     * readFields and applyMeta read the text from here.
     */
    private final Map<String, EditBox> fields = new LinkedHashMap<>();
    /**
     * Field definitions of the current panel. The field boxes, the labels drawn in
     * extractRenderState and the props scroll limit all follow this list.
     */
    private List<CueSchema.Field> fieldDefs = List.of();
    /**
     * Top of the vertical window in which fields are shown.
     */
    private int fieldsTop;
    /**
     * Bottom of the field window. initProperties raises it for action rows, for actor buttons and
     * for a Lua code box.
     */
    private int fieldsBottom;
    /**
     * Panel heading. It can contain a §7 formatting code that greys out the part after it.
     */
    private String propsTitle = "";
    /**
     * Final and created once per screen, so node canvas state survives rebuildWidgets.
     */
    private final LogicCanvas canvas = new LogicCanvas();
    /**
     * Set only while a Lua node is selected. init resets it to null, so applyNode never reads a
     * box from an earlier layout.
     */
    private MultiLineEditBox codeBox;

    public EditorScreen() {
        super(Component.literal("Редактор шоу"));
    }

    /**
     * The timeline takes 38% of the height, but at least 110 px. For example, height 400 gives 152
     * and a top of 248, and height 240 gives 91, raised to 110, for a top of 130.
     */
    private int timelineTop() {
        return height - Math.max(110, (int) (height * 0.38));
    }

    /**
     * The 22 px above the ruler hold the transport buttons, which are 18 px tall and sit at top+2.
     */
    private int rulerTop() {
        return timelineTop() + 22;
    }

    /**
     * The rows start below the 11 px ruler plus a 1 px gap.
     */
    private int rowsTop() {
        return rulerTop() + 12;
    }

    private int rowsLeft() {
        return LABEL_W;
    }

    /**
     * The rows stop 4 px short of the right edge.
     */
    private int rowsRight() {
        return width - 4;
    }

    /**
     * Whole rows that fit between rowsTop and a 4 px bottom margin, never fewer than one. With
     * height 400, rowsTop is 282, and (400-4-282)/13 gives 8 rows.
     */
    private int visibleRows() {
        return Math.max(1, (height - 4 - rowsTop()) / ROW_H);
    }

    /**
     * The panel sits flush against the right edge.
     */
    private int panelLeft() {
        return width - PANEL_W;
    }

    /**
     * Fits the whole show plus 40 ticks into the row width and scrolls to tick 0. For a length of
     * 1000 and a width of 662, the rows span 596 px, giving 1040/596, about 1.75 ticks per pixel.
     * The 50 px floor guards the division on narrow screens, and 0.05 is the same zoom limit the
     * wheel uses.
     */
    private void fitView() {
        int len = EditorClient.length();
        ticksPerPx = Math.max(0.05, (len + 40.0) / Math.max(50, rowsRight() - rowsLeft()));
        viewStart = 0;
    }

    /**
     * Converts a tick to the nearest pixel column. xToTick does the reverse without rounding.
     */
    private int tickToX(double tick) {
        return rowsLeft() + (int) Math.round((tick - viewStart) / ticksPerPx);
    }

    /**
     * Can return negative ticks or ticks past the end; callers clamp as they need.
     */
    private double xToTick(double x) {
        return viewStart + (x - rowsLeft()) * ticksPerPx;
    }

    @Override
    protected void init() {
        // ticksPerPx is static, so the view is fitted only the first time. Reopening the editor or
        // rebuilding keeps the zoom.
        if (ticksPerPx <= 0) fitView();
        // Recording the version here stops tick from rebuilding again until the next change.
        seenVersion = EditorClient.version;
        // A rebuild recreates every box, so old entries must not linger for readFields.
        fields.clear();

        // The transport buttons are laid out left to right. Each step advances x by the button
        // width plus a small gap.
        int y = timelineTop() + 2;
        int x = 4;
        addRenderableWidget(button("|<", x, y, 20, () -> EditorClient.seek(0, false), "В начало"));
        x += 22;
        playButton = addRenderableWidget(button("Пуск", x, y, 44, this::togglePlay,
                "Пуск/пауза (P)"));
        x += 46;
        // The button sends the opposite of the current follow flag; updateButtons adds the tick
        // mark once the flag changes.
        followButton = addRenderableWidget(button("Камера", x, y, 58, () -> {
            JsonObject o = EditorClient.op("follow");
            o.addProperty("on", !EditorClient.flag("follow"));
            EditorClient.send(o);
        }, "Смотреть через камеру шоу при проигрывании"));
        x += 60;
        undoButton = addRenderableWidget(button("<-", x, y, 22, () -> EditorClient.simple("undo"),
                "Отменить (Ctrl+Z)"));
        x += 24;
        redoButton = addRenderableWidget(button("->", x, y, 22, () -> EditorClient.simple("redo"),
                "Повторить (Ctrl+Y)"));
        x += 26;
        // The add button and the tab button change both their label and their tooltip with the
        // active tab.
        boolean logic = EditorClient.logicTab;
        // While the menu is open, the add button shows a close label and toggles the menu off
        // again.
        addRenderableWidget(button(addMenu ? (logic ? "x Нода" : "x Действие")
                : (logic ? "+ Нода" : "+ Действие"), x, y, 70, () -> {
            addMenu = !addMenu;
            rebuildWidgets();
        }, logic ? "Добавить ноду логики" : "Добавить действие в момент, где стоит курсор времени"));
        x += 72;
        addRenderableWidget(button(logic ? "Таймлайн" : "Логика", x, y, 58, this::toggleLogic,
                logic ? "Спрятать ноды (Tab)" : "Ноды: события, условия, действия, Lua (Tab)"));
        x += 60;
        saveButton = addRenderableWidget(button("Сохранить", x, y, 64, () -> EditorClient.simple("save"),
                "Сохранить шоу (Ctrl+S)"));
        x += 66;
        exitButton = addRenderableWidget(button("Выйти", x, y, 44, this::exit,
                "Закончить редактирование"));

        // codeBox is cleared before initProperties, which recreates it only for a Lua node.
        codeBox = null;
        if (addMenu) initAddMenu();
        else initProperties();
        // This must run last, because it uses the button fields assigned above.
        updateButtons();
    }

    /**
     * Every button is 18 px tall. With a null tooltip the button gets none, which is how the
     * properties action buttons are made.
     */
    private static Button button(String label, int x, int y, int w, Runnable action, String tooltip) {
        Button b = Button.builder(Component.literal(label), btn -> action.run())
                .bounds(x, y, w, 18).build();
        if (tooltip != null) b.setTooltip(Tooltip.create(Component.literal(tooltip)));
        return b;
    }

    /**
     * Each column is 116 px wide, a 112 px button plus a gap, with between 1 and 6 columns. A
     * width of 500 gives 492/116, so 4 columns. Each item is an Object array of label, description
     * and action, cast back when the button is built.
     */
    private void initAddMenu() {
        // One button per type, with its description as the tooltip; groups are laid out in columns.
        menuGroups.clear();
        menuTitles.clear();
        int cols = Math.max(1, Math.min(6, (width - 8) / 116));
        int top = 28;
        int col = 0;
        int blockHeight = 0;
        // A LinkedHashMap keeps the schema's group order on screen.
        Map<String, List<Object[]>> groups = new LinkedHashMap<>();
        if (EditorClient.logicTab) {
            LogicSchema.groups().forEach((title, types) ->
                    groups.put(title, types.stream().map(t ->
                            new Object[]{t.label(), t.description(), (Runnable) () -> addNode(t)}).toList()));
        } else {
            CueSchema.groups().forEach((title, types) ->
                    groups.put(title, types.stream().map(t ->
                            new Object[]{t.label(), CueSchema.description(t.name()), (Runnable) () -> addCue(t)}).toList()));
        }
        for (Map.Entry<String, List<Object[]>> group : groups.entrySet()) {
            // When a row of columns is full, the next group starts below the tallest block in that
            // row plus 6 px.
            if (col == cols) {
                col = 0;
                top += blockHeight + 6;
                blockHeight = 0;
            }
            int cx = 4 + col * 116;
            // Stores the x, the y and the button count of the group, which the renderer uses for
            // the backdrop and the title.
            menuGroups.add(new int[]{cx, top, group.getValue().size()});
            menuTitles.add(group.getKey());
            // The first button starts 12 px down, leaving room for the group title.
            int cy = top + 12;
            for (Object[] item : group.getValue()) {
                addRenderableWidget(button((String) item[0], cx, cy, 112,
                        (Runnable) item[2], (String) item[1]));
                cy += 20;
            }
            // A block's height is the title plus 20 px per button; three buttons give 12+60 = 72.
            blockHeight = Math.max(blockHeight, cy - top);
            col++;
        }
    }

    /** Position and button count of each menu group, and its title, for drawing. */
    private final List<int[]> menuGroups = new ArrayList<>();
    private final List<String> menuTitles = new ArrayList<>();

    /**
     * If a node is selected when leaving the logic tab, the selection is cleared, so the panel no
     * longer edits a node whose canvas is hidden. Panel scroll resets because the field list
     * changes.
     */
    private void toggleLogic() {
        EditorClient.logicTab = !EditorClient.logicTab;
        addMenu = false;
        if (!EditorClient.logicTab && EditorClient.selNode != null) EditorClient.clearSelection();
        propsScroll = 0;
        rebuildWidgets();
    }

    /**
     * The id is the type name followed by the smallest free positive number, so lua1 and lua2
     * taken gives lua3. The new node is placed at the canvas centre, shifted diagonally by (node
     * count mod 5) times 12 px, so 7 nodes give a 24 px offset. It is sent as a set_node op and
     * not selected.
     */
    private void addNode(LogicSchema.Type type) {
        addMenu = false;
        JsonObject nodes = EditorClient.nodes();
        int n = 1;
        while (nodes.has(type.name() + n)) n++;
        String id = type.name() + n;
        // Offset new nodes a little so successive ones don't land exactly on top of each other.
        int[] at = canvas.centre();
        at[0] += (nodes.size() % 5) * 12;
        at[1] += (nodes.size() % 5) * 12;
        JsonObject o = EditorClient.op("set_node");
        o.addProperty("id", id);
        o.add("node", LogicSchema.newNode(type.name(), EditorClient.here(), at[0], at[1]));
        EditorClient.send(o);
        rebuildWidgets();
    }

    /**
     * The cue starts at the current playhead tick. It goes to the selected track if there is one,
     * and otherwise to the type's default track.
     */
    private void addCue(CueSchema.Type type) {
        addMenu = false;
        // A cut is placed at eye height; cuts and paths default to the first camera actor.
        double[] here = type.name().equals("cut") ? hereEye() : EditorClient.here();
        // For cut and path cues the actor is the first camera actor; for every other type it is
        // the first actor that is not a camera. With no match it is null.
        String actor = firstActor(type.name().equals("cut") || type.name().equals("path")
                ? "camera" : null);
        JsonObject cue = CueSchema.newCue(type.name(), EditorClient.tick, here, actor);
        if (type.name().equals("cut")) {
            // A cut takes the current view direction instead of a look target.
            cue.remove("look");
            cue.addProperty("yaw", EditorClient.yaw());
            cue.addProperty("pitch", EditorClient.pitch());
        }
        // An actor that came out empty is removed rather than sent as an empty string.
        if (cue.has("actor") && cue.get("actor").getAsString().isEmpty()) cue.remove("actor");
        String track = EditorClient.selTrack != null ? EditorClient.selTrack : type.track();
        JsonObject o = EditorClient.op("add_cue");
        o.addProperty("track", track);
        o.add("cue", cue);
        EditorClient.send(o);
        rebuildWidgets();
    }

    /** Where the eye is, not where the feet are — a shot is taken from there, not the ground. */
    private static double[] hereEye() {
        double[] p = EditorClient.here();
        Minecraft mc = Minecraft.getInstance();
        if (mc.getCameraEntity() != null) {
            p[1] = Math.round((p[1] + mc.getCameraEntity().getEyeHeight()) * 10.0) / 10.0;
        }
        return p;
    }

    /**
     * With a null type, returns the first actor whose type is not camera. Otherwise it returns the
     * first actor whose type matches. Entries that are not objects count as type "", so they can
     * match only the null case. Returns null when nothing matches.
     */
    private static String firstActor(String type) {
        for (Map.Entry<String, JsonElement> e : EditorClient.actors().entrySet()) {
            String t = e.getValue().isJsonObject()
                    ? CueSchema.str(e.getValue().getAsJsonObject(), "type", "") : "";
            if (type == null ? !t.equals("camera") : t.equals(type)) return e.getKey();
        }
        return null;
    }

    /**
     * Node outranks cue, cue outranks actor, and "show" is the fallback. initProperties uses the
     * same order, so pending text returns to the panel it was typed in. The cue key includes the
     * index, so a cue at a new index starts with no pending text.
     */
    private String selectionKey() {
        if (EditorClient.selNode != null) return "node:" + EditorClient.selNode;
        if (EditorClient.selTrack != null) return "cue:" + EditorClient.selTrack + "/" + EditorClient.selIndex;
        if (EditorClient.selActor != null) return "actor:" + EditorClient.selActor;
        return "show";
    }

    /**
     * Picks the source object, the field definitions and the action buttons from the selection,
     * then lays out the code box, the fields, the actor buttons and the action rows. Action
     * buttons sit 24 px above the timeline, just above the hint strip.
     */
    private void initProperties() {
        int left = panelLeft() + 4;
        int w = PANEL_W - 8;
        int top = 20;
        int bottomButtons = timelineTop() - 24;

        JsonObject cue = EditorClient.selectedCue();
        Map<String, Runnable> actions = new LinkedHashMap<>();
        JsonObject source;
        JsonObject node = EditorClient.selectedNode();
        boolean lua = false;
        if (node != null) {
            LogicSchema.Type type = LogicSchema.type(CueSchema.str(node, "type", ""));
            propsTitle = LogicSchema.label(node) + "  §7" + EditorClient.selNode;
            source = node;
            fieldDefs = LogicSchema.fields(node);
            lua = type != null && type.name().equals("lua");
            actions.put("Применить", this::applyNode);
            actions.put("Удалить", this::deleteSelected);
            // A trigger node also gets a button that fires its named trigger through a trigger op.
            if (type != null && type.name().equals("on_trigger")) {
                actions.put("Сигнал", () -> {
                    JsonObject o = EditorClient.op("trigger");
                    o.addProperty("name", CueSchema.str(node, "name", ""));
                    EditorClient.send(o);
                });
            }
            actions.put("Назад", () -> {
                EditorClient.clearSelection();
                rebuildWidgets();
            });
        } else if (cue != null) {
            CueSchema.Type type = CueSchema.type(CueSchema.str(cue, "do", ""));
            propsTitle = (type != null ? type.label() : CueSchema.str(cue, "do", "?"))
                    + "  §7" + EditorClient.selTrack + " #" + EditorClient.selIndex;
            source = cue;
            fieldDefs = CueSchema.fields(cue);
            actions.put("Применить", this::applyCue);
            actions.put("Копия", this::duplicate);
            actions.put("Удалить", this::deleteSelected);
            String kind = CueSchema.str(cue, "do", "");
            if (kind.equals("cut")) actions.put("Ракурс отсюда", this::cutFromHere);
            if (kind.equals("path")) actions.put("+ точка отсюда", this::addPathPoint);
        } else if (EditorClient.selActor != null
                && EditorClient.actors().get(EditorClient.selActor) instanceof JsonObject actor) {
            propsTitle = "Актёр " + EditorClient.selActor;
            source = actor;
            fieldDefs = CueSchema.actorFields(actor);
            actions.put("Применить", this::applyActor);
            actions.put("Удалить", this::deleteSelected);
            actions.put("Назад", () -> {
                EditorClient.clearSelection();
                rebuildWidgets();
            });
        } else {
            propsTitle = "Шоу " + EditorClient.show();
            source = EditorClient.doc();
            // The show panel always edits these four metadata keys of the document.
            fieldDefs = List.of(
                    new CueSchema.Field("title", CueSchema.Kind.TEXT, "название"),
                    new CueSchema.Field("length", CueSchema.Kind.TIME, "длина, пусто = по последнему действию"),
                    new CueSchema.Field("audience", CueSchema.Kind.JSON, "{gather: teleport/none, radius}"),
                    new CueSchema.Field("markers", CueSchema.Kind.JSON, "{имя: время}"));
            actions.put("Применить", this::applyMeta);
            actions.put("Сцена здесь", () -> EditorClient.simple("stage_here"));
            actions.put("+ Актёр", this::addActor);
        }

        // Map.of() stands in when nothing is pending. It is only read here; the listeners below
        // write into PENDING directly.
        Map<String, String> pending = PENDING.getOrDefault(selectionKey(), Map.of());
        fieldsTop = top;
        // Actor buttons are listed only on the show panel.
        int actorRows = cue == null && node == null && EditorClient.selActor == null
                ? EditorClient.actors().size() : 0;
        // Space is reserved for a second action row (22 px) when there are more than three
        // actions. Actor buttons take a 12 px heading plus 20 px per pair of actors, rounded up,
        // so 5 actors reserve 12+60 = 72 px.
        fieldsBottom = bottomButtons - 4 - (actions.size() > 3 ? 22 : 0)
                - (actorRows > 0 ? 12 + ((actorRows + 1) / 2) * 20 : 0);

        // A Lua node gets a multi-line code box below its fields, taking the rest of the panel.
        if (lua) {
            // The code box starts 10 px below the last field, but no lower than 60 px above the
            // field bottom. The fields then end 10 px above the box. A node with two fields at top
            // 20 gives a code top of 78.
            int codeTop = Math.min(fieldsBottom - 60, top + fieldDefs.size() * FIELD_H + 10);
            int codeBottom = fieldsBottom;
            fieldsBottom = codeTop - 10;
            codeBox = MultiLineEditBox.builder()
                    .setX(left).setY(codeTop)
                    .setPlaceholder(Component.literal("Lua-код"))
                    .build(font, w, Math.max(40, codeBottom - codeTop), Component.literal("code"));
            codeBox.setCharacterLimit(8000);
            // The key is captured now, so the listener keeps writing to this node's entry; the
            // saved code is shown only when no pending code exists.
            String key = selectionKey();
            codeBox.setValue(pending.containsKey("code")
                    ? pending.get("code") : CueSchema.str(node, "code", ""), true);
            codeBox.setValueListener(text ->
                    PENDING.computeIfAbsent(key, k -> new HashMap<>()).put("code", text));
            addRenderableWidget(codeBox);
        }
        // Fields move up by the scroll offset; fields pushed above fieldsTop are hidden below.
        int y = top - propsScroll;
        for (CueSchema.Field field : fieldDefs) {
            boolean vec = field.kind() == CueSchema.Kind.VEC;
            // Vector fields are 34 px narrower to leave room for the 32 px button next to them.
            EditBox box = new EditBox(font, left, y + 9, vec ? w - 34 : w, 14,
                    Component.literal(field.name()));
            box.setMaxLength(4000);
            String key = selectionKey();
            // Pending text wins over the stored value, so a rebuild keeps unapplied edits.
            String value = pending.containsKey(field.name())
                    ? pending.get(field.name()) : CueSchema.toText(source.get(field.name()));
            box.setValue(value);
            box.moveCursorToStart(false);                 // long values show their beginning
            box.setHint(Component.literal(field.hint()));
            // Each keystroke is recorded in PENDING under the key captured when the box was built.
            box.setResponder(text -> PENDING.computeIfAbsent(key, k -> new HashMap<>())
                    .put(field.name(), text));
            // A field is shown only if it fits wholly inside the window, with 1 px of tolerance at
            // the top. Hidden boxes stay in fields, so readFields still applies their values.
            boolean shown = y >= fieldsTop - 1 && y + FIELD_H <= fieldsBottom;
            box.visible = shown;
            if (field.hint() != null && !field.hint().isEmpty()) {
                box.setTooltip(Tooltip.create(Component.literal(field.name() + ": " + field.hint())));
            }
            addRenderableWidget(box);
            fields.put(field.name(), box);
            if (vec) {
                // Look fields and every vector of a cut cue take the eye position; other vectors
                // take the feet position. The three numbers are written space-separated into the
                // box.
                Button here = button("Сюда", left + w - 32, y + 8, 32, () -> {
                    double[] p = !field.name().equals("look")
                            && !CueSchema.str(source, "do", "").equals("cut")
                            ? EditorClient.here() : hereEye();
                    box.setValue(CueSchema.number(p[0]) + " " + CueSchema.number(p[1]) + " " + CueSchema.number(p[2]));
                }, "Подставить место, где вы стоите");
                here.visible = shown;
                addRenderableWidget(here);
            }
            y += FIELD_H;
        }

        // Buttons for the show's actors, to select one for editing.
        if (actorRows > 0) {
            // Actor buttons start 14 px below the field bottom, leaving the "Актёры:" heading at
            // +3. They are laid out in two columns, 20 px per row.
            int ay = fieldsBottom + 14;
            int i = 0;
            for (String name : EditorClient.actors().keySet()) {
                // Even indices go in the left column and odd ones in the right column. With w =
                // 176, the right column starts 89 px in and each button is 87 px wide.
                int ax = left + (i % 2) * (w / 2 + 1);
                // Clicking replaces any selection with this actor and resets the panel scroll.
                addRenderableWidget(button(name, ax, ay + (i / 2) * 20, w / 2 - 1, () -> {
                    EditorClient.clearSelection();
                    EditorClient.selActor = name;
                    propsScroll = 0;
                    rebuildWidgets();
                }, "Изменить актёра"));
                i++;
            }
        }

        List<Map.Entry<String, Runnable>> list = new ArrayList<>(actions.entrySet());
        // Up to three actions share the first row. Any others go on a second row 22 px lower, and
        // the first row moves up 22 px to make room.
        int perRow = Math.min(3, list.size());
        int rowY = bottomButtons - (list.size() > 3 ? 22 : 0);
        for (int i = 0; i < list.size(); i++) {
            if (i == 3) {
                rowY += 22;
                perRow = list.size() - 3;
            }
            int col = i < 3 ? i : i - 3;
            // Width per button on its row, with 2 px gaps. For four actions with w = 176, the
            // first row's buttons are (176-4)/3 = 57 px each and the fourth is 176 px wide.
            int bw = (w - (perRow - 1) * 2) / perRow;
            Map.Entry<String, Runnable> entry = list.get(i);
            addRenderableWidget(button(entry.getKey(),
                    left + col * (bw + 2), rowY, bw, entry.getValue(), null));
        }
    }

    /**
     * Called every frame from extractRenderState and once at the end of init, so labels follow the
     * state without a rebuild.
     */
    private void updateButtons() {
        playButton.setMessage(Component.literal(EditorClient.playing ? "Пауза" : "Пуск"));
        followButton.setMessage(Component.literal(EditorClient.flag("follow") ? "Камера ✔" : "Камера"));
        // Undo and redo are enabled only while their counts are positive.
        undoButton.active = EditorClient.count("undo") > 0;
        redoButton.active = EditorClient.count("redo") > 0;
        saveButton.setMessage(Component.literal(EditorClient.flag("dirty") ? "Сохранить*" : "Сохранить"));
        exitButton.setMessage(Component.literal(
                System.currentTimeMillis() < exitArmed ? "Точно?" : "Выйти"));
    }

    private void togglePlay() {
        if (EditorClient.playing) {
            EditorClient.simple("pause");
            EditorClient.playing = false;          // not waiting for the round trip to show it
        } else {
            EditorClient.simple("play");
            EditorClient.playing = true;
        }
    }

    /** With unsaved changes, the first click only arms a confirmation for three seconds. */
    private void exit() {
        if (EditorClient.flag("dirty") && System.currentTimeMillis() > exitArmed) {
            exitArmed = System.currentTimeMillis() + 3000;
            EditorClient.toast("§eЕсть несохранённые изменения. Нажмите «Точно?», чтобы выйти без сохранения.");
            return;
        }
        PENDING.clear();
        EditorClient.simple("close");
    }

    /** Reads the fields back over the source into a fresh object; null when one won't parse. */
    private JsonObject readFields(JsonObject source) {
        JsonObject out = source.deepCopy();
        for (CueSchema.Field field : fieldDefs) {
            EditBox box = fields.get(field.name());
            if (box == null) continue;
            try {
                JsonElement value = CueSchema.fromText(field, box.getValue());
                if (value == null) out.remove(field.name());
                else out.add(field.name(), value);
            } catch (RuntimeException e) {
                EditorClient.toast("§c" + e.getMessage());
                return null;
            }
        }
        return out;
    }

    /**
     * Writes the edited cue back to the same track and index. Pending text is dropped only after a
     * successful parse, so a bad value stays in its box for correcting.
     */
    private void applyCue() {
        JsonObject cue = EditorClient.selectedCue();
        if (cue == null) return;
        JsonObject edited = readFields(cue);
        if (edited == null) return;
        sendCue(EditorClient.selTrack, EditorClient.selIndex, edited, null);
        PENDING.remove(selectionKey());
    }

    /** Sends a set_cue op; {@code to} moves the cue to another track. */
    private static void sendCue(String track, int index, JsonObject cue, String to) {
        JsonObject o = EditorClient.op("set_cue");
        o.addProperty("track", track);
        o.addProperty("index", index);
        o.add("cue", cue);
        if (to != null && !to.equals(track)) o.addProperty("to", to);
        EditorClient.send(o);
    }

    private void applyNode() {
        JsonObject node = EditorClient.selectedNode();
        if (node == null) return;
        JsonObject edited = readFields(node);
        if (edited == null) return;
        // For a Lua node the code box text replaces any code from the fields.
        if (codeBox != null) edited.addProperty("code", codeBox.getValue());
        JsonObject o = EditorClient.op("set_node");
        o.addProperty("id", EditorClient.selNode);
        o.add("node", edited);
        EditorClient.send(o);
        PENDING.remove(selectionKey());
    }

    private void applyActor() {
        // Entries that are not objects, and missing names, leave nothing to apply.
        JsonObject actor = EditorClient.actors().get(EditorClient.selActor) instanceof JsonObject a ? a : null;
        if (actor == null) return;
        JsonObject edited = readFields(actor);
        if (edited == null) return;
        JsonObject o = EditorClient.op("set_actor");
        o.addProperty("name", EditorClient.selActor);
        o.add("actor", edited);
        EditorClient.send(o);
        PENDING.remove(selectionKey());
    }

    /**
     * Sends one set_meta op per changed key, comparing with JsonElement.equals and skipping
     * unchanged keys. A cleared field gives null, which Gson's add stores as JSON null. Parsing
     * stops at the first error, and ops for earlier changed fields have already been sent.
     */
    private void applyMeta() {
        JsonObject doc = EditorClient.doc();
        for (CueSchema.Field field : fieldDefs) {
            EditBox box = fields.get(field.name());
            JsonElement value;
            try {
                value = CueSchema.fromText(field, box.getValue());
            } catch (RuntimeException e) {
                EditorClient.toast("§c" + e.getMessage());
                return;
            }
            JsonElement old = doc.get(field.name());
            if (value == null ? old == null : value.equals(old)) continue;
            JsonObject o = EditorClient.op("set_meta");
            o.addProperty("key", field.name());
            o.add("value", value);
            EditorClient.send(o);
        }
        PENDING.remove(selectionKey());
    }

    /**
     * Picks the first free name of the form actorN and creates a stone block actor. It then
     * selects the new name and resets the scroll, without rebuilding here.
     */
    private void addActor() {
        int n = 1;
        while (EditorClient.actors().has("actor" + n)) n++;
        String name = "actor" + n;
        JsonObject o = EditorClient.op("set_actor");
        o.addProperty("name", name);
        o.add("actor", JsonParser.parseString("{\"type\": \"block\", \"block\": \"minecraft:stone\"}"));
        EditorClient.send(o);
        EditorClient.clearSelection();
        EditorClient.selActor = name;
        propsScroll = 0;
    }

    /**
     * Uses the same node, cue, actor precedence as selectionKey. The pending entry is removed
     * before clearSelection, because the key depends on the selection. With nothing selected this
     * only clears and rebuilds.
     */
    private void deleteSelected() {
        if (EditorClient.selNode != null) {
            JsonObject o = EditorClient.op("remove_node");
            o.addProperty("id", EditorClient.selNode);
            EditorClient.send(o);
        } else if (EditorClient.selTrack != null) {
            JsonObject o = EditorClient.op("remove_cue");
            o.addProperty("track", EditorClient.selTrack);
            o.addProperty("index", EditorClient.selIndex);
            EditorClient.send(o);
        } else if (EditorClient.selActor != null) {
            JsonObject o = EditorClient.op("remove_actor");
            o.addProperty("name", EditorClient.selActor);
            EditorClient.send(o);
        }
        PENDING.remove(selectionKey());
        EditorClient.clearSelection();
        rebuildWidgets();
    }

    /**
     * Copies the selected cue to the current playhead tick on the same track, leaving the
     * selection unchanged. Ctrl+D reaches this too and does nothing without a selected cue.
     */
    private void duplicate() {
        JsonObject cue = EditorClient.selectedCue();
        if (cue == null) return;
        JsonObject copy = cue.deepCopy();
        copy.addProperty("at", Time.format(EditorClient.tick));
        JsonObject o = EditorClient.op("add_cue");
        o.addProperty("track", EditorClient.selTrack);
        o.add("cue", copy);
        EditorClient.send(o);
    }

    /** Moves the selected cut to the current eye position and view direction. */
    private void cutFromHere() {
        JsonObject cue = EditorClient.selectedCue();
        if (cue == null) return;
        JsonObject edited = cue.deepCopy();
        double[] p = hereEye();
        JsonArray pos = new JsonArray();
        for (double v : p) pos.add(v);
        edited.add("pos", pos);
        edited.remove("look");
        edited.addProperty("yaw", EditorClient.yaw());
        edited.addProperty("pitch", EditorClient.pitch());
        PENDING.remove(selectionKey());
        sendCue(EditorClient.selTrack, EditorClient.selIndex, edited, null);
    }

    /** Appends the current eye position and view direction as a point of the selected path. */
    private void addPathPoint() {
        JsonObject cue = EditorClient.selectedCue();
        if (cue == null) return;
        JsonObject edited = cue.deepCopy();
        JsonArray points = edited.has("points") && edited.get("points").isJsonArray()
                ? edited.getAsJsonArray("points") : new JsonArray();
        JsonObject point = new JsonObject();
        JsonArray pos = new JsonArray();
        for (double v : hereEye()) pos.add(v);
        point.add("pos", pos);
        point.addProperty("yaw", EditorClient.yaw());
        point.addProperty("pitch", EditorClient.pitch());
        points.add(point);
        edited.add("points", points);
        edited.remove("orbit");        // a path replaces any orbit
        PENDING.remove(selectionKey());
        sendCue(EditorClient.selTrack, EditorClient.selIndex, edited, null);
        EditorClient.toast("§aТочка " + points.size() + " добавлена");
    }

    // -----------------------------------------------------------------------------------------
    // Drawing

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The default background is drawn only when no world is loaded, so the world stays visible
        // behind the editor.
        if (minecraft.level == null) super.extractBackground(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Not pausing keeps the game ticking, so the player can fly and playback runs while the screen
     * is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Closes the screen once editing ends. A version change rebuilds every widget, and init then
     * records the new version.
     */
    @Override
    public void tick() {
        if (!EditorClient.editing()) {
            onClose();
            return;
        }
        if (EditorClient.version != seenVersion) rebuildWidgets();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Drawing order: the bottom strip, the panel or menu, the canvas, the status text, the
        // timeline, then messages and hints. super runs last so widgets end up on top.
        if (!EditorClient.editing()) return;
        updateButtons();
        int top = timelineTop();
        graphics.fill(0, top, width, height, BG);

        // Properties panel, or the add menu when it is open.
        if (!addMenu) {
            graphics.fill(panelLeft(), 0, width, top, BG);
            graphics.text(font, propsTitle, panelLeft() + 4, 6, TEXT);
            // Labels scroll with their fields and hide with them.
            int y = fieldsTop - propsScroll;
            for (CueSchema.Field field : fieldDefs) {
                if (y >= fieldsTop - 1 && y + FIELD_H <= fieldsBottom) {
                    graphics.text(font, field.name(), panelLeft() + 4, y, DIM);
                }
                y += FIELD_H;
            }
            // The heading shows only on the show panel when actors exist, matching the condition
            // for the actor buttons.
            if (EditorClient.selectedNode() == null && EditorClient.selectedCue() == null
                    && EditorClient.selActor == null && !EditorClient.actors().isEmpty()) {
                graphics.text(font, "Актёры:", panelLeft() + 4, fieldsBottom + 3, DIM);
            }
        } else {
            // Backdrop sized to the menu groups, plus a line of instructions.
            int menuBottom = 30;
            int menuRight = 0;
            for (int i = 0; i < menuGroups.size(); i++) {
                int[] at = menuGroups.get(i);
                int count = at[2];
                menuBottom = Math.max(menuBottom, at[1] + 12 + count * 20);
                menuRight = Math.max(menuRight, at[0] + 114);
            }
            graphics.fill(0, 0, Math.min(width, menuRight + 2), menuBottom + 4, BG);
            graphics.text(font, EditorClient.logicTab
                            ? "Какую ноду добавить? Наведите на кнопку, чтобы увидеть, что она делает. "
                            + "Точки берутся оттуда, где вы стоите."
                            : "Что добавить на " + Time.format(EditorClient.tick)
                            + " (красная линия)? Наведите на кнопку, чтобы увидеть, что она делает. "
                            + "Места берутся оттуда, где вы стоите.",
                    6, 4, TEXT);
            graphics.text(font, "§7Esc — закрыть список", 6, 14, DIM);
            for (int i = 0; i < menuGroups.size(); i++) {
                graphics.text(font, menuTitles.get(i), menuGroups.get(i)[0] + 2,
                        menuGroups.get(i)[1] + 2, 0xFFFFD040);
            }
        }

        // On the logic tab the node canvas fills the area left of the panel.
        if (EditorClient.logicTab && !addMenu) {
            // The canvas area is set every frame so it follows resizes. It stops 14 px above the
            // timeline, leaving room for the hint strip.
            canvas.area(0, 0, panelLeft(), top - 14);
            canvas.extract(graphics, font, mouseX, mouseY);
        }
        if (codeBox != null) {
            // The label sits 9 px above the code box.
            graphics.text(font, "code (Lua)", panelLeft() + 4, codeBox.getY() - 9, DIM);
        }

        // Transport readout between the buttons and the right edge.
        int length = EditorClient.length();
        // While scrubbing, the readout follows the mouse rather than the last server tick.
        int shown = scrubTick >= 0 ? scrubTick : EditorClient.tick;
        String status = Time.format(shown) + " / " + Time.format(length)
                + (EditorClient.logicPaused ? " §e(пауза логикой)§r" : "")
                + "   " + EditorClient.show();
        // The status goes right after the exit button and is skipped entirely if it would run past
        // the screen edge.
        int statusX = exitButton.getX() + exitButton.getWidth() + 8;
        if (statusX + font.width(status) < width) {
            graphics.text(font, status, statusX, top + 7, TEXT);
        }

        extractTimeline(graphics, mouseX, mouseY);

        int msgY = 4;
        String error = EditorClient.error();
        if (error != null) {
            // The error wraps to the width left of the panel instead of running off screen.
            for (FormattedCharSequence line : font.split(Component.literal("Ошибка в шоу: " + error),
                    Math.max(100, panelLeft() - 16))) {
                // Each wrapped line gets its own backdrop, and msgY moves down 10 px per line.
                graphics.fill(2, msgY - 1, 6 + font.width(line), msgY + 9, 0xC0300000);
                graphics.text(font, line, 4, msgY, 0xFFFF8080);
                msgY += 10;
            }
        }
        // The toast sits below any error lines, shows until toastUntil and is hidden while the add
        // menu covers the top.
        if (EditorClient.toast != null && System.currentTimeMillis() < EditorClient.toastUntil && !addMenu) {
            graphics.fill(2, msgY - 1, 6 + font.width(EditorClient.toast), msgY + 9, 0xA0000000);
            graphics.text(font, EditorClient.toast, 4, msgY, TEXT);
            msgY += 12;
        }

        if (!addMenu) {
            String hint = EditorClient.logicTab
                    ? "Тяните от выхода к ноде — провод · ПКМ по выходу/входу — убрать провода "
                    + "· Delete — удалить · Tab — таймлайн · P — пуск"
                    : "WASD, пробел, Shift — летать · ПКМ по миру — смотреть "
                    + "· P — пуск/пауза · Tab — логика · K — спрятать панель";
            // The hint strip sits in the 12 px just above the timeline.
            graphics.fill(2, top - 12, 6 + font.width(hint), top - 2, 0x90000000);
            graphics.text(font, hint, 4, top - 11, DIM);
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /** True when no track has any cues. */
    private boolean noCues() {
        for (String name : EditorClient.trackNames()) {
            if (!EditorClient.track(name).isEmpty()) return false;
        }
        return true;
    }

    private void extractTimeline(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (noCues()) {
            // With no cues yet, show how to get started instead of the timeline.
            int y = rowsTop() + 4;
            for (String line : List.of(
                    "§eШоу пока пустое. Как начать:",
                    "1. Долетите туда, где что-то должно случиться (панель не мешает: WASD, пробел, Shift).",
                    "2. Нажмите «+ Действие» и выберите, что произойдёт: оно встанет на время под красной линией.",
                    "3. Справа поправьте свойства и нажмите «Применить». P — посмотреть, «Сохранить» — записать.")) {
                graphics.text(font, line, rowsLeft() + 6, y, TEXT);
                y += 11;
            }
            return;
        }

        int left = rowsLeft();
        int right = rowsRight();
        int ruler = rulerTop();
        int rows = rowsTop();
        int length = EditorClient.length();

        // Ruler, using the first step that is at least 44 px wide.
        graphics.fill(left, ruler, right, ruler + 11, 0xFF20262C);
        // Candidate grid steps in ticks. The first step spanning at least 44 px is used, and the
        // largest is the fallback. At 1.75 ticks per pixel, 40 spans about 23 px and 100 spans
        // about 57 px, so the step is 100.
        int[] steps = {5, 10, 20, 40, 100, 200, 400, 600, 1200, 2400, 6000};
        int step = steps[steps.length - 1];
        for (int s : steps) {
            if (s / ticksPerPx >= 44) {
                step = s;
                break;
            }
        }
        // The clip reaches 9 px above the ruler for the marker names drawn there.
        graphics.enableScissor(left, ruler - 9, right, height);
        // The first line is rounded down to a multiple of the step and never starts below 0, so no
        // negative times are labelled. The loop stops at the right edge.
        int first = (int) Math.floor(viewStart / step) * step;
        for (int t = Math.max(0, first); tickToX(t) < right; t += step) {
            int x = tickToX(t);
            graphics.verticalLine(x, ruler, ruler + 11, 0xFF5A6670);
            graphics.text(font, Time.format(t), x + 2, ruler + 2, DIM, false);
            // A faint line runs down through all rows at each grid step.
            graphics.verticalLine(x, rows, height, 0x20FFFFFF);
        }

        // Everything after the end is dead time — say so.
        int endX = tickToX(length);
        if (endX < right) {
            graphics.fill(endX, rows, right, height, 0x40000000);
            graphics.verticalLine(endX, ruler, height, 0xFF808080);
        }

        // Markers on the ruler.
        JsonObject doc = EditorClient.doc();
        if (doc.has("markers") && doc.get("markers").isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : doc.getAsJsonObject("markers").entrySet()) {
                // Markers whose time fails to parse are skipped, so one bad entry does not stop
                // the timeline drawing.
                try {
                    int x = tickToX(CueSchema.time(m.getValue()));
                    graphics.fill(x, ruler, x + 1, ruler + 11, 0xFFFFD040);
                    graphics.text(font, m.getKey(), x + 2, ruler - 9, 0xFFFFD040);
                } catch (RuntimeException ignored) {
                }
            }
        }
        graphics.disableScissor();

        // Tracks.
        List<String> names = EditorClient.trackNames();
        int visible = visibleRows();
        // Allows scrolling one row past the last track. With 10 tracks and 8 visible rows, the
        // maximum is 3.
        rowScroll = Math.max(0, Math.min(rowScroll, Math.max(0, names.size() + 1 - visible)));
        for (int r = 0; r < visible; r++) {
            int i = r + rowScroll;
            int y = rows + r * ROW_H;
            graphics.fill(0, y, right, y + ROW_H - 1, i % 2 == 0 ? BG_ROW : BG_ROW_ALT);
            if (i >= names.size()) {
                // The row after the last track gets a label only while a cue is being dragged.
                if (i == names.size() && drag == Drag.CUE) {
                    graphics.text(font, "§7новая", 4, y + 2, DIM);
                }
                continue;
            }
            String name = names.get(i);
            boolean selectedTrack = name.equals(EditorClient.selTrack);
            // Names are clipped to the label column; the selected track's name is drawn brighter.
            graphics.text(font, font.plainSubstrByWidth(name, LABEL_W - 6), 4, y + 2,
                    selectedTrack ? TEXT : DIM);
            // A per-row clip keeps cue blocks and labels from spilling into other rows or the
            // label column.
            graphics.enableScissor(left, y, right, y + ROW_H);
            JsonArray cues = EditorClient.track(name);
            for (int c = 0; c < cues.size(); c++) {
                if (!cues.get(c).isJsonObject()) continue;
                boolean selected = selectedTrack && c == EditorClient.selIndex;
                JsonObject cue = cues.get(c).getAsJsonObject();
                if (selected && drag == Drag.CUE && dragMoved) continue;   // drawn at its new place below
                drawCue(graphics, cue, CueSchema.at(cue), y, selected);
            }
            graphics.disableScissor();
        }

        // The cue being dragged draws on its target row at its target time.
        if (drag == Drag.CUE && dragMoved && EditorClient.selectedCue() != null) {
            int r = names.indexOf(dragTrack);
            if (r < 0) r = names.size();
            int y = rows + (r - rowScroll) * ROW_H;
            if (y >= rows && y < height) {
                graphics.enableScissor(left, rows, right, height);
                drawCue(graphics, EditorClient.selectedCue(), dragTick, y, true);
                graphics.disableScissor();
                graphics.text(font, Time.format(dragTick), Math.max(left, tickToX(dragTick)), ruler - 9, TEXT);
            }
        }

        // The playhead is drawn only when it falls inside the row area.
        int shown = scrubTick >= 0 ? scrubTick : EditorClient.tick;
        int px = tickToX(shown);
        if (px >= left && px < right) {
            graphics.fill(px, ruler, px + 1, height, PLAYHEAD);
            graphics.fill(px - 2, ruler, px + 3, ruler + 3, PLAYHEAD);
        }
    }

    /**
     * Blocks are at least 4 px wide, so a cue at 100 with duration 0 still spans x0 to x0+4. The
     * label is clipped to the block width but given at least 60 px, so short blocks show text past
     * their end within the row clip.
     */
    private void drawCue(GuiGraphicsExtractor graphics, JsonObject cue, int at, int y, boolean selected) {
        int x0 = tickToX(at);
        int dur = CueSchema.duration(cue);
        int x1 = Math.max(x0 + 4, tickToX(at + dur));
        int color = CueSchema.color(CueSchema.str(cue, "do", ""));
        // Keeps the RGB part of the type colour and replaces its alpha, which is more opaque for
        // the selected cue.
        int fill = (color & 0x00FFFFFF) | (selected ? 0xF0000000 : 0xB0000000);
        graphics.fill(x0, y + 1, x1, y + ROW_H - 2, fill);
        graphics.fill(x0, y + 1, x0 + 1, y + ROW_H - 2, 0xFFFFFFFF);         // start edge
        if (selected) graphics.outline(x0 - 1, y, x1 - x0 + 2, ROW_H - 1, 0xFFFFFFFF);
        CueSchema.Type type = CueSchema.type(CueSchema.str(cue, "do", ""));
        String label = type != null ? type.label() : CueSchema.str(cue, "do", "?");
        String actor = CueSchema.str(cue, "actor", null);
        if (actor != null) label = label + " " + actor;
        int room = Math.max(x1 - x0 - 3, 60);
        graphics.text(font, font.plainSubstrByWidth(label, room), x0 + 2, y + 2, 0xFF101010, false);
    }

    // -----------------------------------------------------------------------------------------
    // Input

    private int rowAt(double y) {
        if (y < rowsTop()) return -1;
        return (int) ((y - rowsTop()) / ROW_H) + rowScroll;
    }

    /**
     * The hit span runs from 1 px before the start to the block's drawn end. On overlap the later
     * start wins, and ties go to the higher index through >=. Cues from 0 to 100 and from 50
     * clicked at tick 60 give the one at 50. Returns -1 when nothing is hit.
     */
    private int cueAt(String track, double mouseX) {
        JsonArray cues = EditorClient.track(track);
        int found = -1;
        int foundAt = Integer.MIN_VALUE;
        for (int c = 0; c < cues.size(); c++) {
            if (!cues.get(c).isJsonObject()) continue;
            JsonObject cue = cues.get(c).getAsJsonObject();
            int at = CueSchema.at(cue);
            int x0 = tickToX(at);
            int x1 = Math.max(x0 + 4, tickToX(at + CueSchema.duration(cue)));
            if (mouseX >= x0 - 1 && mouseX <= x1 && at >= foundAt) {   // later start wins on overlap
                found = c;
                foundAt = at;
            }
        }
        return found;
    }

    /**
     * Checked in order: widgets, the node canvas, the area above the timeline, pan, the ruler, cue
     * blocks, then empty rows, which scrub. Each branch that handles the click also sets the drag
     * mode used until release.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            // A widget took the click; if a text field now has focus, let go of held movement keys.
            if (typing()) KeyMapping.releaseAll();
            return true;
        }
        double mx = event.x();
        double my = event.y();
        // Losing focus makes typing() false, so keys go back to flight and shortcuts.
        setFocused(null);               // a click anywhere else means you are done typing there

        // Clicks inside the node canvas go to it.
        if (EditorClient.logicTab && !addMenu && canvas.contains(mx, my)) {
            // The press selects the node under it (an empty result clears the selection) and
            // starts a canvas drag.
            if (event.button() == 1) {
                // pressLeft returns an id to select, an empty string to clear or null to leave the
                // selection. The comparison treats no selection as an empty string, so pressing
                // the selected node, or empty space with nothing selected, causes no rebuild.
                String select = canvas.pressLeft(mx, my);
                drag = Drag.LOGIC;
                if (select != null && !select.equals(EditorClient.selNode == null ? "" : EditorClient.selNode)) {
                    EditorClient.clearSelection();
                    EditorClient.selNode = select.isEmpty() ? null : select;
                    propsScroll = 0;
                    rebuildWidgets();
                }
                return true;
            }
            if (event.button() == 3 && canvas.pressRight(mx, my)) return true;
            if (event.button() == 2) {
                canvas.pressLeft(-10000, -10000);   // press outside every node
                drag = Drag.LOGIC;
                return true;
            }
        }

        // Above the timeline, any click not handled by the earlier branches returns false.
        if (my < timelineTop()) {
            // Dragging over the world turns the player's view.
            if (event.button() == 3 && !addMenu && mx < panelLeft()) {
                drag = Drag.LOOK;
                return true;
            }
            return false;
        }

        // Button 2 pans anywhere in the timeline strip. Button 3 pans only from the ruler down,
        // since above it lie the transport buttons.
        if (event.button() == 2 || (event.button() == 3 && my >= rulerTop())) {
            drag = Drag.PAN;
            return true;
        }
        // Clicks in the label column or the right margin fall through.
        if (mx < rowsLeft() || mx > rowsRight()) return false;

        // The ruler band always scrubs, with a forced seek on press.
        if (my >= rulerTop() && my < rowsTop()) {
            drag = Drag.SCRUB;
            scrub(mx, true);
            return true;
        }

        int row = rowAt(my);
        List<String> names = EditorClient.trackNames();
        if (row >= 0 && row < names.size()) {
            String track = names.get(row);
            int c = cueAt(track, mx);
            if (c >= 0) {
                // Pressing an already selected cue starts a drag without a rebuild, so the panel
                // and its focus stay as they are.
                boolean changed = !track.equals(EditorClient.selTrack) || c != EditorClient.selIndex;
                EditorClient.clearSelection();
                EditorClient.selTrack = track;
                EditorClient.selIndex = c;
                JsonObject cue = EditorClient.selectedCue();
                int at = CueSchema.at(cue);
                drag = Drag.CUE;
                // For example, a cue at 100 grabbed at tick 130 gives a grab of 30; moving the
                // cursor to tick 200 places the cue at 170.
                dragGrab = xToTick(mx) - at;    // grab point, not cue start, so it doesn't jump
                dragTick = at;
                dragTrack = track;
                dragMoved = false;
                if (changed) {
                    propsScroll = 0;
                    rebuildWidgets();
                }
                return true;
            }
        }
        // A click on empty rows clears any cue or actor selection before scrubbing there.
        if (EditorClient.selTrack != null || EditorClient.selActor != null) {
            EditorClient.clearSelection();
            propsScroll = 0;
            rebuildWidgets();
        }
        drag = Drag.SCRUB;
        scrub(mx, true);
        return true;
    }

    private void scrub(double mx, boolean force) {
        // Clamped to the range 0 to the show length, then rounded to a whole tick.
        int t = (int) Math.round(Math.max(0, Math.min(EditorClient.length(), xToTick(mx))));
        scrubTick = t;
        long now = System.currentTimeMillis();
        if (force || now - lastSeek > 120) {            // throttled: holding the mouse down shouldn't flood the server
            lastSeek = now;
            EditorClient.seek(t, false);
        }
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        switch (drag) {
            case SCRUB -> scrub(event.x(), false);
            case CUE -> {
                // The grab offset is subtracted and the result clamped at tick 0.
                int t = (int) Math.round(Math.max(0, xToTick(event.x()) - dragGrab));
                // For example, 37 gives 7.4, which rounds to 7 and yields 35; 38 gives 7.6, which
                // rounds to 8 and yields 40.
                if (!event.hasShiftDown()) t = Math.round(t / 5f) * 5;   // snap to 5 ticks unless Shift is held
                int row = rowAt(event.y());
                List<String> names = EditorClient.trackNames();
                // Outside the track rows, the previous target track is kept.
                String track = (row >= 0 && row < names.size()) ? names.get(row) : dragTrack;
                if (t != dragTick || !track.equals(dragTrack)) dragMoved = true;
                dragTick = t;
                dragTrack = track;
            }
            // Dragging right lowers viewStart, so content follows the mouse; -20 is the same floor
            // the wheel uses.
            case PAN -> viewStart = Math.max(-20, viewStart - dx * ticksPerPx);
            case LOOK -> {
                if (minecraft.player != null) {
                    // Sensitivity 0.5 gives f = 0.5 and f cubed times 8 = 1.0. That is then scaled
                    // by the ratio of window width to GUI width, so GUI-pixel mouse motion turns
                    // the player as window pixels would.
                    double f = minecraft.options.sensitivity().get() * 0.6 + 0.2;
                    double k = f * f * f * 8.0 * ((double) minecraft.getWindow().getScreenWidth() / width);
                    minecraft.player.turn(dx * k, dy * k);
                }
            }
            case LOGIC -> {
                // The canvas decides whether the drag was consumed.
                return canvas.dragged(event.x(), event.y(), dx, dy);
            }
            case NONE -> {
                return super.mouseDragged(event, dx, dy);
            }
        }
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        Drag was = drag;
        // Reset before any branch runs, so an early return cannot leave a stale gesture.
        drag = Drag.NONE;
        if (was == Drag.LOGIC) {
            canvas.released(event.x(), event.y());
            return true;
        }
        if (was == Drag.SCRUB) {
            // Throttled drags can skip the last position, so the final spot is sent once more
            // before the scrub readout is dropped.
            if (scrubTick >= 0) EditorClient.seek(scrubTick, false);
            scrubTick = -1;
        } else if (was == Drag.CUE) {
            JsonObject cue = EditorClient.selectedCue();
            // A press without movement only selects the cue; a move sends the new start, and a
            // target track if it changed.
            if (dragMoved && cue != null) {
                JsonObject moved = cue.deepCopy();
                moved.addProperty("at", Time.format(dragTick));
                sendCue(EditorClient.selTrack, EditorClient.selIndex, moved, dragTrack);
                PENDING.remove(selectionKey());
            }
            dragMoved = false;
        } else if (was == Drag.PAN) {
            // nothing to commit — the view is local
        } else {
            return super.mouseReleased(event);
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Over the timeline, Shift pans 40 px per notch. Ctrl, or the wheel anywhere above the
        // rows, zooms. Otherwise the wheel scrolls tracks by one row.
        if (y >= timelineTop()) {
            boolean shift = InputConstants.isKeyDown(225) || InputConstants.isKeyDown(229);   // left/right Shift
            boolean ctrl = InputConstants.isKeyDown(224) || InputConstants.isKeyDown(228);    // left/right Ctrl
            if (shift) {
                viewStart = Math.max(-20, viewStart - scrollY * 40 * ticksPerPx);
            } else if (ctrl || y < rowsTop()) {
                // Zoom around the cursor.
                double anchor = xToTick(x);
                // Zooming in multiplies by 0.8 and zooming out by 1.25, and viewStart is reset so
                // the tick under the cursor stays put. At 2 ticks per pixel, 100 px in from
                // viewStart 0 the anchor is 200; zooming in gives 1.6 and a viewStart of 200-160 =
                // 40.
                ticksPerPx = Math.max(0.05, Math.min(200, ticksPerPx * (scrollY > 0 ? 0.8 : 1.25)));
                viewStart = Math.max(-20, anchor - (x - rowsLeft()) * ticksPerPx);
            } else {
                // Only the lower bound is set here; extractTimeline clamps the upper bound on the
                // next frame.
                rowScroll = Math.max(0, rowScroll - (int) Math.signum(scrollY));
            }
            return true;
        }
        if (!addMenu && x >= panelLeft()) {
            int total = fieldDefs.size() * FIELD_H;
            int room = fieldsBottom - fieldsTop;
            // Moves one field per notch, clamped between 0 and the overflow. Ten fields take 240
            // px; with 150 px of room the limit is 90.
            int next = Math.max(0, Math.min(Math.max(0, total - room), propsScroll - (int) Math.signum(scrollY) * FIELD_H));
            if (next != propsScroll) {
                propsScroll = next;
                rebuildWidgets();   // field positions are fixed in the widgets, so rebuild them
            }
            return true;
        }
        return super.mouseScrolled(x, y, scrollX, scrollY);
    }

    /** True while a text field has the keyboard — every keystroke there is the player's, not flight. */
    private boolean typing() {
        // Covers both the single-line fields and the Lua code box.
        return getFocused() instanceof EditBox || getFocused() instanceof MultiLineEditBox;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        // While typing, Escape only drops focus and Enter applies. Every other key goes to the
        // widget, so letters never trigger shortcuts or movement.
        if (typing()) {
            if (event.isEscape()) {
                setFocused(null);
                return true;
            }
            if (event.isConfirmation() && getFocused() instanceof EditBox) {
                // Enter in a single-line field applies the current selection; in the code box
                // it stays a newline.
                if (EditorClient.selectedNode() != null) applyNode();
                else if (EditorClient.selectedCue() != null) applyCue();
                else if (EditorClient.selActor != null) applyActor();
                else applyMeta();
                setFocused(null);
                return true;
            }
            return super.keyPressed(event);
        }
        // Escape and the panel key first close an open add menu, and otherwise close the editor.
        if (event.isEscape() || PelradexEventsEditor.panelKey().matches(event)) {
            if (addMenu) {
                addMenu = false;
                rebuildWidgets();
            } else {
                onClose();
            }
            return true;
        }
        // Movement keys go to the game while the editor is open.
        if (moveKey(event, true)) return true;

        // Ctrl shortcuts match on shortcutKey. Unknown combinations go to the default handling.
        int letter = event.shortcutKey();
        if (event.hasControlDown()) {
            switch (letter) {
                case 115 -> EditorClient.simple("save");                                   // S
                case 122 -> EditorClient.simple(event.hasShiftDown() ? "redo" : "undo");   // Z
                case 121 -> EditorClient.simple("redo");                                   // Y
                case 100 -> duplicate();                                                   // D
                default -> { return super.keyPressed(event); }
            }
            return true;
        }
        // Keys without Ctrl match on the raw key code.
        switch (key) {
            case 19 -> {                // P
                togglePlay();
                return true;
            }
            case 43 -> {                // Tab
                toggleLogic();
                return true;
            }
            case 42, 76 -> {            // Backspace, Delete
                deleteSelected();
                return true;
            }
            case 79, 80 -> {            // Right, Left
                // Ten ticks per press, or one with Shift held. The target is not clamped here.
                int step = event.hasShiftDown() ? 1 : 10;
                EditorClient.seek(EditorClient.tick + (key == 80 ? -step : step), false);
                return true;
            }
            case 74 -> {                // Home
                EditorClient.seek(0, false);
                return true;
            }
            default -> {
                return super.keyPressed(event);
            }
        }
    }

    /**
     * Sets the pressed state of whichever movement mapping the event matches and reports whether
     * the key counts as handled.
     */
    private boolean moveKey(KeyEvent event, boolean down) {
        Options o = minecraft.options;
        for (KeyMapping mapping : List.of(o.keyUp, o.keyDown, o.keyLeft, o.keyRight, o.keyJump, o.keyShift, o.keySprint)) {
            if (mapping.matches(event)) {
                mapping.setDown(down);
                // With Ctrl held the key is not consumed, so Ctrl shortcuts still work;
                // sprint is always consumed.
                return !event.hasControlDown() || mapping == o.keySprint;
            }
        }
        return false;
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        // Releases are always passed on, even for keys pressed before the screen opened, so no
        // movement key stays held.
        moveKey(event, false);
        return super.keyReleased(event);
    }

    @Override
    public void removed() {
        // Keys held through this screen would otherwise stay down after it closes.
        KeyMapping.releaseAll();
        super.removed();
    }

    @Override
    public void onClose() {
        // Clearing the screen triggers removed, which releases any held keys.
        minecraft.gui.setScreen(null);
    }
}
