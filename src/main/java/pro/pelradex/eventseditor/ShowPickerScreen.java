/*
 * Lists the known shows from EditorClient.shows as a grid of buttons and adds a name box for a new
 * show; either choice sends an open request and closes the screen. Names are checked against
 * lowercase letters, digits, underscore and hyphen before anything is sent. The refresh button
 * re-sends hello, but the list is read only while init builds the widgets.
 */
package pro.pelradex.eventseditor;

import com.google.gson.JsonObject;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** The show the panel edits is chosen here. */
public final class ShowPickerScreen extends Screen {

    private EditBox name;

    public ShowPickerScreen() {
        super(Component.literal("Шоу"));
    }

    @Override
    protected void init() {
        // The panel is at most 320 wide and keeps a 10-pixel margin on each side on narrow
        // windows.
        int w = Math.min(320, this.width - 20);
        int left = (this.width - w) / 2;
        int y = 36;
        int cols = 3;
        // Splits the width into three columns with 4-pixel gaps: for w = 320, bw = (320 - 8) / 3 =
        // 104.
        int bw = (w - 4 * (cols - 1)) / cols;
        int i = 0;
        for (String show : EditorClient.shows) {
            // Fills rows left to right: i = 4 gives column 1 and row 1, so bx = left + 108 and by
            // = 36 + 22 = 58.
            int bx = left + (i % cols) * (bw + 4);
            int by = y + (i / cols) * 22;
            // Stops adding buttons once a row would come within 70 of the bottom, keeping room for
            // the name box and refresh button; shows beyond that get no button.
            if (by > this.height - 70) {
                break;
            }
            this.addRenderableWidget(Button.builder(Component.literal(show),
                            b -> open(show))
                    .bounds(bx, by, bw, 20).build());
            i++;
        }
        int bottom = this.height - 40;
        // Leaves w - 84 for the box so the 80-wide create button fits after a 4-pixel gap.
        this.name = this.addRenderableWidget(new EditBox(this.font, left, bottom, w - 84, 20,
                Component.literal("имя")));
        this.name.setHint(Component.literal("новое шоу: латиница, цифры, _ и -"));
        this.name.setMaxLength(48);
        this.addRenderableWidget(Button.builder(Component.literal("Создать"),
                        b -> open(name.getValue().trim()))
                .bounds(left + w - 80, bottom, 80, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Обновить"),
                        b -> EditorClient.simple("hello"))
                .bounds(left, bottom + 22, 80, 18).build());
    }

    private void open(String show) {
        // The whole string must match and the + needs at least one character, so a blank box and
        // any uppercase letter are both rejected with a toast.
        if (!show.matches("[a-z0-9_-]+")) {
            EditorClient.toast("§cИмя шоу: строчная латиница, цифры, _ и -");
            return;
        }
        JsonObject o = EditorClient.op("open");
        o.addProperty("show", show);
        EditorClient.send(o);
        // Closes right after sending, without waiting for the reply to the open request.
        onClose();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Enter in the name box creates or opens the typed show, like the create button.
        if (this.getFocused() == name && event.isConfirmation()) {
            open(name.getValue().trim());
            return true;
        }
        // The panel key closes the screen only when the name box lacks focus, so its character can
        // still be typed into a name.
        if (this.getFocused() != name && PelradexEventsEditor.panelKey().matches(event)) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        g.centeredText(this.font, "Какое шоу редактировать?", this.width / 2, 14, 0xFFFFFFFF);
        if (EditorClient.shows.isEmpty()) {
            g.centeredText(this.font, "§7Шоу пока нет: впишите имя нового внизу",
                    this.width / 2, 50, 0xFFFFFFFF);
        }
        // The toast is drawn only until the toastUntil millisecond timestamp has passed.
        if (EditorClient.toast != null && System.currentTimeMillis() < EditorClient.toastUntil) {
            g.centeredText(this.font, EditorClient.toast, this.width / 2, this.height - 54, 0xFFFFFFFF);
        }
        super.extractRenderState(g, mouseX, mouseY, a);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
