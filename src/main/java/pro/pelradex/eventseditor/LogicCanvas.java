/*
 * Draws the node graph from EditorClient.nodes() and EditorClient.links() on a pannable grid, and
 * turns mouse presses, drags and releases into node moves, new wires and removed wires. World and
 * screen positions are related through panX/panY and the canvas corner x0/y0, and sx/sy apply that
 * mapping. Call area before extract or hit, since both read the bounds. A left drag starts in
 * pressLeft, is tracked by dragged and ends in released, which sends move_node or add_link ops.
 * pressRight sends remove_links.
 */
package pro.pelradex.eventseditor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Logic circuit canvas: nodes with output ports, joined by curved wires on a
 * pannable grid. Pure view model: edits are sent to the server as ops.
 */
final class LogicCanvas {

  /** Mouse target: the node, which output (null for the input port or the node body), and whether it is the input. */
  record Hit(String node, String out, boolean input) {}

  static final int NODE_W = 104;
  /**
   * HEAD is the coloured title bar height and ROW the height of one output row; port positions in
   * drawing, outPort and hit are all derived from these.
   */
  private static final int HEAD = 12, ROW = 10;

  int x0, y0, x1, y1;  // canvas bounds
  /**
   * With -20 the world origin appears 20px inside the canvas corner, because sx computes x0 + (x -
   * panX).
   */
  private double panX = -20, panY = -20;  // world position of the canvas origin
  private Drag drag = Drag.NONE;
  private String dragNode, dragOut;
  /**
   * Cursor offset inside the grabbed node, kept so the node does not jump to put its corner under
   * the cursor.
   */
  private double grabX, grabY;
  /**
   * Snapped world position of the dragged node; the JSON is only written on release.
   */
  private int dragX, dragY;
  /**
   * Stays false until the snapped position changes, so a plain click sends no move_node.
   */
  private boolean moved;
  private double mouseX, mouseY;

  private enum Drag { NONE, NODE, WIRE, PAN }

  void area(int x0, int y0, int x1, int y1) {
    this.x0 = x0; this.y0 = y0; this.x1 = x1; this.y1 = y1;
  }

  boolean contains(double x, double y) {
    return x >= x0 && x < x1 && y >= y0 && y < y1;
  }

  /** World coordinate for the canvas centre. */
  int[] centre() {
    // Half the canvas width minus half a node width, so a node placed here sits centred: a 400px
    // canvas with panX -20 gives -20 + 200 - 52 = 128, drawn at x0 + 148, spanning 148 to 252.
    return new int[] {(int) Math.round(panX + (x1 - x0) / 2.0 - NODE_W / 2),
        (int) Math.round(panY + (y1 - y0) / 2.0 - 20)};
  }

  private static int nodeX(JsonObject n) { return n.has("x") ? n.get("x").getAsInt() : 0; }
  private static int nodeY(JsonObject n) { return n.has("y") ? n.get("y").getAsInt() : 0; }

  private int sx(String id, JsonObject n) {
    // During a node drag the live dragX/dragY replace the stored position for that node only.
    int x = id.equals(dragNode) && drag == Drag.NODE ? dragX : nodeX(n);
    return x0 + (int) Math.round(x - panX);
  }

  private int sy(String id, JsonObject n) {
    int y = id.equals(dragNode) && drag == Drag.NODE ? dragY : nodeY(n);
    return y0 + (int) Math.round(y - panY);
  }

  static int height(JsonObject n) {
    // At least one row even with no outputs, leaving room for the summary line; two outputs give
    // 12 + 20 + 2 = 34.
    return HEAD + Math.max(1, LogicSchema.outputs(n).size()) * ROW + 2;
  }

  // ---- draw --------------------------------------------------------------

  void extract(GuiGraphicsExtractor g, Font font, int mx, int my) {
    mouseX = mx;
    mouseY = my;
    g.fill(x0, y0, x1, y1, 0xC0101418);
    int grid = 32;
    // floorMod keeps the offset in 0..31 for negative pans, so lines stay on world multiples of
    // 32; panX -20 puts the first line at x0 + 20, which is world x 0.
    int gx = Math.floorMod(-Math.round(panX), grid);
    for (int x = x0 + gx; x < x1; x += grid) g.fill(x, y0, x + 1, y1, 0x20FFFFFF);
    int gy = Math.floorMod(-Math.round(panY), grid);
    for (int y = y0 + gy; y < y1; y += grid) g.fill(x0, y, x1, y + 1, 0x20FFFFFF);
    g.enableScissor(x0, y0, x1, y1);
    JsonObject nodes = EditorClient.nodes();
    // Links first, so the nodes are drawn over them.
    for (JsonElement e : EditorClient.links()) {
      if (!e.isJsonObject()) continue;
      JsonObject l = e.getAsJsonObject();
      String from = CueSchema.str(l, "from", ""), to = CueSchema.str(l, "to", "");
      // Links to or from a node that is gone or is not an object are skipped.
      if (!(nodes.get(from) instanceof JsonObject a) || !(nodes.get(to) instanceof JsonObject b)) continue;
      int[] p = outPort(from, a, CueSchema.str(l, "out", "out"));
      // Also skipped when the source node no longer lists that output.
      if (p == null) continue;
      boolean hot = recently(from);
      // The wire ends at y + 6, the same point hit tests as the input port.
      wire(g, p[0], p[1], sx(to, b), sy(to, b) + 6, hot ? 0xFFFFFFFF : 0xFFB8C0C8);
    }
    // Live preview from the grabbed output to the cursor while pulling a wire.
    if (drag == Drag.WIRE && nodes.get(dragNode) instanceof JsonObject a) {
      int[] p = outPort(dragNode, a, dragOut);
      if (p != null) wire(g, p[0], p[1], mx, my, 0xFFFFD040);
    }
    for (Map.Entry<String, JsonElement> entry : nodes.entrySet()) {
      if (entry.getValue() instanceof JsonObject n) node(g, font, entry.getKey(), n);
    }
    g.disableScissor();
    if (nodes.isEmpty()) {
      int y = y0 + 8;
      for (String line : List.of("§eЛогика пока пустая.",
          "«+ Нода»: событие (зелёное), условие (жёлтое), действие (синее) или Lua.",
          "Потяните от выхода справа у ноды к другой ноде — это провод: сигнал идёт по нему.",
          "Например: «Начало шоу» → «Шанс 50%» → «Действие: молния».",
          "ПКМ по выходу — убрать провода, Delete — удалить ноду, Tab — обратно к таймлайну.")) {
        g.text(font, line, x0 + 8, y, 0xFFE8E8E8);
        y += 11;
      }
    }
  }

  private static boolean recently(String id) {
    Long at = EditorClient.fired.get(id);
    // A node, and every wire leaving it, is highlighted for 700 ms after its id gets a timestamp
    // in fired.
    return at != null && System.currentTimeMillis() - at < 700L;
  }

  private void node(GuiGraphicsExtractor g, Font font, String id, JsonObject n) {
    int x = sx(id, n), y = sy(id, n), h = height(n);
    int color = LogicSchema.color(CueSchema.str(n, "type", ""));
    boolean selected = id.equals(EditorClient.selNode);
    // A recent fire outranks selection for the border colour.
    int border = recently(id) ? 0xFFFFFFFF : selected ? 0xFFFFD040 : 0xFF000000;
    g.fill(x - 1, y - 1, x + NODE_W + 1, y + h + 1, border);
    g.fill(x, y, x + NODE_W, y + h, 0xF0202830);
    g.fill(x, y, x + NODE_W, y + HEAD, color);
    g.text(font, font.plainSubstrByWidth(LogicSchema.label(n), NODE_W - 4), x + 3, y + 2, 0xFFFFFFFF);
    // One line with the value that matters.
    String summary = summary(id, n);
    // Narrower than the title so the summary, which shares the first output row, leaves room for
    // that output's label.
    g.text(font, font.plainSubstrByWidth(summary, NODE_W - 30), x + 3, y + HEAD + 1, 0xFF9AA4AE);
    if (LogicSchema.hasInput(n)) g.fill(x - 3, y + 4, x + 2, y + 9, 0xFFE8E8E8);
    List<String> outs = LogicSchema.outputs(n);
    for (int i = 0; i < outs.size(); i++) {
      int py = y + HEAD + i * ROW + 3;
      String label = outs.get(i);
      // The default "out" output shows only its nub, no label.
      if (!label.equals("out")) {
        g.text(font, label, x + NODE_W - 4 - font.width(label), py - 1, 0xFFE8E8E8);
      }
      // Output nub: wires start here.
      g.fill(x + NODE_W - 2, py, x + NODE_W + 3, py + 5, 0xFFE8E8E8);
    }
  }

  /** The value of the one key that matters (with "%" for a chance), or the grey node id when nothing is set. */
  private static String summary(String id, JsonObject n) {
    String key = switch (CueSchema.str(n, "type", "")) {
      case "chance" -> "percent";
      case "wait" -> "time";
      case "on_marker" -> "marker";
      case "on_trigger", "set_var", "check" -> "name";
      case "viewers" -> "min";
      case "cue" -> "do";
      case "at_time" -> "at";
      case "every" -> "interval";
      case "counter" -> "times";
      case "jump" -> "to";
      default -> null;
    };
    String v = key != null && n.has(key) ? CueSchema.toText(n.get(key)) : "";
    // A chance with percent 50 shows "50%"; with no percent it shows the id.
    if (key != null && key.equals("percent") && !v.isEmpty()) v += "%";
    return v.isEmpty() ? "§8" + id : v;
  }

  private int[] outPort(String id, JsonObject n, String out) {
    // Returns null for an unknown output, and every caller then skips drawing or wiring.
    int i = LogicSchema.outputs(n).indexOf(out);
    if (i < 0) return null;
    return new int[] {sx(id, n) + NODE_W + 1, sy(id, n) + HEAD + i * ROW + 5};
  }

  /** Smooth cubic S-curve from an output nub to a target point. */
  private static void wire(GuiGraphicsExtractor g, int ax, int ay, int bx, int by, int color) {
    // Control points push the curve rightwards out of the output and into the target from the
    // left; the 30px minimum keeps short or backward wires curved. From x 100 to 300 the bend is
    // 100.
    double bend = Math.max(30, Math.abs(bx - ax) / 2.0);
    int steps = 40;
    double px = ax, py = ay;
    for (int i = 1; i <= steps; i++) {
      double t = i / (double) steps, u = 1 - t;
      double x = u * u * u * ax + 3 * u * u * t * (ax + bend) + 3 * u * t * t * (bx - bend) + t * t * t * bx;
      // Inner control points share the end y values, so the curve is level at both ends.
      double y = u * u * u * ay + 3 * u * u * t * ay + 3 * u * t * t * by + t * t * t * by;
      // Each of the 40 segments is filled with about one pixel per unit of length so steep parts
      // show no gaps.
      int n = (int) Math.max(1, Math.ceil(Math.hypot(x - px, y - py)));
      for (int k = 0; k < n; k++) {
        int qx = (int) Math.round(px + (x - px) * k / n);
        int qy = (int) Math.round(py + (y - py) * k / n);
        g.fill(qx, qy, qx + 1, qy + 1, color);
      }
      px = x;
      py = y;
    }
  }

  // ---- input -------------------------------------------------------------

  /** Hit test against the ports and node rectangles, not the wires. */
  Hit hit(double mx, double my) {
    JsonObject nodes = EditorClient.nodes();
    List<String> ids = List.copyOf(nodes.keySet());
    // Nodes are drawn in map order, so scanning backwards picks the node drawn on top.
    for (int k = ids.size() - 1; k >= 0; k--) {  // topmost (drawn last) first
      String id = ids.get(k);
      if (!(nodes.get(id) instanceof JsonObject n)) continue;
      int x = sx(id, n), y = sy(id, n);
      List<String> outs = LogicSchema.outputs(n);
      for (int i = 0; i < outs.size(); i++) {
        int py = y + HEAD + i * ROW + 5;
        // Ports are tested before the body, with 5px slack on each axis, so a nub on the node edge
        // wins.
        if (Math.abs(mx - (x + NODE_W)) <= 5 && Math.abs(my - py) <= 5) return new Hit(id, outs.get(i), false);
      }
      if (LogicSchema.hasInput(n) && Math.abs(mx - x) <= 5 && Math.abs(my - (y + 6)) <= 5) {
        return new Hit(id, null, true);
      }
      if (mx >= x && mx < x + NODE_W && my >= y && my < y + height(n)) return new Hit(id, null, false);
    }
    return null;
  }

  /** Begin a drag; returns the selected node id, "" when panning, or null when pulling a wire. */
  String pressLeft(double mx, double my) {
    Hit h = hit(mx, my);
    // An empty spot starts a pan; an input port or the body starts a node drag, since out is null
    // for both.
    if (h == null) { drag = Drag.PAN; return ""; }
    if (h.out() != null) {
      drag = Drag.WIRE; dragNode = h.node(); dragOut = h.out();
      return null;
    }
    JsonObject n = EditorClient.nodes().getAsJsonObject(h.node());
    drag = Drag.NODE; dragNode = h.node();
    dragX = nodeX(n); dragY = nodeY(n);
    grabX = mx - sx(h.node(), n); grabY = my - sy(h.node(), n);
    moved = false;
    return h.node();
  }

  void pan(double dx, double dy) {
    panX -= dx;
    panY -= dy;
  }

  boolean dragging() {
    return drag != Drag.NONE;
  }

  /** Track a dragged node live; pan the canvas. Returns whether it was consumed. */
  boolean dragged(double mx, double my, double dx, double dy) {
    switch (drag) {
      case NODE -> {
        // Inverse of sx: screen minus grab offset and canvas corner, plus pan.
        int nx = (int) Math.round(mx - grabX - x0 + panX);
        int ny = (int) Math.round(my - grabY - y0 + panY);
        // 37 becomes round(9.25) * 4 = 36 and 38 becomes round(9.5) * 4 = 40.
        nx = Math.round(nx / 4f) * 4;  // 4px grid snap
        ny = Math.round(ny / 4f) * 4;
        if (nx != dragX || ny != dragY) moved = true;
        dragX = nx;
        dragY = ny;
      }
      // Nothing to track; extract draws the preview from the stored mouse position.
      case WIRE -> {
      }
      // pan subtracts, so dragging right lowers panX and moves the content right.
      case PAN -> pan(dx, dy);
      default -> { return false; }
    }
    return true;
  }

  /** Finish a drag: move a node, or connect a wire when released on a node. */
  void released(double mx, double my) {
    Drag was = drag;
    // Cleared first so sx/sy stop using dragX/dragY; the local JSON is updated below so the node
    // stays put.
    drag = Drag.NONE;
    if (was == Drag.NODE && moved && EditorClient.nodes().get(dragNode) instanceof JsonObject n) {
      n.addProperty("x", dragX);
      n.addProperty("y", dragY);
      JsonObject o = EditorClient.op("move_node");
      o.addProperty("id", dragNode);
      o.addProperty("x", dragX);
      o.addProperty("y", dragY);
      EditorClient.send(o);
    }
    if (was == Drag.WIRE) {
      Hit h = hit(mx, my);
      // Releasing anywhere on another node that has an input port connects the wire, including on
      // its body or output nubs.
      if (h != null && !h.node().equals(dragNode) && EditorClient.nodes().get(h.node()) instanceof JsonObject t
          && LogicSchema.hasInput(t)) {
        JsonObject o = EditorClient.op("add_link");
        o.addProperty("from", dragNode);
        o.addProperty("out", dragOut);
        o.addProperty("to", h.node());
        EditorClient.send(o);
      }
    }
    dragNode = null;
  }

  /** Remove the wires of the clicked output or input port on right-click. */
  boolean pressRight(double mx, double my) {
    Hit h = hit(mx, my);
    // Reads as null or (no output and not input): only ports react, a body click returns false.
    if (h == null || h.out() == null && !h.input()) return false;
    JsonObject o = EditorClient.op("remove_links");
    // An input port clears every wire into the node; an output port clears only that output's
    // wires.
    if (h.input()) o.addProperty("to", h.node());
    else {
      o.addProperty("from", h.node());
      o.addProperty("out", h.out());
    }
    EditorClient.send(o);
    return true;
  }
}
