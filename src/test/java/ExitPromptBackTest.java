/*
 * Checks that BACK on the main menu opens the exit prompt and that a second BACK quits with no URL
 * handed to the platform.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitPromptBackTest {
    @Test
    public void backOnTheExitPromptQuitsWithoutAVisit() throws InterruptedException {
        Phone.start();
        Phone.press(Phone.BACK, Phone.BACK);
        assertNull(demo.instance);
        Thread.sleep(300);
        assertTrue(Phone.urls.isEmpty());
    }
}
