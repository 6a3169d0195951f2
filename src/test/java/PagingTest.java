/*
 * Checks paging through both volumes. UP on the first page does nothing, and each turn keeps the
 * last line as the next top line. Paging reaches chapters 10001 and 20000 and the end of 20001,
 * and paging back stops at the first page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class PagingTest {
    @Test
    public void pagesThroughChaptersAndVolumesAndBackAndStopsAtBothEnds() {
        Phone.start();
        Phone.press(Phone.SELECT);
        List<String> first = Phone.page();
        Phone.press(Phone.UP);
        assertEquals(first, Phone.page());
        Phone.press(Phone.DOWN);
        assertEquals(first.get(first.size() - 1), Phone.page().get(0));
        Phone.pageUntil(Phone.DOWN, 10001);
        Phone.pageUntil(Phone.DOWN, 20000);
        List<String> last = Phone.pageToEnd(Phone.DOWN);
        String[] end = Phone.paragraphs(20001);
        // endsWith lets the last drawn line be only the tail of a paragraph that wrapped across
        // lines.
        assertTrue(end[end.length - 1].endsWith(last.get(last.size() - 1)));
        Phone.pageUntil(Phone.UP, 10001);
        assertEquals(first, Phone.pageToEnd(Phone.UP));
    }
}
