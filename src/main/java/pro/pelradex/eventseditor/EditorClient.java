package pro.pelradex.eventseditor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

/**
 * The client's view of the open show. The server pushes the session state; this class
 * mirrors it so every screen and the HUD can render without keeping its own copy, and it
 * gives screens one place to send ops.
 */
public final class EditorClient {

    /**
     * Holds only static session state that mirrors what the server sent; it is never instantiated.
     */
    private EditorClient() {}

    // --- Session ----------------------------------------------------------------------

    /** Shows the client may open — from {@code hello}. */
    static List<String> shows = new ArrayList<>();
    /** Whether the last server said this client may edit shows at all. */
    static boolean admin;
    /** The whole open session, or {@code null} when none is open. */
    static JsonObject state;
    /** Current playhead tick, mirrored between pushes for a smooth HUD. */
    static int tick;
    /** Whether playback is running. */
    static boolean playing;
    /** Selected cue: which track and its index inside that track. */
    static String selTrack;
    /**
     * -1 means no cue is selected; it is only meaningful while selTrack is non-null.
     */
    static int selIndex = -1;
    /** Selected logic node id, or null. */
    static String selNode;
    /** Whether the Logic tab is shown. */
    static boolean logicTab;
    /** Nodes that fired recently (id → the moment it fired), mirrored from tick pushes so
     *  the Logic tab can flash them. */
    static final Map<String, Long> fired = new HashMap<>();
    /** Whether the logic graph is frozen for debugging. */
    static boolean logicPaused;
    /** Selected actor. */
    static String selActor;
    /** When we last asked to open the editor, to time out when nothing answers. */
    static long openAsked;
    /** A short message shown over the HUD to surface server replies. */
    static String toast;
    static long toastUntil;

    /** Bumped on every state change. */
    static int version;

    /**
     * A session is open exactly while a state push is held; "closed" and reset() null it.
     */
    static boolean editing() {
        return state != null;
    }

    /**
     * Bumping version lets screens that cache by version notice that the session went away.
     */
    static void reset() {
        admin = false;
        shows = new ArrayList<>();
        state = null;
        clearSelection();
        version++;
    }

    /** Clears the selection. */
    static void clearSelection() {
        selTrack = null;
        selIndex = -1;
        selActor = null;
        selNode = null;
    }

    // --- Incoming ---------------------------------------------------------------------

    /** Routes an incoming string payload by its {@code type}. */
    static void receive(String json) {
        JsonObject o;
        try {
            // Anything that is not a JSON object is logged and dropped, so one bad message cannot
            // break the client.
            o = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            PelradexEventsEditor.LOG.warn("Bad editor message: {}", e.toString());
            return;
        }
        // Messages of unknown type fall through to the empty default and are ignored.
        switch (CueSchema.str(o, "type", "")) {
            case "hello" -> {
                admin = true;
                shows = new ArrayList<>();
                if (o.has("shows")) {
                    o.getAsJsonArray("shows").forEach(e -> shows.add(e.getAsString()));
                }
                // Sorted so the picker lists shows in a stable order, whatever order the server
                // used.
                shows.sort(null);
                Minecraft mc = Minecraft.getInstance();
                // If we were waiting on the picker, open it now.
                if (openAsked != 0L) {
                    openAsked = 0L;
                    // The picker opens only over the bare world, never replacing a screen the
                    // player opened meanwhile.
                    if (mc.gui.screen() == null) mc.gui.setScreen(new ShowPickerScreen());
                } else if (mc.gui.screen() instanceof ShowPickerScreen) {
                    // An answer to «Обновить»: the open picker is built anew with the new list.
                    mc.gui.setScreen(new ShowPickerScreen());
                }
            }
            case "tick" -> {
                // Playhead and which logic nodes just fired.
                tick = o.get("tick").getAsInt();
                playing = o.get("playing").getAsBoolean();
                logicPaused = o.has("paused") && o.get("paused").getAsBoolean();
                if (o.has("fired")) {
                    long now = System.currentTimeMillis();
                    // The wall-clock time is stored per node id. A node that fires again only
                    // refreshes its time.
                    o.getAsJsonArray("fired").forEach(e -> fired.put(e.getAsString(), now));
                }
            }
            case "state" -> {
                // A session counts as newly opened when none was held or the show name changed.
                // Only then is the selection reset and the editor screen opened.
                boolean opened = state == null
                        || !CueSchema.str(state, "show", "").equals(CueSchema.str(o, "show", ""));
                admin = true;
                state = o;
                tick = o.has("tick") ? o.get("tick").getAsInt() : 0;
                playing = o.has("playing") && o.get("playing").getAsBoolean();
                if (opened) clearSelection();
                // A selection sent by the server replaces the local one.
                if (o.has("select") && o.get("select").isJsonObject()) {
                    JsonObject s = o.getAsJsonObject("select");
                    // A server-sent node takes precedence: track and index are read only when no
                    // node is given.
                    clearSelection();
                    if (s.has("node")) {
                        selNode = s.get("node").getAsString();
                    } else {
                        selTrack = s.get("track").getAsString();
                        selIndex = s.get("index").getAsInt();
                    }
                }
                // Validate the selection against the new document; any stale part drops the whole
                // selection.
                if (selNode != null && !nodes().has(selNode)) clearSelection();
                if (selTrack != null && selectedCue() == null) clearSelection();
                if (selActor != null && !actors().has(selActor)) clearSelection();
                // Bumped after the selection is settled, so screens rebuilding on the new version
                // see a consistent pair.
                version++;
                if (opened) {
                    Minecraft mc = Minecraft.getInstance();
                    mc.gui.setScreen(new EditorScreen());
                }
            }
            case "closed" -> {
                state = null;
                clearSelection();
                version++;
                Minecraft mc = Minecraft.getInstance();
                // Only the editor screen is closed; other open screens, such as the picker, stay
                // up.
                if (mc.gui.screen() instanceof EditorScreen) mc.gui.setScreen(null);
            }
            case "error" -> toast("§c" + CueSchema.str(o, "text", "ошибка"));
            default -> {
            }
        }
    }

    /** Asks the server to open the editor; the answer opens the show picker. */
    static void askToOpen() {
        // canSend is false when the server never registered the payload channel, so there is no
        // point waiting.
        if (!ClientPlayNetworking.canSend(EditorPayload.TYPE)) {
            toast("§7На этом сервере нет редактора шоу");
            return;
        }
        openAsked = System.currentTimeMillis();
        simple("hello");
    }

    /** Gives up on a pending open that nothing answered. */
    static void tick() {
        // An answered "hello" clears openAsked first. After 2000 ms without one, e.g. asked at
        // t=10000 and now 12001, the request is abandoned.
        if (openAsked != 0L && System.currentTimeMillis() - openAsked > 2000L) {
            openAsked = 0L;
            // No editor service on this server, OR no permission for this user — the
            // client cannot tell the two apart.
            admin = false;
            toast("§7Редактор шоу только для админов (pelradex.events.command или оператор)");
        }
    }

    static void toast(String text) {
        toast = text;
        // A toast stays visible for 6 seconds; a newer toast replaces it.
        toastUntil = System.currentTimeMillis() + 6_000L;
    }

    // --- Outgoing ---------------------------------------------------------------------

    /** Sends one op to the server. Shows a toast instead when the op is too large or this
     *  server isn't running the service. */
    static void send(JsonObject op) {
        String json = op.toString();
        // The limit counts UTF-16 chars. It sits well under the 1,048,576 (1 << 20) cap of the
        // payload codec, and an oversized op is dropped here rather than sent.
        if (json.length() > 30_000) {
            toast("§cСлишком большое изменение, разбейте его на части");
            return;
        }
        if (ClientPlayNetworking.canSend(EditorPayload.TYPE)) {
            ClientPlayNetworking.send(new EditorPayload(json));
        } else {
            toast("§cНа этом сервере нет редактора шоу");
        }
    }

    static JsonObject op(String name) {
        JsonObject o = new JsonObject();
        o.addProperty("op", name);
        return o;
    }

    static void simple(String name) {
        send(op(name));
    }

    static void seek(int toTick, boolean play) {
        JsonObject o = op("seek");
        // Negative targets are clamped, e.g. seek(-5, …) sends and shows tick 0.
        o.addProperty("tick", Math.max(0, toTick));
        o.addProperty("play", play);
        // Optimistic local update so the playhead doesn't snap back until the server echoes.
        tick = Math.max(0, toTick);
        playing = play;
        send(o);
    }

    // --- Reading state (used by screens) ----------------------------------------------

    static JsonObject doc() {
        // A missing section yields a detached empty object. Writing into it does not change the
        // state.
        return state != null && state.has("doc") ? state.getAsJsonObject("doc") : new JsonObject();
    }

    static JsonObject tracks() {
        JsonObject d = doc();
        return d.has("tracks") && d.get("tracks").isJsonObject() ? d.getAsJsonObject("tracks") : new JsonObject();
    }

    static JsonObject actors() {
        JsonObject d = doc();
        return d.has("actors") && d.get("actors").isJsonObject() ? d.getAsJsonObject("actors") : new JsonObject();
    }

    static JsonObject logic() {
        JsonObject d = doc();
        return d.has("logic") && d.get("logic").isJsonObject() ? d.getAsJsonObject("logic") : new JsonObject();
    }

    static JsonObject nodes() {
        JsonObject l = logic();
        return l.has("nodes") && l.get("nodes").isJsonObject() ? l.getAsJsonObject("nodes") : new JsonObject();
    }

    static JsonArray links() {
        JsonObject l = logic();
        return l.has("links") && l.get("links").isJsonArray() ? l.getAsJsonArray("links") : new JsonArray();
    }

    static JsonObject selectedNode() {
        // Yields null both when nothing is selected and when the entry is not an object.
        return selNode != null && nodes().get(selNode) instanceof JsonObject n ? n : null;
    }

    /** Track names in document order. */
    static List<String> trackNames() {
        // A copy, so callers may reorder it. The order follows the keys of the tracks object as
        // received.
        return new ArrayList<>(tracks().keySet());
    }

    static JsonArray track(String name) {
        JsonElement e = tracks().get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The cue at {@code index} on {@code track}, or {@code null}. */
    static JsonObject cue(String track, int index) {
        JsonArray t = track(track);
        // Out-of-range indexes and non-object entries give null rather than throwing.
        return index >= 0 && index < t.size() && t.get(index).isJsonObject() ? t.get(index).getAsJsonObject() : null;
    }

    static JsonObject selectedCue() {
        return selTrack == null ? null : cue(selTrack, selIndex);
    }

    static String show() {
        return state == null ? "" : CueSchema.str(state, "show", "");
    }

    static int length() {
        // Never below 1, so callers can divide by it; a missing or zero length gives 1.
        return state != null && state.has("length") ? Math.max(state.get("length").getAsInt(), 1) : 1;
    }

    static String error() {
        return state != null && state.has("error") ? state.get("error").getAsString() : null;
    }

    static boolean flag(String key) {
        return state != null && state.has(key) && state.get(key).getAsBoolean();
    }

    static int count(String key) {
        return state != null && state.has(key) ? state.get(key).getAsInt() : 0;
    }

    /** Stage origin, or {@code null} if no stage is set. */
    static Vec3 stage() {
        if (state != null && state.has("stage")) {
            JsonObject s = state.getAsJsonObject("stage");
            return vec(s.getAsJsonArray("pos"));
        }
        return null;
    }

    static Vec3 vec(JsonArray a) {
        // Expects at least three numbers: x, y, z.
        return new Vec3(a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsDouble());
    }

    // --- Capture: "snapshot from world" helpers ---------------------------------------

    /** Camera position relative to the stage origin (if set), rounded to 0.1. */
    static double[] here() {
        Minecraft mc = Minecraft.getInstance();
        Vec3 origin = stage();
        // With no camera entity the position falls back to the world origin.
        Vec3 p = mc.getCameraEntity() != null ? mc.getCameraEntity().position() : Vec3.ZERO;
        if (origin != null) p = p.subtract(origin);
        return new double[]{round(p.x), round(p.y), round(p.z)};
    }

    static float yaw() {
        Minecraft mc = Minecraft.getInstance();
        // Rounded to whole degrees; 0 with no camera entity.
        return mc.getCameraEntity() != null ? Math.round(mc.getCameraEntity().getYRot()) : 0f;
    }

    static float pitch() {
        Minecraft mc = Minecraft.getInstance();
        return mc.getCameraEntity() != null ? Math.round(mc.getCameraEntity().getXRot()) : 0f;
    }

    private static double round(double v) {
        // One decimal place, e.g. 12.345 → 123.45 → 123 → 12.3.
        return Math.round(v * 10.0) / 10.0;
    }
}
