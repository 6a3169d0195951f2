/*
 * Checks the reader's settings in one session that starts inside the reader. Full screen is
 * toggled by KEY1 and by the menu. The font size is chosen through KEY7 and the menu. The skin is
 * cycled by STAR and KEY0 and previewed in the menu. The tests run in name order, and each begins
 * where the last one stopped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
    @BeforeClass
    public static void start() {
        Phone.start();
        // Every test below starts inside the reader, which is opened once here.
        Phone.press(Phone.SELECT);
    }

    @Test
    public void a_fullScreenTurnsOnAndOffWithKey1AndTheMenu() {
        assertTrue(Phone.screen().contains("选项"));
        Phone.press(Phone.KEY1);
        // With fullScreen set to 1, the 选项 label is no longer drawn.
        assertEquals(1, PageReader.fullScreen);
        assertFalse(Phone.screen().contains("选项"));
        Phone.press(Phone.KEY1);
        assertEquals(0, PageReader.fullScreen);
        Phone.press(Phone.SELECT, Phone.DOWN, Phone.SELECT);
        assertEquals(1, PageReader.fullScreen);
        Phone.press(Phone.SELECT, Phone.DOWN, Phone.SELECT);
        assertEquals(0, PageReader.fullScreen);
    }

    @Test
    public void b_anotherFontSizeLaysThePageOutAgainTheSameDoesNothing() {
        List<String> before = Phone.page();
        Phone.press(Phone.KEY7, Phone.SELECT);
        assertEquals(Font.SIZE_MEDIUM, demo.fontSize);
        // altFontHeight follows the height of the newly chosen font.
        assertEquals(Font.getFont(0, 0, Font.SIZE_MEDIUM).getHeight(), demo.altFontHeight);
        List<String> after = Phone.page();
        // A re-laid page holds as many lines as whole font heights fit on the screen; for example,
        // 320 / 20 gives 16.
        assertEquals(demo.screenHeight / demo.altFontHeight, after.size());
        // The new page starts at the same text, but lines of a different width can cut it off
        // shorter or longer.
        assertTrue(before.get(0).startsWith(after.get(0)) || after.get(0).startsWith(before.get(0)));
        Phone.press(Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.SELECT);
        // Choosing the size already in use leaves the page as it was.
        assertEquals(after, Phone.page());
        assertEquals(Font.SIZE_MEDIUM, demo.fontSize);
        List<String> screen = Phone.screen();
        assertTrue(screen.contains("中号"));
        // After the last SELECT the screen still draws 中号 and not the 选项 label; the BACK below
        // leaves that screen.
        assertFalse(screen.contains("选项"));
        Phone.press(Phone.BACK);
    }

    @Test
    public void c_skinsCycleJumpByFourAndPreviewInTheMenu() {
        Phone.press(Phone.STAR, Phone.STAR, Phone.STAR, Phone.STAR);
        // STAR steps the skin up by one: four presses from 0 reach 4, and a fifth wraps back to 0,
        // so the skins run from 0 to 4.
        assertEquals(4, demo.skin);
        Phone.press(Phone.STAR);
        assertEquals(0, demo.skin);
        Phone.press(Phone.KEY0);
        // KEY0 adds four modulo five, so 0 becomes 4.
        assertEquals(4, demo.skin);
        // 4 becomes 3 with KEY0, two STARs bring it to 0, and KEY0 brings it back to 4.
        Phone.press(Phone.KEY0, Phone.STAR, Phone.STAR, Phone.KEY0);
        assertEquals(4, demo.skin);
        Phone.press(Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.DOWN, Phone.DOWN);
        // Moving in the skin list previews a skin straight away, before it is chosen.
        assertEquals(2, demo.skin);
        Phone.press(Phone.SELECT);
        assertEquals(2, demo.skin);
        Phone.press(Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.UP);
        assertEquals(4, demo.skin);
        Phone.press(Phone.BACK);
        // BACK leaves the list with skin 0, not the 4 that was previewed.
        assertEquals(0, demo.skin);
    }
}
