/*
 * Checks the help text, screen state 4, opened both from the main menu and from the reader. The
 * top of the screen starts at textLines[3]. The test pages down until the last line of textLines
 * is drawn, checks that paging stops there, and then pages back up to the starting line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class HelpTest {
    @Test
    public void helpPagesDownAndUpWithinTheTextFromTheMainMenuAndTheReader() {
        Phone.start();
        Phone.press(Phone.UP, Phone.UP, Phone.SELECT);
        assertEquals(4, ReaderCanvas.screenState);
        pageThroughTheHelp();
        Phone.press(Phone.BACK, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        Phone.press(Phone.SELECT, Phone.UP, Phone.SELECT, Phone.SELECT);
        pageThroughTheHelp();
    }

    private static void pageThroughTheHelp() {
        String[] text = ReaderCanvas.textLines;
        assertEquals(text[3], Phone.screen().get(0));
        List<String> screen = Phone.screen();
        // The ten-press cap makes a help text that never reaches its end fail instead of looping
        // forever.
        for (int i = 0; i < 10 && !screen.contains(text[text.length - 1]); i++) {
            Phone.press(Phone.DOWN);
            screen = Phone.screen();
        }
        String top = screen.get(0);
        assertTrue(screen.contains(text[text.length - 1]));
        // A DOWN at the end must leave the top line unchanged.
        Phone.press(Phone.DOWN);
        assertEquals(top, Phone.screen().get(0));
        for (int i = 0; i < 10 && !top.equals(text[3]); i++) {
            Phone.press(Phone.UP);
            top = Phone.screen().get(0);
        }
        assertEquals(text[3], top);
    }
}
