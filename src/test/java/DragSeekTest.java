import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DragSeekTest {
    /** The percentage the seek bar shows, or -1. */
    private static int percent() {
        for (String s : Phone.screen()) {
            if (s.startsWith("当前进度：")) return Integer.parseInt(s.substring(5, s.length() - 1));
        }
        return -1;
    }

    @Test
    public void holdingMovesInStepsAndReleaseOpensThePageThatHoldsThePosition() {
        Phone.start();
        Phone.press(Phone.SELECT);
        demo.mainScreen.keyRepeated(Phone.KEY8);
        Phone.waitFor(() -> percent() >= 60);
        demo.mainScreen.keyReleased(Phone.KEY8);
        Phone.sync();
        // a forward jump keeps the old page's last line on top
        assertTrue(Phone.inChapter(10001, Phone.page().get(1)));

        // percent() paints; the menu opened and closed leaves no page turn pending for it to repeat
        Phone.press(Phone.SELECT, Phone.BACK);
        demo.mainScreen.keyRepeated(Phone.KEY1);
        Phone.waitFor(() -> percent() <= 20);
        demo.mainScreen.keyReleased(Phone.KEY1);
        Phone.sync();
        assertTrue(Phone.inChapter(10000, Phone.page().get(0)));
        assertEquals(demo.screenHeight / demo.altFontHeight, Phone.page().size());
    }
}
