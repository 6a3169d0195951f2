/*
 * Checks that a first run opens volume one and that continuing after leaving resumes the same
 * page. It then checks that a save record that cannot be read falls back to volume one. The second
 * test runs on the state the first one left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResumeTest {
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void a_firstRunOpensVolumeOneAndContinueResumesTheSavedPage() {
        assertTrue(Phone.screen().contains("开始阅读"));
        Phone.press(Phone.SELECT);
        assertTrue(Phone.opened(10000));
        // Opening a volume writes its first chapter code to record 1 straight away.
        assertEquals(10000, Phone.record(1)[6]);
        Phone.press(Phone.KEY5, Phone.DOWN, Phone.SELECT, Phone.DOWN);
        List<String> left = Phone.page();
        Phone.press(Phone.BACK);
        int chapter = Phone.record(1)[6];
        // Any chapter code in volume two divides by 10000 to give 2.
        assertEquals(2, chapter / 10000);
        assertTrue(Phone.screen().contains("继续上次阅读"));
        Phone.press(Phone.SELECT);
        assertEquals(left, Phone.page());
        // Continuing must keep the same chapter code in record 1.
        assertEquals(chapter, Phone.record(1)[6]);
    }

    @Test
    public void b_anUnreadableSaveRecordStartsAtVolumeOne() {
        Phone.home();
        // Three bytes overwrite record 1, and the reader must fall back to volume one's first
        // chapter and save that.
        Phone.save(new byte[] { 1, 2, 3 });
        Phone.press(Phone.SELECT);
        assertTrue(Phone.opened(10000));
        assertEquals(10000, Phone.record(1)[6]);
    }
}
