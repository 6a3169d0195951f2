/*
 * Checks choosing a volume from the list, screen state 1, reached from the main menu and from the
 * reader through KEY5 and the menu. The second test starts in the volume the first one left open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VolumeListTest {
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void a_fromTheMainMenuTheListWrapsAndOpensTheChosenVolume() {
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertEquals(1, ReaderCanvas.screenState);
        // UP from the first entry wraps to the last one, volume two.
        Phone.press(Phone.UP, Phone.SELECT);
        assertTrue(Phone.opened(20000));
        Phone.press(Phone.BACK, Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.DOWN, Phone.SELECT);
        assertTrue(Phone.opened(10000));
    }

    @Test
    public void b_fromTheReaderKey5AndTheMenuOpenTheList() {
        Phone.press(Phone.KEY5, Phone.UP, Phone.SELECT);
        // Opening a volume from the reader runs an animation, so the test waits for it to end
        // before reading the page.
        Phone.settle();
        assertTrue(Phone.opened(20000));
        Phone.press(Phone.SELECT, Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.DOWN, Phone.SELECT);
        Phone.settle();
        assertTrue(Phone.opened(10000));
    }
}
