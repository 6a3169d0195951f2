/*
 * Checks that four actions hand URLs to the platform in this order: the main menu entry, two
 * about-page entries that append the platform name as ua, and the exit page's visit prompt. That
 * prompt also saves the page into record 1 before the MIDlet quits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LinksTest {
    @Test
    public void theMainMenuTheAboutPagesAndTheExitPageHandTheSiteToThePlatform() {
        Phone.start();
        Phone.press(Phone.UP, Phone.SELECT);
        // Handing off this URL leaves the MIDlet running on the main menu, state 2.
        Phone.waitFor(() -> Phone.urls.size() == 1);
        assertEquals(2, ReaderCanvas.screenState);

        Phone.press(Phone.DOWN, Phone.SELECT);
        Phone.press(Phone.SELECT, Phone.UP, Phone.SELECT, Phone.DOWN, Phone.SELECT, Phone.SELECT);
        Phone.waitFor(() -> Phone.urls.size() == 2);
        Phone.press(Phone.BACK);
        Phone.press(Phone.SELECT, Phone.UP, Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.SELECT);
        Phone.waitFor(() -> Phone.urls.size() == 3);
        Phone.press(Phone.BACK, Phone.DOWN);
        List<String> page = Phone.page();
        Phone.press(Phone.SELECT, Phone.UP, Phone.SELECT, Phone.UP, Phone.SELECT);
        assertTrue(Phone.screen().contains("是否访问书吧？"));
        Phone.press(Phone.SELECT);
        Phone.waitFor(() -> Phone.urls.size() == 4);
        assertNull(demo.instance);

        // The two online links carry the microedition.platform system property as their ua query
        // value.
        String ua = "?ua=" + System.getProperty("microedition.platform");
        assertEquals(Arrays.asList("http://reader.example/?fr=book", "http://reader.example/online/" + ua,
            "http://reader.example/rss/" + ua, "http://reader.example/?fr=book"), Phone.urls);
        // Record 1 must hold the page shown before the exit prompt opened.
        Phone.record(1);
        assertEquals(page, Arrays.asList(SaveData.names));
    }
}
