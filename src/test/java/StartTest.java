/*
 * Checks a launch from a stored save record. The splash, screen state 0, draws the title. Then the
 * main menu shows with the volume list loaded and the saved large font and skin 3 applied, and it
 * offers to continue.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashThenMainMenuWithTheVolumeListAndTheSavedFontAndSkin() {
        Phone.launch(Phone.saveRecord(Font.SIZE_LARGE, 3));
        assertEquals(0, ReaderCanvas.screenState);
        assertTrue(Phone.screen().contains("一部示例小说"));
        Phone.waitFor(() -> ReaderCanvas.screenState == 2);
        // chapterNames pairs each volume's title with a number; the first number is the divisor
        // for the bookmark percentages.
        assertArrayEquals(new String[] { "第一卷 灯塔0002", "1930", "第二卷 潮水退去以后，那些被海浪带走又送回来的旧东西0002", "1621" },
            ReaderCanvas.chapterNames);
        assertEquals(Font.SIZE_LARGE, demo.fontSize);
        // altFontHeight is the height of the font size restored from the record.
        assertEquals(Font.getFont(0, 0, Font.SIZE_LARGE).getHeight(), demo.altFontHeight);
        assertEquals(3, demo.skin);
        assertTrue(Phone.screen().contains("继续上次阅读"));
    }
}
