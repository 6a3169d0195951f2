/*
 * Runs the reader's menu screens on one full-screen canvas and hands control to the PageReader
 * overlay once a book is opened. The first paint draws the splash, fills textLines through
 * loadText, and starts a thread whose run waits two seconds and calls loadChapters, which applies
 * the font and skin saved in record 1 of the "xiaoyi" store, parses chapterNames and switches to
 * the main menu. From then on keyPressed moves screenState between the list screens and, on
 * opening a chapter, a bookmark or the last save, calls overlay.init and sets demo.reading to 1.
 * The static fields, and PageReader.animThread, are shared state between the paint path, the key
 * handlers and the background thread. Chapter positions are coded as chapter number times 10000,
 * so 30000 is the third chapter.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for the reader's menus: a splash screen, the main menu, the chapter list, bookmarks, help
 * and an exit prompt, chosen by screenState. While demo.reading is 0 this class draws and handles
 * keys itself. For any other value it hands painting and key events to the shared PageReader
 * overlay.
 */
public final class ReaderCanvas extends Canvas implements Runnable {

    /**
     * Main-menu highlight, kept in 0..4 by the up and down keys, which wrap from 4 to 0 and from 0
     * to 4; paint places the highlight box at (menuIndex - 2) rows from the centre row.
     */
    private int menuIndex = 0;
    /**
     * Values used here: 0 splash, 1 chapter list, 2 main menu, 3 bookmark list, 4 help text, 5
     * exit prompt; paint and keyPressed both switch on it.
     */
    public static int screenState = 0;   // 当前画面状态
    /**
     * Meaning depends on the screen: the selected chapter in state 1, the selected bookmark in
     * state 3 (record itemIndex + 2), and the first help line shown in state 4, offset past
     * textLines[0..2].
     */
    private int itemIndex;       // 通用列表索引
    /**
     * Number of trailing characters of the selected chapter title that drawChapterList shows; run
     * counts it down by one every 300 ms, and values of 5 or less make the full title show again.
     */
    public static int scrollOffset = 0;  // 滚动偏移计数
    /**
     * Set to the store's record count by loadChapters and forced to 1 when reading starts; the
     * main menu's first item reads "continue" when it is 1 or more and "start" otherwise.
     */
    public static int savedCount;    // 存档记录数量
    /**
     * Parsed from the "/capter" resource as pairs: entry 2k is chapter k+1's title with four
     * trailing characters that are cut off for display, and entry 2k+1 is parsed with
     * Integer.parseInt as the divisor for a bookmark's percentage.
     */
    public static String[] chapterNames;   // 章节名称数组
    /**
     * Lines of the "/text" resource after wrapping: entry 0 is the title-bar text of the main menu
     * and exit prompt, entries 1 and 2 are the splash lines, and entries from 3 on form the help
     * body.
     */
    public static String[] textLines; // 文本行数组
    /**
     * Created on the first open and reused afterwards; paint, run and the key handlers forward to
     * it only while demo.reading is not 0.
     */
    public static PageReader overlay;

    /* ================= 颜色常量 ================== */
    public static final int[] palette = {    // 基础调色板（每主题 6 个，共 5 个主题）
        4433378, 3512792, 2592205,
        2394311, 3908838, 2196931,
        14728814, 14202211, 13872985,
        13477967, 13082949, 12687933,
        16624104, 16424163, 16159197,
        15828951, 14511553, 15627728,
        8180555, 7720516, 7260220,
        6800180, 5682719, 5879845,
        4150375, 3689567, 3163480,
        2900307, 3097945, 3097428
    };

    /**
     * Indexed by demo.skin, one entry per theme; paint sets it as the default text colour before
     * the screen-specific drawing.
     */
    public static final int[] textColors = {    // 文本颜色 (每主题 1 个 ×5)
        2, 8137472, 9437549,
        1790465, 11517384
    };

    /**
     * Indexed by demo.skin; paint fills the whole canvas with it before drawing any menu screen
     * except the splash, which repaints white.
     */
    public static final int[] backgroundColors = {    // 背景色
        15532029, 16643775, 16771322,
        13955772, 1451055
    };

    /**
     * Indexed by demo.skin; used for frame outlines, the scroll dot and the dark outline drawn
     * behind white text.
     */
    public static final int[] accentColors = {    // 强调色（边框）
        87434, 8071680, 11685275,
        1986818, 3038600
    };

    public static final int[] extraColors = {    // 额外色
        1327732, 1868012, 5455379,
        15312671, 6099016, 14360744,
        1590016, 5688595, 76624,
        9412782
    };

    /**
     * Indexed by demo.skin; fills the selected row under white text in the menu, the chapter list
     * and the bookmark list.
     */
    public static final int[] highlightColors = {    // 选中行高亮色 (1 per theme × 5)
        17289, 9131538, 8000865,
        1855745, 3097945
    };

    public ReaderCanvas() {
        setFullScreenMode(true);
        // 初始化或清空共享的 Vector
        if (PageReader.lines == null) {
            // PageReader.lines is a static Vector shared with the overlay, so a new canvas either
            // creates it or empties what an earlier canvas left in it.
            PageReader.lines = new Vector<String>();
        } else {
            PageReader.lines.removeAllElements();
        }
    }

    /**
     * Runs on PageReader.animThread, which paint (splash) and the chapter-list keys start only
     * while that field is null, so at most one such thread is started from here at a time.
     */
    public final void run() {
        switch (demo.reading) {
            case 0:
                switch (screenState) {
                    case 0:   // 启动画面
                        try {
                            // The two-second pause keeps the splash on screen before loadChapters
                            // switches screenState to 2 and clears animThread.
                            Thread.sleep(2000L);
                            loadChapters();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:   // 章节列表滚动动画
                        Thread th = Thread.currentThread();
                        // The loop runs only while this thread is still the one stored in
                        // animThread; the back key, opening a chapter, or reaching the end below
                        // set the field to null and so end the loop after the current sleep and
                        // repaint.
                        while (th == PageReader.animThread) {
                            // Example: a displayed title of 20 characters starts scrollOffset at
                            // 20; the loop steps it down to 5 in 15 steps of 300 ms, about 4.5
                            // seconds, then clears animThread.
                            if (scrollOffset > 5) {
                                scrollOffset--;
                                try {
                                    Thread.sleep(300L);
                                } catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                PageReader.animThread = null;
                            }
                            repaint();
                        }
                        break;
                }
                break;
            default:
                if (overlay != null) {
                    overlay.run();
                }
        }
    }

    /**
     * Draws a rounded box centred vertically, 28 + 3 * fontHeight tall, with the logo and a prompt
     * line inside; paint calls it for screenState 5 through demo.mainScreen.
     */
    public final void drawConfirm(Graphics g, int themeIdx) {
        g.setFont(demo.font);
        // Example: screenHeight 320 and fontHeight 16 give a box height of 76 and boxY = (320 -
        // 76) / 2 = 122.
        int boxY = (demo.screenHeight - 28 - 3 * demo.fontHeight) / 2;
        System.out.println(boxY + "位置-----------------");
        g.setColor(palette[themeIdx * 6 + 5]);
        g.fillRoundRect(2, boxY, demo.screenWidth - 4, 28 + 3 * demo.fontHeight, demo.fontHeight, demo.fontHeight);
        // The inner fill is drawn twice under two clips, shade 0 on the left half and shade 1 on
        // the right half, so the box shows two tones; the clip is reset to the full screen before
        // the outline.
        g.setClip(0, 0, demo.screenWidth / 2, demo.screenHeight);
        g.setColor(palette[themeIdx * 6 + 0]);
        g.fillRoundRect(3, boxY + 1, demo.screenWidth - 7, 28 + 3 * demo.fontHeight - 3, demo.fontHeight, demo.fontHeight);
        g.setClip(demo.screenWidth / 2, 0, demo.screenWidth / 2, demo.screenHeight);
        g.setColor(palette[themeIdx * 6 + 1]);
        g.fillRoundRect(3, boxY + 1, demo.screenWidth - 7, 28 + 3 * demo.fontHeight - 3, demo.fontHeight, demo.fontHeight);
        g.setClip(0, 0, demo.screenWidth, demo.screenHeight);
        g.setColor(accentColors[themeIdx]);
        g.drawRoundRect(3, boxY + 1, demo.screenWidth - 7, 28 + 3 * demo.fontHeight - 3, demo.fontHeight, demo.fontHeight);
        // Centres the logo assuming an image 106 pixels wide; the image is loaded from the jar on
        // each call.
        int logoX = (demo.screenWidth - 106) / 2;
        try {
            g.drawImage(Image.createImage("/logo.png"), logoX, boxY + demo.fontHeight, Graphics.TOP | Graphics.LEFT);
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
        g.setClip(0, 0, demo.screenWidth, demo.screenHeight);
        // The prompt is drawn four times in the accent colour, shifted one pixel left, right, up
        // and down, then once in white on top, which gives white text with a dark outline.
        g.setColor(accentColors[themeIdx]);
        g.drawString("是否访问书吧？", demo.screenWidth / 2 - 1, boxY + 28 + demo.fontHeight * 3 / 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString("是否访问书吧？", demo.screenWidth / 2 + 1, boxY + 28 + demo.fontHeight * 3 / 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString("是否访问书吧？", demo.screenWidth / 2, boxY - 1 + 28 + demo.fontHeight * 3 / 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString("是否访问书吧？", demo.screenWidth / 2, boxY + 1 + 28 + demo.fontHeight * 3 / 2, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xFFFFFF);
        g.drawString("是否访问书吧？", demo.screenWidth / 2, boxY + 28 + demo.fontHeight * 3 / 2, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Caps demo.skin at 4 before any colour array is indexed. KEY_NUM0 can push it as high as 7, and
     * the arrays hold only five themes.
     */
    public final void paint(Graphics g) {
        if (demo.skin > 4) demo.skin = 4;
        switch (demo.reading) {
            case 0:
                // Background and default text colour are set here so the list screens drawn below
                // only need to change colour for highlights.
                g.setFont(demo.font);
                g.setColor(backgroundColors[demo.skin]);
                g.fillRect(0, 0, demo.screenWidth, demo.screenHeight);
                g.setColor(textColors[demo.skin]);
                switch (screenState) {
                    case 0:   // 启动／封面页
                        System.out.println("sdfsdfsd");
                        g.setColor(255, 255, 255);
                        // The splash is where demo.screenWidth and demo.screenHeight are read from
                        // the canvas, and every other screen lays itself out from these values.
                        demo.screenHeight = getHeight();
                        demo.screenWidth = getWidth();
                        g.fillRect(0, 0, demo.screenWidth, demo.screenHeight);
                        g.setColor(0, 0, 0);
                        try {
                            // The logo's bottom edge sits on the vertical centre line so the text
                            // lines below start just under it.
                            Image logo = Image.createImage("/logo.png");
                            g.drawImage(logo, (demo.screenWidth - logo.getWidth()) / 2,
                                demo.screenHeight / 2 - logo.getHeight(), Graphics.TOP | Graphics.LEFT);
                        } catch (IOException e) {
                            System.out.println(e.getMessage());
                        }
                        // textLines is rebuilt on each splash paint, and entries 1 and 2 must
                        // exist for the drawing below.
                        loadText();
                        if (demo.font.stringWidth(textLines[1]) > demo.screenWidth - 10) {
                            g.drawString(textLines[1].substring(0, textLines[1].length() / 2),
                                demo.screenWidth / 2 - demo.fontHeight * 2, demo.screenHeight / 2 + demo.fontHeight / 2, Graphics.TOP | Graphics.HCENTER);
                            g.drawString(textLines[1].substring(textLines[1].length() / 2),
                                demo.screenWidth / 2 + demo.fontHeight * 2, demo.screenHeight / 2 + demo.fontHeight * 3 / 2 + 2, Graphics.TOP | Graphics.HCENTER);
                            g.drawString(textLines[2],
                                demo.screenWidth - 5, demo.screenHeight / 2 + demo.fontHeight * 5 / 2 + 4, Graphics.TOP | Graphics.RIGHT);
                        } else {
                            g.drawString(textLines[1],
                                demo.screenWidth / 2, demo.screenHeight / 2 + demo.fontHeight / 2, Graphics.TOP | Graphics.HCENTER);
                            g.drawString(textLines[2],
                                demo.screenWidth / 2 + demo.font.stringWidth(textLines[1]) / 2, demo.screenHeight / 2 + demo.fontHeight * 3 / 2 + 2, Graphics.TOP | Graphics.HCENTER);
                        }
                        // While loadChapters is still working animThread stays non-null, so
                        // further splash repaints do not start another loading thread.
                        if (PageReader.animThread == null) {
                            PageReader.animThread = new Thread(this);
                            PageReader.animThread.start();
                        }
                        System.out.println("sdfsdfsd222");
                        break;
                    case 1:   // 章节列表
                        drawChapterList(g, itemIndex, demo.skin);
                        break;
                    case 2:   // 主菜单
                        // Leaving the chapter, bookmark or help screen by any path passes through
                        // here, so itemIndex starts at 0 next time unless keyPressed sets it.
                        itemIndex = 0;
                        // Rows are spaced two pixels wider when more than five lines fit; example:
                        // screenHeight 320 and fontHeight 16 give (320 - 16 - 10) / 16 = 18, so
                        // gap is 18.
                        int gap = (demo.screenHeight - demo.fontHeight - 10) / demo.fontHeight > 5 ? demo.fontHeight + 2 : demo.fontHeight;
                        if (savedCount >= 1) {
                            // The five items sit at (k - 2) * gap from the centre row
                            // (screenHeight - fontHeight) / 2 for k from 0 to 4, plus 3 pixels;
                            // with height 320, font 16 and gap 18 the middle item's top is 155.
                            g.drawString("继续上次阅读", demo.screenWidth / 2, (demo.screenHeight - demo.fontHeight) / 2 - 2 * gap + 3, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            g.drawString("开始阅读", demo.screenWidth / 2, (demo.screenHeight - demo.fontHeight) / 2 - 2 * gap + 3, Graphics.TOP | Graphics.HCENTER);
                        }
                        g.drawString("读取书签", demo.screenWidth / 2, (demo.screenHeight - demo.fontHeight) / 2 - gap + 3, Graphics.TOP | Graphics.HCENTER);
                        g.drawString("章节目录", demo.screenWidth / 2, (demo.screenHeight - demo.fontHeight) / 2 + 3, Graphics.TOP | Graphics.HCENTER);
                        g.drawString("阅读帮助", demo.screenWidth / 2, (demo.screenHeight - demo.fontHeight) / 2 + gap + 3, Graphics.TOP | Graphics.HCENTER);
                        g.drawString("访问书吧", demo.screenWidth / 2, (demo.screenHeight - demo.fontHeight) / 2 + 2 * gap + 3, Graphics.TOP | Graphics.HCENTER);
                        // The highlight uses the same (menuIndex - 2) * gap offset as the items,
                        // so it lines up with the selected row; the selected label is then drawn
                        // again in white over it.
                        g.setColor(highlightColors[demo.skin]);
                        g.fillRoundRect(12, 2 + (demo.screenHeight - demo.fontHeight) / 2 + (menuIndex - 2) * gap, demo.screenWidth - 20 - 3, gap - 3, 8, 8);
                        g.setColor(accentColors[demo.skin]);
                        g.drawRoundRect(10, (demo.screenHeight - demo.fontHeight) / 2 + (menuIndex - 2) * gap, demo.screenWidth - 20, gap, 8, 8);
                        g.setColor(0xFFFFFF);
                        switch (menuIndex) {
                            case 0:
                                if (savedCount >= 1) {
                                    g.drawString("继续上次阅读", demo.screenWidth / 2, (demo.screenHeight - demo.fontHeight) / 2 - 2 * gap + 3, Graphics.TOP | Graphics.HCENTER);
                                } else {
                                    g.drawString("开始阅读", demo.screenWidth / 2, (demo.screenHeight - demo.fontHeight) / 2 - 2 * gap + 3, Graphics.TOP | Graphics.HCENTER);
                                }
                                break;
                            case 1:
                                g.drawString("读取书签", demo.screenWidth / 2, (demo.screenHeight - demo.fontHeight) / 2 - gap + 3, Graphics.TOP | Graphics.HCENTER);
                                break;
                            case 2:
                                g.drawString("章节目录", demo.screenWidth / 2, (demo.screenHeight - demo.fontHeight) / 2 + 3, Graphics.TOP | Graphics.HCENTER);
                                break;
                            case 3:
                                g.drawString("阅读帮助", demo.screenWidth / 2, (demo.screenHeight - demo.fontHeight) / 2 + gap + 3, Graphics.TOP | Graphics.HCENTER);
                                break;
                            case 4:
                                g.drawString("访问书吧", demo.screenWidth / 2, (demo.screenHeight - demo.fontHeight) / 2 + 2 * gap + 3, Graphics.TOP | Graphics.HCENTER);
                                break;
                        }
                        // Title text comes from textLines[0], so loadText must have run, which the
                        // splash paint ensures.
                        drawSoftKeys(g, textLines[0], "选择", "退出", true);
                        break;
                    case 3:   // 读取书签列表
                        drawBookmarks(g, itemIndex, demo.skin);
                        break;
                    case 4:   // 帮助内容
                        demo.mainScreen.drawHelp(g, itemIndex, demo.skin);
                        break;
                    case 5:   // 确认访问
                        System.out.println("sdfsdfsd333");
                        // The confirm box is drawn by the canvas held in demo.mainScreen, followed
                        // by this canvas's title and soft-key bars.
                        demo.mainScreen.drawConfirm(g, demo.skin);
                        drawSoftKeys(g, textLines[0], "访问", "退出", true);
                        break;
                }
                break;
            default:
                if (overlay != null) {
                    g.setFont(demo.altFont);
                    overlay.paint(g);
                }
        }
    }

    /**
     * Record 1 of the store is the continue-reading save and records 2 onward are bookmarks; up to
     * three bookmarks are shown, each on two rows: a percentage label above its name.
     */
    public final void drawBookmarks(Graphics g, int sel, int themeIdx) {
        g.setFont(demo.font);
        // A new wrapper is opened on each paint and closed on both branches below.
        RecordStoreWrapper rs = new RecordStoreWrapper("xiaoyi");
        // More than one record means at least one bookmark after the save in record 1.
        if (rs.getRecordCount() > 1) {
            byte[] data = null;
            g.setColor(highlightColors[themeIdx]);
            // Bookmark sel occupies rows 2 * sel + 1 and 2 * sel + 2; the highlight covers the
            // label row, for example sel 1 fills row 3 at y = 5 + 3 * fontHeight.
            g.fillRect(0, 5 + (sel * 2 + 1) * demo.fontHeight, demo.screenWidth, demo.fontHeight);
            for (int i = 1; i < rs.getRecordCount(); i++) {
                // Loop index i reads record i + 1, so bookmark i - 1 is record i + 1, the same
                // mapping keyPressed uses with itemIndex + 2.
                data = rs.readRecord(i + 1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                try {
                    // read fills the static fields SaveData.names and SaveData.values, which the
                    // lines below read; any exception from it is ignored here.
                    new SaveData().read(dis);
                } catch (Exception ex) {
                }
                // The name row is drawn in the theme text colour before the colour may switch to
                // white for the selected label.
                g.setColor(textColors[themeIdx]);
                switch (i - 1) {
                    case 0:
                        g.drawString(SaveData.names[0].trim(), 0, 6 + demo.fontHeight * 2, Graphics.TOP | Graphics.LEFT);
                        if (sel == 0) {
                            g.setColor(0xFFFFFF);
                        }
                        // Percentage is 100 * values[9] divided by the number in chapterNames[2k -
                        // 1], where k = values[6] / 10000 is the chapter; example: values[6] =
                        // 30000 and values[9] = 500 with chapterNames[5] = "2000" give 25%. The
                        // label is drawn at x 0 and x 1 to look bold.
                        g.drawString("标签一:位置" + 100 * SaveData.values[9] / Integer.parseInt(chapterNames[SaveData.values[6] / 10000 * 2 - 1]) + "%", 0, 6 + demo.fontHeight, Graphics.TOP | Graphics.LEFT);
                        g.drawString("标签一:位置" + 100 * SaveData.values[9] / Integer.parseInt(chapterNames[SaveData.values[6] / 10000 * 2 - 1]) + "%", 1, 6 + demo.fontHeight, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        g.drawString(SaveData.names[0].trim(), 0, 6 + demo.fontHeight * 4, Graphics.TOP | Graphics.LEFT);
                        if (sel == 1) {
                            g.setColor(0xFFFFFF);
                        }
                        g.drawString("标签二:位置" + 100 * SaveData.values[9] / Integer.parseInt(chapterNames[SaveData.values[6] / 10000 * 2 - 1]) + "%", 0, 6 + 3 * demo.fontHeight, Graphics.TOP | Graphics.LEFT);
                        g.drawString("标签二:位置" + 100 * SaveData.values[9] / Integer.parseInt(chapterNames[SaveData.values[6] / 10000 * 2 - 1]) + "%", 1, 6 + 3 * demo.fontHeight, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        g.drawString(SaveData.names[0].trim(), 0, 6 + demo.fontHeight * 6, Graphics.TOP | Graphics.LEFT);
                        if (sel == 2) {
                            g.setColor(0xFFFFFF);
                        }
                        g.drawString("标签三:位置" + 100 * SaveData.values[9] / Integer.parseInt(chapterNames[SaveData.values[6] / 10000 * 2 - 1]) + "%", 0, 6 + 5 * demo.fontHeight, Graphics.TOP | Graphics.LEFT);
                        g.drawString("标签三:位置" + 100 * SaveData.values[9] / Integer.parseInt(chapterNames[SaveData.values[6] / 10000 * 2 - 1]) + "%", 1, 6 + 5 * demo.fontHeight, Graphics.TOP | Graphics.LEFT);
                        break;
                }
            }
            // Closed only after all records have been read, since readRecord is called on this
            // wrapper inside the loop.
            rs.close();
        } else {
            rs.close();
            // With no bookmark, one highlighted centred row says none are available; select on
            // this screen then returns to the menu.
            g.setColor(highlightColors[themeIdx]);
            g.fillRect(0, (demo.screenHeight - demo.fontHeight) / 2, demo.screenWidth, demo.fontHeight);
            g.setColor(0xFFFFFF);
            g.drawString("无可用的标签", demo.screenWidth / 2, (demo.screenHeight - demo.fontHeight) / 2 + 1, Graphics.TOP | Graphics.HCENTER);
        }
        drawSoftKeys(g, "读取书签", "读取", "返回", true);
    }

    /**
     * Draws the optional title bar and the bottom soft-key bar with a clock in the centre, both in
     * the current skin's palette shades; the palette holds six shades per theme at demo.skin * 6 +
     * k.
     */
    public final void drawSoftKeys(Graphics g, String topText, String leftText, String rightText, boolean showTitleBar) {
        g.setFont(demo.font);
        // Hour and minute are read in the fixed GMT+8:00 zone, not the device's default zone.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00")).get(Calendar.HOUR_OF_DAY);
        int minute = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00")).get(Calendar.MINUTE);
        // A value under 10 gets a leading zero; example: hour 7 and minute 5 give "07:05", hour 14
        // and minute 30 give "14:30".
        String timeStr = (hour / 10 > 0 ? hour + ":" : "0" + hour + ":") + (minute / 10 > 0 ? minute + "" : "0" + minute);
        if (showTitleBar) {
            // The title bar is fontHeight + 4 tall, filled with shade 5, then four bands of shades
            // 0 to 3, each fontHeight / 4 tall and each started one pixel higher than the last so
            // they overlap.
            g.setColor(palette[demo.skin * 6 + 5]);
            g.fillRect(0, 0, demo.screenWidth, demo.fontHeight + 4);
            g.setColor(palette[demo.skin * 6 + 0]);
            // Example: fontHeight 16 gives bands at y 0, 3, 6 and 9, each 4 pixels tall.
            g.fillRect(0, 0, demo.screenWidth, demo.fontHeight / 4);
            g.setColor(palette[demo.skin * 6 + 1]);
            g.fillRect(0, demo.fontHeight / 4 - 1, demo.screenWidth, demo.fontHeight / 4);
            g.setColor(palette[demo.skin * 6 + 2]);
            g.fillRect(0, demo.fontHeight / 2 - 2, demo.screenWidth, demo.fontHeight / 4);
            g.setColor(palette[demo.skin * 6 + 3]);
            g.fillRect(0, demo.fontHeight * 3 / 4 - 3, demo.screenWidth, demo.fontHeight / 4);
            g.setColor(accentColors[demo.skin]);
            g.drawRect(0, 0, demo.screenWidth, demo.fontHeight + 4);
            g.drawString(topText, demo.screenWidth / 2 - 1, 4, Graphics.TOP | Graphics.HCENTER);
            g.drawString(topText, demo.screenWidth / 2 + 1, 4, Graphics.TOP | Graphics.HCENTER);
            g.drawString(topText, demo.screenWidth / 2, 3, Graphics.TOP | Graphics.HCENTER);
            g.drawString(topText, demo.screenWidth / 2, 5, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xFFFFFF);
            g.drawString(topText, demo.screenWidth / 2, 4, Graphics.TOP | Graphics.HCENTER);
        }
        // The bottom bar starts fontHeight + 7 above the screen bottom and uses the same banding,
        // with band height (fontHeight + 4) / 4.
        g.setColor(palette[demo.skin * 6 + 5]);
        g.fillRect(0, demo.screenHeight - demo.fontHeight - 7, demo.screenWidth, demo.fontHeight + 7);
        g.setColor(palette[demo.skin * 6 + 0]);
        g.fillRect(1, demo.screenHeight - demo.fontHeight - 6, demo.screenWidth - 2, (demo.fontHeight + 4) / 4);
        g.setColor(palette[demo.skin * 6 + 1]);
        g.fillRect(1, demo.screenHeight - demo.fontHeight - 6 + (demo.fontHeight + 4) / 4 - 1, demo.screenWidth - 2, (demo.fontHeight + 4) / 4);
        g.setColor(palette[demo.skin * 6 + 2]);
        g.fillRect(1, demo.screenHeight - demo.fontHeight - 6 + (demo.fontHeight + 4) * 1 / 2 - 2, demo.screenWidth - 2, (demo.fontHeight + 4) / 4);
        g.setColor(palette[demo.skin * 6 + 3]);
        g.fillRect(1, demo.screenHeight - demo.fontHeight - 6 + (demo.fontHeight + 4) * 3 / 4 - 3, demo.screenWidth - 2, (demo.fontHeight + 4) / 4);
        g.setColor(accentColors[demo.skin]);
        g.drawRect(1, demo.screenHeight - demo.fontHeight - 6, demo.screenWidth - 3, demo.fontHeight + 4);
        // Left and right soft-key boxes are 2 * fontHeight + fontHeight * 3 / 2 wide, 56 pixels
        // for fontHeight 16, with the right box mirrored against the right edge.
        g.drawRect(1, demo.screenHeight - demo.fontHeight - 6, demo.fontHeight * 2 + demo.fontHeight * 3 / 2, demo.fontHeight + 4);
        g.drawRect(demo.screenWidth - demo.fontHeight * 2 - demo.fontHeight * 3 / 2 - 2, demo.screenHeight - demo.fontHeight - 6, demo.fontHeight * 2 + demo.fontHeight * 3 / 2, demo.fontHeight + 4);
        // Each label and the clock get the four-offset dark outline first; the white pass below
        // draws them on top.
        g.drawString(leftText, demo.fontHeight - 1, demo.screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(leftText, demo.fontHeight + 1, demo.screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(leftText, demo.fontHeight, demo.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(leftText, demo.fontHeight, demo.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(timeStr, demo.screenWidth / 2 - 1, demo.screenHeight - 3, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString(timeStr, demo.screenWidth / 2 + 1, demo.screenHeight - 3, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString(timeStr, demo.screenWidth / 2, demo.screenHeight - 4, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString(timeStr, demo.screenWidth / 2, demo.screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString(rightText, demo.screenWidth - demo.fontHeight + 1, demo.screenHeight - 4, Graphics.BOTTOM | Graphics.RIGHT);
        g.drawString(rightText, demo.screenWidth - demo.fontHeight - 1, demo.screenHeight - 4, Graphics.BOTTOM | Graphics.RIGHT);
        g.drawString(rightText, demo.screenWidth - demo.fontHeight, demo.screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
        g.drawString(rightText, demo.screenWidth - demo.fontHeight, demo.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
        g.setColor(0xFFFFFF);
        g.drawString(leftText, demo.fontHeight, demo.screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(rightText, demo.screenWidth - demo.fontHeight, demo.screenHeight - 4, Graphics.BOTTOM | Graphics.RIGHT);
        g.drawString(timeStr, demo.screenWidth / 2, demo.screenHeight - 3, Graphics.BOTTOM | Graphics.HCENTER);
        // Restores a full-screen clip because drawConfirm leaves clips set and later drawing in
        // the same paint needs the whole canvas.
        g.setClip(0, 0, demo.screenWidth, demo.screenHeight);
    }

    // 从资源文件读取文本
    private String readResource(String resName) {
        // Reads the whole resource in 1 KB chunks and decodes it as UTF-8; returns null if an
        // IOException is thrown while reading.
        String content = null;
        InputStream stream = getClass().getResourceAsStream(resName);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            for (int len; (len = stream.read(buffer)) != -1;) {
                baos.write(buffer, 0, len);
            }
            baos.flush();
            byte[] data = baos.toByteArray();
            content = new String(data, "UTF-8");
            stream.close();
            baos.close();
            return content;
        } catch (IOException ex) {
        }
        return content;
    }

    /**
     * In the menus a held key repeats keyPressed, so lists and help pages keep moving; while
     * reading, the hold goes to the overlay's own handler.
     */
    public final void keyRepeated(int keyCode) {
        switch (demo.reading) {
            case 0:
                keyPressed(keyCode);
                return;
            default:
                if (overlay != null) {
                    overlay.onKeyHold(keyCode);
                }
        }
    }

    /**
     * Menu screens act only on press and repeat, so releases matter only to the overlay.
     */
    public final void keyReleased(int keyCode) {
        switch (demo.reading) {
            case 0:
                return;
            default:
                if (overlay != null) {
                    overlay.onKeyReleased(keyCode);
                }
        }
    }

    /**
     * Several raw key codes map to each action, which covers different handset key layouts. Which
     * screen acts on a key depends on screenState. Setting demo.reading to 1 hands all further
     * input to the overlay.
     */
    public final void keyPressed(int keyCode) {
        switch (demo.reading) {
            case 0:
                switch (keyCode) {
                    // These codes all act as select; what they do depends on screenState, and on
                    // the menu and exit prompt also on menuIndex.
                    case -42, -23, -21, 21 -> {   // 确认／选择功能
                        switch (screenState) {
                            case 1 -> {  // 从章节列表跳转到正文
                                // Clearing animThread ends the title-scroll loop in run before the
                                // overlay takes over.
                                PageReader.animThread = null;
                                // Opening a chapter from the list always resets the reader font to
                                // the small size.
                                demo.fontSize = Font.SIZE_SMALL;
                                demo.altFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                                demo.altFontHeight = demo.altFont.getHeight();
                                // Chapter positions are chapter number times 10000; example:
                                // itemIndex 2 opens chapter 3 at 30000.
                                int chapterStart = (itemIndex + 1) * 10000;
                                if (overlay == null) {
                                    overlay = new PageReader();
                                }
                                overlay.init(0, 0, 0, 0, chapterStart, 0, null, 0);
                                // From here on paint, run and the key handlers forward to the
                                // overlay; screenState 2 and menuIndex 0 make the menu come back
                                // on its first item when demo.reading returns to 0.
                                demo.reading = 1;
                                screenState = 2;
                                menuIndex = 0;
                                demo.mainScreen.repaint();
                            }
                            case 2, 5 -> {  // 主菜单／退出提示
                                // The exit prompt is mapped to case 5 so its select runs the
                                // visit-and-quit branch; on the menu the highlighted item picks
                                // the branch.
                                switch (screenState == 5 ? 5 : menuIndex) {
                                    case 0 -> {  // 继续上次阅读／开始阅读
                                        // Marks that a save exists, so the menu's first item reads
                                        // "continue" after reading ends.
                                        savedCount = 1;
                                        RecordStoreWrapper saveRs = new RecordStoreWrapper("xiaoyi");
                                        try {
                                            if (saveRs.getRecordCount() >= 1) {
                                                byte[] data = saveRs.readRecord(1);
                                                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                                                DataInputStream dis = new DataInputStream(bais);
                                                new SaveData().read(dis);
                                                // The saved font size and skin are applied before
                                                // init so the overlay lays out pages with the saved
                                                // font.
                                                demo.fontSize = SaveData.values[4];
                                                demo.skin = SaveData.values[5];
                                                demo.altFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, demo.fontSize);
                                                demo.altFontHeight = demo.altFont.getHeight();
                                                if (overlay == null) {
                                                    overlay = new PageReader();
                                                }
                                                // The saved chapter's volume index is only
                                                // range-checked here. If the check fails, reading
                                                // restarts at the first chapter (10000).
                                                if (SaveData.values[6] / 10000 - 1 >= 0 && SaveData.values[6] / 10000 - 1 <= chapterNames.length / 2 - 1) {
                                                    overlay.init(SaveData.values[0],
                                                        SaveData.values[1], SaveData.values[2], SaveData.values[3], SaveData.values[6], SaveData.values[8], SaveData.names, 4);
                                                } else {
                                                    overlay.init(0, 0, 0, 0, 10000, 0, null, 0);
                                                }
                                                demo.reading = 1;
                                                saveRs.close();
                                                itemIndex = 0;
                                                screenState = 2;
                                            } else {
                                                saveRs.close();
                                                if (overlay == null) {
                                                    overlay = new PageReader();
                                                }
                                                // With no saved record, reading starts at chapter 1
                                                // with all other init values zero and no names.
                                                overlay.init(0, 0, 0, 0, 10000, 0, null, 0);
                                                demo.reading = 1;
                                                itemIndex = 0;
                                                screenState = 2;
                                            }
                                        } catch (Exception ex) {
                                            // Any exception while reading or applying the save
                                            // falls back to the same fresh start at chapter 1,
                                            // with the store closed first.
                                            saveRs.close();
                                            if (overlay == null) {
                                                overlay = new PageReader();
                                            }
                                            overlay.init(0, 0, 0, 0, 10000, 0, null, 0);
                                            demo.reading = 1;
                                            itemIndex = 0;
                                            screenState = 2;
                                        }
                                        demo.mainScreen.repaint();
                                    }
                                    case 1 -> {   // 读取书签
                                        // Entering the bookmark list keeps itemIndex at 0, which
                                        // paint of the main menu has already set.
                                        screenState = 3;
                                        repaint();
                                    }
                                    case 2 -> {   // 章节目录
                                        RecordStoreWrapper saveRs = new RecordStoreWrapper("xiaoyi");
                                        try {
                                            itemIndex = 0;
                                            if (saveRs.getRecordCount() >= 1) {
                                                byte[] data = saveRs.readRecord(1);
                                                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                                                DataInputStream dis = new DataInputStream(bais);
                                                new SaveData().read(dis);
                                                // Preselects the saved chapter in the list; example:
                                                // values[6] = 30000 selects itemIndex 2, and a value
                                                // outside the chapter range falls back to 0.
                                                itemIndex = SaveData.values[6] / 10000 - 1;
                                                if (itemIndex < 0 || itemIndex > chapterNames.length / 2 - 1) {
                                                    itemIndex = 0;
                                                }
                                            }
                                        } catch (Exception ex) {
                                            itemIndex = 0;
                                        }
                                        screenState = 1;
                                        saveRs.close();
                                        // If the selected title without its last four characters
                                        // is wider than the screen, scrollOffset starts at its
                                        // displayed length and the scroll thread is started when
                                        // none is running.
                                        if (demo.font.stringWidth(chapterNames[itemIndex * 2].substring(0, chapterNames[itemIndex * 2].length() - 4)) > demo.screenWidth) {
                                            scrollOffset = chapterNames[itemIndex * 2].length() - 4;
                                            if (PageReader.animThread == null) {
                                                PageReader.animThread = new Thread(this);
                                                PageReader.animThread.start();
                                            }
                                        }
                                        repaint();
                                    }
                                    case 3 -> {   // 阅读帮助
                                        // Help starts at its first body line, which is
                                        // textLines[3] because drawHelp skips entries 0 to 2.
                                        itemIndex = 0;
                                        screenState = 4;
                                        repaint();
                                    }
                                    case 4 -> {   // 访问书吧
                                        try {
                                            // Asks the platform to open a web page; a failed
                                            // request is only printed and the menu stays.
                                            demo.instance.platformRequest("http://reader.example/?fr=book");
                                        } catch (ConnectionNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        repaint();
                                    }
                                    // menuIndex is limited to 0 to 4 by the up and down keys, so
                                    // this case is reached from the exit prompt (screenState 5),
                                    // whose select visits the site and quits.
                                    case 5 -> {   // 访问书吧并退出应用
                                        try {
                                            demo.instance.platformRequest("http://reader.example/?fr=book");
                                        } catch (ConnectionNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        demo.quit();
                                    }
                                }
                            }
                            case 3 -> {  // 从书签列表载入阅读状态
                                // Bookmark itemIndex is record itemIndex + 2 because record 1
                                // holds the continue-reading save.
                                RecordStoreWrapper bookmarkRs = new RecordStoreWrapper("xiaoyi");
                                if (bookmarkRs.getRecordCount() >= 2) {
                                    // At least two records are needed, the save plus one bookmark;
                                    // otherwise the list was shown empty and select just returns
                                    // to the menu.
                                    byte[] data = bookmarkRs.readRecord(itemIndex + 2);
                                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                                    DataInputStream dis = new DataInputStream(bais);
                                    try {
                                        new SaveData().read(dis);
                                    } catch (Exception ex) {
                                    }
                                    // As with the continue path, the bookmark's font size and skin
                                    // replace the current ones before the overlay is initialised
                                    // with its position values.
                                    demo.fontSize = SaveData.values[4];
                                    demo.skin = SaveData.values[5];
                                    demo.altFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, demo.fontSize);
                                    demo.altFontHeight = demo.altFont.getHeight();
                                    if (overlay == null) {
                                        overlay = new PageReader();
                                    }
                                    overlay.init(SaveData.values[0], SaveData.values[1],
                                        SaveData.values[2], SaveData.values[3], SaveData.values[6], SaveData.values[8], SaveData.names, 4);
                                    demo.reading = 1;
                                    bookmarkRs.close();
                                    itemIndex = 0;
                                    screenState = 2;
                                    demo.mainScreen.repaint();
                                } else {
                                    bookmarkRs.close();
                                    screenState = 2;
                                    itemIndex = 0;
                                    repaint();
                                }
                            }
                            case 4 -> {  // 从帮助页返回主菜单
                                itemIndex = 0;
                                screenState = 2;
                                repaint();
                            }
                        }
                    }
                    case -22, -7, 22 -> {  // 取消／后退键
                        // Back from the menu opens the exit prompt, back from the prompt quits,
                        // and back from any other screen stops title scrolling and returns to the
                        // menu.
                        if (screenState == 2) {
                            screenState = 5;
                            repaint();
                        } else if (screenState == 5) {
                            demo.quit();
                        } else {
                            PageReader.animThread = null;
                            itemIndex = 0;
                            screenState = 2;
                            repaint();
                        }
                    }
                    // Down; in each list the index wraps from the last entry to the first.
                    case -6, 6, KEY_NUM8 -> {  // 向下键
                        if (screenState == 1) {
                            // The chapter count is half the length of chapterNames because each
                            // chapter takes a title entry and a number entry.
                            if (itemIndex == chapterNames.length / 2 - 1) {
                                itemIndex = 0;
                            } else {
                                itemIndex++;
                            }
                            // Each move rechecks the new title's width and restarts scrolling from
                            // its full length when it is too wide.
                            if (demo.font.stringWidth(chapterNames[itemIndex * 2].substring(0, chapterNames[itemIndex * 2].length() - 4)) > demo.screenWidth) {
                                scrollOffset = chapterNames[itemIndex * 2].length() - 4;
                                if (PageReader.animThread == null) {
                                    PageReader.animThread = new Thread(this);
                                    PageReader.animThread.start();
                                }
                            }
                            repaint();
                        } else if (screenState == 2) {
                            if (menuIndex == 4) {
                                menuIndex = 0;
                            } else {
                                menuIndex++;
                            }
                            repaint();
                        } else if (screenState == 3) {
                            RecordStoreWrapper bookmarkRs = new RecordStoreWrapper("xiaoyi");
                            // The last bookmark index is record count minus 2; example: 4 records
                            // hold 3 bookmarks, indices 0 to 2.
                            if (itemIndex == bookmarkRs.getRecordCount() - 2) {
                                itemIndex = 0;
                            } else {
                                itemIndex++;
                            }
                            repaint();
                            bookmarkRs.close();
                        } else if (screenState == 4) {
                            // Help pages down by a full page while another full page remains, then
                            // by the remainder once. Example: 50 lines and 18 per page (height
                            // 320, font 16): 0 goes to 18, then 18 goes to 18 + 50 % 18 = 32, and
                            // 32 stops because it is not below 50 - 18.
                            int itemsPerPage = demo.screenHeight / demo.fontHeight - 2;
                            if (itemIndex <= textLines.length - 2 * itemsPerPage) {
                                itemIndex = itemIndex + demo.screenHeight / demo.fontHeight - 2;
                                demo.mainScreen.repaint();
                            } else if (itemIndex < textLines.length - demo.screenHeight / demo.fontHeight + 2) {
                                itemIndex += textLines.length % (demo.screenHeight / demo.fontHeight - 2);
                                demo.mainScreen.repaint();
                            }
                        }
                    }
                    // Up; in each list the index wraps from the first entry to the last.
                    case -1, 1, KEY_NUM2 -> {  // 向上键
                        if (screenState == 1) {
                            if (itemIndex == 0) {
                                itemIndex = chapterNames.length / 2 - 1;
                            } else {
                                itemIndex--;
                            }
                            if (demo.font.stringWidth(chapterNames[itemIndex * 2].substring(0, chapterNames[itemIndex * 2].length() - 4)) > demo.screenWidth) {
                                scrollOffset = chapterNames[itemIndex * 2].length() - 4;
                                if (PageReader.animThread == null) {
                                    PageReader.animThread = new Thread(this);
                                    PageReader.animThread.start();
                                }
                            }
                            repaint();
                        } else if (screenState == 2) {
                            if (menuIndex == 0) {
                                menuIndex = 4;
                            } else {
                                menuIndex--;
                            }
                            repaint();
                        } else if (screenState == 3) {
                            RecordStoreWrapper bookmarkRs = new RecordStoreWrapper("xiaoyi");
                            if (itemIndex == 0) {
                                // Wraps to the last bookmark using the same count-minus-2 rule as
                                // the down key.
                                itemIndex = bookmarkRs.getRecordCount() - 2;
                            } else {
                                itemIndex--;
                            }
                            repaint();
                            bookmarkRs.close();
                        } else if (screenState == 4) {
                            int itemsPerPage = demo.screenHeight / demo.fontHeight - 2;
                            // Help pages up by one page, or to the top when less than a page is
                            // above.
                            if (itemIndex >= itemsPerPage) {
                                itemIndex = itemIndex - demo.screenHeight / demo.fontHeight + 2;
                            } else {
                                itemIndex = 0;
                            }
                            demo.mainScreen.repaint();
                        }
                    }
                    // Star cycles the five themes 0 to 4 and back to 0.
                    case KEY_STAR -> {  // 切换背景配色
                        if (demo.skin < 4) {
                            demo.skin++;
                        } else {
                            demo.skin = 0;
                        }
                        demo.mainScreen.repaint();
                    }
                    // Example: skin 2 becomes 6, which paint then caps at 4 and stores; pressing 0
                    // again turns 4 into 0.
                    case KEY_NUM0 -> {  // 配色前后跳转 4 档
                        if (demo.skin < 4) {
                            demo.skin += 4;
                        } else {
                            demo.skin -= 4;
                        }
                        demo.mainScreen.repaint();
                    }
                }
                break;
            default:
                if (overlay != null) {
                    overlay.onKeyPressed(keyCode);
                }
        }
    }

    // 加载章节列表
    private void loadChapters() {
        // Runs on the splash thread after its two-second wait; loads saved settings, parses the
        // chapter list and switches to the main menu.
        System.out.println("111");
        RecordStoreWrapper rs = new RecordStoreWrapper("xiaoyi");
        // savedCount takes the full record count, so any existing record makes the menu offer to
        // continue.
        savedCount = rs.getRecordCount();
        if (savedCount >= 1) {
            byte[] data = rs.readRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            try {
                new SaveData().read(dis);
            } catch (Exception ex) {
            }
            // The font size and skin from the last save apply to the menus too, not only to the
            // reader.
            demo.fontSize = SaveData.values[4];
            demo.skin = SaveData.values[5];
            demo.altFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, demo.fontSize);
            demo.altFontHeight = demo.altFont.getHeight();
        }
        rs.close();
        System.out.println("222");
        String content = "";
        // The chapter resource is read the same way as readResource, but content starts as an
        // empty string, not null.
        InputStream stream = getClass().getResourceAsStream("/capter");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            for (int len; (len = stream.read(buffer)) != -1;) {
                baos.write(buffer, 0, len);
            }
            baos.flush();
            byte[] data = baos.toByteArray();
            content = new String(data, "UTF-8");
            stream.close();
            baos.close();
        } catch (IOException ex) {
        }
        System.out.println("333");
        Vector<String> temp = new Vector<String>();
        int start = 0;
        // A line ends at each '\r' and the next line starts two characters later, which skips a
        // following '\n'; text after the last '\r' is not added.
        for (int i = 0; i < content.length(); i++) {
            if (content.charAt(i) == '\r') {
                temp.addElement(content.substring(start, i));
                start = i + 2;
            }
        }
        // The first parsed line is skipped and the rest are trimmed; example: "H\r\nA\r\n100\r\n"
        // gives chapterNames ["A", "100"], one chapter.
        chapterNames = new String[temp.size() - 1];
        for (int i = 1; i < temp.size(); i++) {
            chapterNames[i - 1] = temp.elementAt(i).toString().trim();
            System.out.println(chapterNames[i - 1]);
        }
        System.out.println("444");
        // Clearing animThread lets the chapter list start its own scroll thread later.
        screenState = 2;
        PageReader.animThread = null;
        repaint();
    }

    // 绘制滚动条
    public final void drawScrollBar(Graphics g, int offset, int total, int themeIdx) {
        // Draws a 2 x 2 dot at the right edge whose height is proportional to offset / total, with
        // offset first clamped to 0..total.
        g.setColor(accentColors[themeIdx]);
        if (offset < 0) {
            offset = 0;
        } else if (offset > total) {
            offset = total;
        }
        // When PageReader.fullScreen is 0 the track height leaves room for the soft-key bar;
        // otherwise it uses the screen height less 10.
        if (PageReader.fullScreen == 0) {
            g.fillRoundRect(demo.screenWidth - 3, (demo.screenHeight - demo.fontHeight - 10) * offset / total, 2, 2, 2, 2);
        } else {
            g.fillRoundRect(demo.screenWidth - 3, (demo.screenHeight - 10) * offset / total, 2, 2, 2, 2);
        }
    }

    // 帮助内容绘制
    public final void drawHelp(Graphics g, int itemIndex, int themeIdx) {
        g.setFont(demo.font);
        // Example: height 320 and font 16 give 21, so loop steps 3 to 21 draw up to 19 lines, each
        // i drawing textLines[i + itemIndex].
        int visibleLines = demo.screenHeight / demo.fontHeight + 1;
        for (int i = 3; i <= visibleLines && i != textLines.length - itemIndex; i++) {
            g.drawString(textLines[i + itemIndex], 3, demo.fontHeight * (i - 3) + demo.altFontHeight / 2, Graphics.TOP | Graphics.LEFT);
        }
        // The scroll total is the line count less the visible-line count, so the dot moves as
        // itemIndex pages through the help.
        drawScrollBar(g, itemIndex, textLines.length - visibleLines, themeIdx);
        demo.mainScreen.drawSoftKeys(g, "阅读帮助", "确定", "返回", false);
    }

    // 章节列表绘制
    public final void drawChapterList(Graphics g, int idx, int themeIdx) {
        g.setFont(demo.font);
        g.setColor(textColors[themeIdx]);
        // Rows that fit between the bars; example: height 320 and font 16 give 310 / 16 - 2 = 17
        // chapters per page.
        int perPage = (demo.screenHeight - 10) / demo.fontHeight - 2;
        // With more chapters than fit, only the page holding idx is drawn, starting at idx /
        // perPage * perPage and stopping at the last chapter; example: idx 20 with 17 per page
        // draws chapters 17 to 33.
        if (chapterNames.length / 2 > perPage) {
            for (int i = 0; i < perPage && (idx / perPage * perPage + i) != chapterNames.length / 2; i++) {
                int index = (idx / perPage * perPage + i) * 2;
                g.drawString(chapterNames[index].substring(0, chapterNames[index].length() - 4), 2, (i + 1) * demo.fontHeight + 6, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            for (int i = 0; i < chapterNames.length / 2; i++) {
                g.drawString(chapterNames[i * 2].substring(0, chapterNames[i * 2].length() - 4), 2, (i + 1) * demo.fontHeight + 6, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setColor(0xFFFFFF);
        g.setColor(highlightColors[themeIdx]);
        // The highlight row is idx % perPage, matching the row the chapter has on its page.
        g.fillRect(0, (idx % perPage + 1) * demo.fontHeight + 5, demo.screenWidth, demo.fontHeight);
        g.setColor(0xFFFFFF);
        // While scrolling, only the last scrollOffset characters of the displayed title are drawn
        // over the highlight; example: a 24-character entry shows 20 characters, then 19, down to
        // 6, and at 5 the full title is drawn again from its start.
        if (scrollOffset > 5 && chapterNames[idx * 2].length() > 7 && demo.font.stringWidth(chapterNames[idx * 2].substring(0, chapterNames[idx * 2].length() - 4)) > demo.screenWidth) {
            g.drawString(chapterNames[idx * 2].substring(chapterNames[idx * 2].length() - 4 - scrollOffset, chapterNames[idx * 2].length() - 4), 2, (idx % perPage + 1) * demo.fontHeight + 6, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString(chapterNames[idx * 2].substring(0, chapterNames[idx * 2].length() - 4), 2, (idx % perPage + 1) * demo.fontHeight + 6, Graphics.TOP | Graphics.LEFT);
        }
        drawSoftKeys(g, "目录章节", "确定", "返回", true);
    }

    // 加载文本内容并分行
    public final void loadText() {
        System.out.println("555");
        // The help and splash text comes from the "/text" resource, decoded as UTF-8 by
        // readResource.
        String txt = readResource("/text");
        Vector<String> temp = new Vector<String>();
        int start = 0;
        // Lines end at '\r' with the next line starting two characters later; a line wider than
        // the screen less fontHeight is broken into pieces that fit.
        for (int i = 0; i < txt.length(); i++) {
            if (txt.charAt(i) == '\r') {
                if (demo.font.substringWidth(txt, start, i - start) > demo.screenWidth - demo.fontHeight) {
                    int p = start;
                    while (p <= i) {
                        // Grows the piece width w from 3 characters until it first exceeds the
                        // limit, then keeps w - 1 characters; example: limit 224 and 16-pixel
                        // characters exceed at w = 15, so 14 characters are kept.
                        for (int w = 3; w <= i - start; w++) {
                            if (demo.font.substringWidth(txt, p, w) > demo.screenWidth - demo.fontHeight) {
                                temp.addElement(txt.substring(p, p + w - 1));
                                p += w - 1;
                                break;
                            }
                        }
                        // Once the rest of the line fits it is added as the last piece and the
                        // wrap loop ends.
                        if (demo.font.substringWidth(txt, p, i - p) <= demo.screenWidth - demo.fontHeight) {
                            temp.addElement(txt.substring(p, i));
                            break;
                        }
                    }
                } else {
                    temp.addElement(txt.substring(start, i));
                }
                // Skips the '\n' after '\r', as loadChapters does.
                start = i + 2;
            }
        }
        // The first parsed line is dropped, so textLines[0] is the second line of the resource,
        // used as the menu title.
        textLines = new String[temp.size() - 1];
        for (int i = 1; i < temp.size(); i++) {
            textLines[i - 1] = temp.elementAt(i).toString();
        }
        System.out.println("666");
    }
}
