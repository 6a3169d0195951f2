import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DragSeekTest {
    /** The percentage the seek bar shows, or -1. */
    private static int percent() {
        for (String s : Phone.screen()) {
            // The prefix is 5 characters; the trailing "%" is cut, so "当前进度：60%" gives 60.
            if (s.startsWith("当前进度：")) return Integer.parseInt(s.substring(5, s.length() - 1));
        }
        return -1;
    }

    @Test
    public void holdingMovesInStepsAndReleaseOpensThePageThatHoldsThePosition() throws InterruptedException {
        Phone.start();
        Phone.press(Phone.SELECT);
        // A repeated key starts the seek, which keeps stepping until the release.
        demo.mainScreen.keyRepeated(Phone.DOWN);
        // Each poll paints once more through percent().
        Phone.waitFor(() -> percent() >= 60);
        demo.mainScreen.keyReleased(Phone.DOWN);
        Phone.sync();
        assertTrue(Phone.inChapter(10001, Phone.page().get(0)));

        // percent() paints; the menu opened and closed leaves no page turn pending for it to repeat
        Phone.press(Phone.SELECT, Phone.BACK);
        demo.mainScreen.keyRepeated(Phone.KEY1);
        Phone.waitFor(() -> percent() <= 20);
        demo.mainScreen.keyReleased(Phone.KEY1);
        Phone.sync();
        assertTrue(Phone.inChapter(10000, Phone.page().get(0)));
        // A full page holds screenHeight / altFontHeight lines.
        assertEquals(demo.screenHeight / demo.altFontHeight, Phone.page().size());
        // a bookmark set here counts no characters before the volume's first chapter
        Phone.press(Phone.HASH);
        Phone.settle();
        // Value [8] of the newest record, the bookmark just set.
        assertEquals(0, Phone.record(Phone.records())[8]);

        // held past the volume's start, the release opens its first page
        Phone.press(Phone.SELECT, Phone.BACK);
        demo.mainScreen.keyRepeated(Phone.KEY1);
        Phone.waitFor(() -> percent() <= 1);
        Thread.sleep(1000); // ticks of 300 ms: the next one clamps at 2% of the volume
        demo.mainScreen.keyReleased(Phone.KEY1);
        Phone.sync();
        // laid out from the line break before the text, which draws as nothing
        assertTrue(Phone.paragraphs(10000)[1].startsWith(Phone.page().get(0).strip()));
    }
}
