/*
 * Checks the reader's bookmarks through key presses on one running MIDlet: the empty list, one
 * bookmark set with the hash key and opened again from the reader and from the main menu, and the
 * limit of three kept newest first. The tests share the MIDlet's state and its record store, so
 * the name-ascending order fixed below makes each test start where the last one stopped. Record 1
 * is the save record, and bookmarks follow it as records 2 onward.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BookmarkTest {
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void a_withNoBookmarksTheListSaysSoAndSelectGoesBack() {
        // DOWN then SELECT on the main menu (state 2) opens the bookmark list, which is screen
        // state 3.
        Phone.press(Phone.DOWN, Phone.SELECT);
        assertEquals(3, ReaderCanvas.screenState);
        assertTrue(Phone.screen().contains("无可用的标签"));
        Phone.press(Phone.SELECT);
        assertEquals(2, ReaderCanvas.screenState);
    }

    @Test
    public void b_aBookmarkIsSetListedWithItsPercentageAndOpened() {
        Phone.press(Phone.UP, Phone.SELECT, Phone.DOWN);
        List<String> marked = Phone.page();
        Phone.press(Phone.HASH);
        Phone.settle();
        // One bookmark plus the save record makes two records.
        assertEquals(2, Phone.records());
        int[] mark = Phone.record(2);
        // Reading record 2 fills SaveData.names with the stored page lines, which must match the
        // page shown when the mark was set.
        assertEquals(marked, Arrays.asList(SaveData.names));
        // The label shows mark[9] as a percentage of chapterNames[1], the number listed after the
        // first volume's name; for example, 965 of 1930 gives 100 * 965 / 1930 = 50%.
        String label = "标签一:位置" + 100 * mark[9] / Integer.parseInt(ReaderCanvas.chapterNames[1]) + "%";

        // from the reader
        Phone.press(Phone.KEY5, Phone.DOWN, Phone.SELECT, Phone.KEY9);
        assertTrue(Phone.screen().contains(label));
        Phone.press(Phone.SELECT);
        Phone.settle();
        // Selecting the entry reopens exactly the page that was saved.
        assertEquals(marked, Phone.page());

        // from the main menu, after reading in another volume
        Phone.press(Phone.KEY5, Phone.DOWN, Phone.SELECT, Phone.DOWN, Phone.BACK, Phone.DOWN, Phone.SELECT);
        assertTrue(Phone.screen().contains(label));
        Phone.press(Phone.SELECT);
        assertEquals(marked, Phone.page());
        Phone.press(Phone.DOWN);
        // A DOWN turns one page, so the new top line is the saved page's last line.
        assertEquals(marked.get(marked.size() - 1), Phone.page().get(0));
    }

    @Test
    public void c_atMostThreeAreKeptTheNewestFirst() {
        List<String> firsts = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
            if (i == 0) Phone.press(Phone.SELECT, Phone.SELECT, Phone.SELECT); // the menu's 设置书签
            else Phone.press(Phone.HASH);
            Phone.settle();
            // Each new top line goes to the front, so firsts runs from newest to oldest.
            firsts.add(0, Phone.page().get(0));
        }
        // Three more marks after the first leave only four records: the save record and three
        // bookmarks, so the oldest mark was dropped.
        assertEquals(4, Phone.records());
        for (int i = 0; i < 3; i++) {
            Phone.record(i + 2);
            // Record 2 holds the newest mark and record 4 the oldest, each checked by its first
            // stored line.
            assertEquals(firsts.get(i), SaveData.names[0]);
        }
    }
}
