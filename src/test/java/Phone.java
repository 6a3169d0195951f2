import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Drives the MIDlet as MicroEmulator's headless runner starts it (in-memory record store): key
 * codes into the canvas, and out what the screen draws, what the reader holds and what is stored.
 */
final class Phone {
    /**
     * Negative codes are the device's soft and arrow keys; the others are character codes, e.g. 35
     * is '#' and 48 is '0'.
     */
    static final int SELECT = -21, BACK = -22, UP = -1, DOWN = -6;
    static final int HASH = 35, STAR = 42, KEY0 = 48, KEY1 = 49, KEY5 = 53, KEY7 = 55, KEY9 = 57;

    /** The URLs the MIDlet handed to the platform, as MicroEmulator reports them. */
    static final List<String> urls = new CopyOnWriteArrayList<>();

    /** Starts the MIDlet and returns on its splash; a save record given is stored as record 1. */
    static void launch(byte[] saveRecord) {
        Message.addListener((level, title, text, thrown) -> {
            // Only the text from "http" on is kept, dropping whatever the message puts before the
            // URL.
            if (text != null && text.contains("http")) urls.add(text.substring(text.indexOf("http")));
        });
        // The system class loader loads the MIDlet, so the statics the tests read (demo,
        // ReaderCanvas, PageReader) are the ones it uses.
        Headless.main(new String[] { "--usesystemclassloader", "demo" });
        // Stored while the splash is still showing.
        if (saveRecord != null) save(saveRecord);
    }

    /** Stores the bytes as record 1, the save record. */
    static void save(byte[] record) {
        RecordStoreWrapper rs = new RecordStoreWrapper("xiaoyi");
        rs.pushRecord(record, true);
        rs.close();
    }

    /** Starts the MIDlet and returns once the splash has given way to the main menu. */
    static void start() {
        launch(null);
        // The screen state alone is not enough: the splash's animation thread must also have
        // ended.
        waitFor(() -> ReaderCanvas.screenState == 2 && PageReader.animThread == null);
        sync();
    }

    static void press(int... keys) {
        for (int k : keys) {
            demo.mainScreen.keyPressed(k);
            // Syncing after each key means the next key acts on the screen the previous one
            // produced.
            sync();
        }
    }

    /** Goes back to the main menu, out of the reader and out of the lists and help. */
    static void home() {
        while (demo.reading != 0) press(BACK);
        // One more BACK leaves the volume list or the help.
        if (ReaderCanvas.screenState != 2) press(BACK);
    }

    /** Waits for the thread of an animation, marquee or seek to end, then for its repaints. */
    static void settle() {
        waitFor(() -> PageReader.animThread == null);
        sync();
    }

    /** Waits until every repaint asked for so far has been painted. */
    static void sync() {
        // Once the MIDlet has quit there is no display to sync on.
        if (demo.instance == null) return;
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the pending repaints are serviced, so the latch opens only after
        // they have been painted.
        Display.getDisplay(demo.instance).callSerially(done::countDown);
        try {
            // After 10 s it returns even if the callback never ran.
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(BooleanSupplier condition) {
        // Fails after 15 s, polling every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The lines of the page the reader shows. */
    static List<String> page() {
        List<String> out = new ArrayList<>();
        for (Object line : PageReader.lines) out.add(line.toString());
        return out;
    }

    /** The strings the current screen draws, from one more paint on the event thread. */
    static List<String> screen() {
        List<String> drawn = new CopyOnWriteArrayList<>();
        // Records only the drawn strings; every other drawing call does nothing.
        Graphics g = new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                drawn.add(s);
            }
            public void setColor(int rgb) {}
            public void setFont(Font f) {}
            public void setClip(int x, int y, int w, int h) {}
            public void fillRect(int x, int y, int w, int h) {}
            public void drawRect(int x, int y, int w, int h) {}
            public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {}
            public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) {}
            public void drawImage(Image img, int x, int y, int anchor) {}
        };
        // Painted on the event thread, so it never overlaps the MIDlet's own paint.
        Display.getDisplay(demo.instance).callSerially(() -> demo.mainScreen.paint(g));
        sync();
        return drawn;
    }

    /** The paragraphs of a chapter resource; [0] is its header. */
    static String[] paragraphs(int code) {
        try (InputStream in = demo.class.getResourceAsStream("/" + code)) {
            // Paragraphs are separated by CRLF.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\r\n");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static boolean inChapter(int code, String line) {
        return String.join("", paragraphs(code)).contains(line);
    }

    /** Whether the page shows a line of the chapter's text. */
    static boolean shows(int code) {
        // Only lines of 9 or more characters count, so a short fragment that also appears in
        // another chapter decides nothing.
        return page().stream().anyMatch(line -> line.length() >= 9 && inChapter(code, line));
    }

    /** Whether the page begins at the chapter's first paragraph. */
    static boolean opened(int code) {
        // The page's first line is only the start of the paragraph.
        return paragraphs(code)[1].startsWith(page().get(0));
    }

    /** Presses the key until the page shows the chapter, at most 30 times. */
    static void pageUntil(int key, int code) {
        // Capped at 30 presses, so a chapter that is never reached fails instead of looping.
        for (int i = 0; i < 30 && !shows(code); i++) press(key);
        if (!shows(code)) throw new AssertionError("never reached " + code);
    }

    /** Presses the key until the page stays as it is, at most 30 times, and returns that page. */
    static List<String> pageToEnd(int key) {
        List<String> before;
        int i = 0;
        do {
            before = page();
            press(key);
        } while (!before.equals(page()) && ++i < 30);
        return page();
    }

    /** A save record as SaveData writes it, at volume 1 with no lines, in that font size and skin. */
    static byte[] saveRecord(int fontSize, int skin) {
        // Overwrites SaveData's shared statics; value [4] is the font size, [5] the skin and [6]
        // the chapter code, 10000 being volume one.
        SaveData.values = new int[10];
        SaveData.values[4] = fontSize;
        SaveData.values[5] = skin;
        SaveData.values[6] = 10000;
        SaveData.names = new String[0];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            new SaveData().write(new DataOutputStream(out));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }

    static int records() {
        RecordStoreWrapper rs = new RecordStoreWrapper("xiaoyi");
        int n = rs.getRecordCount();
        rs.close();
        return n;
    }

    /** The ten values of record n, read with SaveData; names land in SaveData.names. */
    static int[] record(int n) {
        RecordStoreWrapper rs = new RecordStoreWrapper("xiaoyi");
        // Record ids start at 1.
        byte[] data = rs.readRecord(n);
        rs.close();
        new SaveData().read(new DataInputStream(new ByteArrayInputStream(data)));
        // A copy, so a later read leaves the returned values unchanged.
        return SaveData.values.clone();
    }
}
