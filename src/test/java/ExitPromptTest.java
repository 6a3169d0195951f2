/*
 * Checks that BACK on the main menu shows the visit prompt as screen state 5, and that SELECT
 * there hands the site's URL to the platform and ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ExitPromptTest {
    @Test
    public void backOnTheMainMenuAsksAndSelectVisitsThenQuits() {
        Phone.start();
        Phone.press(Phone.BACK);
        assertEquals(5, ReaderCanvas.screenState);
        List<String> screen = Phone.screen();
        assertTrue(screen.contains("是否访问书吧？"));
        assertTrue(screen.contains("访问"));
        Phone.press(Phone.SELECT);
        // The URL can arrive after the key press returns, so the test polls until it does.
        Phone.waitFor(() -> Phone.urls.size() == 1);
        assertEquals("http://reader.example/?fr=book", Phone.urls.get(0));
        assertNull(demo.instance);
    }
}
