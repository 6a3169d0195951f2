/*
 * Checks that BACK from the reader stores the page as record 1 and returns to a menu. Leaving the
 * first volume returns to the volume list, and leaving the second returns to the main menu, which
 * then offers to continue.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LeaveTest {
    @Test
    public void backSavesThePositionAsRecordOneAndHandsKeysToTheMenus() {
        Phone.start();
        Phone.press(Phone.SELECT, Phone.DOWN);
        List<String> page = Phone.page();
        Phone.press(Phone.BACK);
        assertEquals(0, demo.reading);
        // leaving the first volume shows the volume list
        assertEquals(1, ReaderCanvas.screenState);
        // Field 6 holds a chapter code, and dividing by 10000 gives the volume; for example, 10001
        // gives 1.
        assertEquals(1, Phone.record(1)[6] / 10000);
        assertEquals(page, Arrays.asList(SaveData.names));
        Phone.press(Phone.BACK);
        assertEquals(2, ReaderCanvas.screenState);

        // This reopens the reader and moves it into volume two, which the record check below
        // confirms.
        Phone.press(Phone.SELECT, Phone.KEY5, Phone.DOWN, Phone.SELECT, Phone.DOWN);
        page = Phone.page();
        Phone.press(Phone.BACK);
        assertEquals(0, demo.reading);
        assertEquals(2, ReaderCanvas.screenState);
        assertEquals(2, Phone.record(1)[6] / 10000);
        assertEquals(page, Arrays.asList(SaveData.names));
        assertTrue(Phone.screen().contains("继续上次阅读"));
    }
}
