/*
 * Checks that BACK on the reader's exit page saves the page shown as record 1 and ends the MIDlet
 * without handing any URL to the platform.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ExitPageBackTest {
    @Test
    public void backOnTheReadersExitPageSavesAndQuitsWithoutAVisit() throws InterruptedException {
        Phone.start();
        Phone.press(Phone.SELECT, Phone.DOWN);
        List<String> page = Phone.page();
        Phone.press(Phone.SELECT, Phone.UP, Phone.SELECT, Phone.UP, Phone.SELECT, Phone.BACK);
        // demo.instance is null once the MIDlet has quit.
        assertNull(demo.instance);
        Phone.record(1);
        assertEquals(page, Arrays.asList(SaveData.names));
        // The pause gives a late URL time to show up before the list is checked for being empty.
        Thread.sleep(300);
        assertTrue(Phone.urls.isEmpty());
    }
}
