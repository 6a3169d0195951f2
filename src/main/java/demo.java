import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class demo extends MIDlet {

    // Singleton reference so quit can reach the live instance.
    public static demo instance;

    public static int reading;

    public static int skin;

    // The canvas shown by the Display.
    public static ReaderCanvas mainScreen;

    // Primary font (FACE_SYSTEM, STYLE_PLAIN, SIZE_SMALL).
    public static Font font;

    // Secondary font (FACE_SYSTEM, STYLE_PLAIN, SIZE_SMALL).
    public static Font altFont;

    // Size value passed to Font.getFont (8 = SIZE_SMALL).
    public static int fontSize;

    public static int screenWidth;
    public static int screenHeight;

    // Pixel heights of the two fonts.
    public static int fontHeight;
    public static int altFontHeight;

    // Constructor: store singleton, configure fonts, create mainScreen.
    public demo() {
        instance = this;

        // Both fonts are requested with identical face, style and size.
        fontSize = Font.SIZE_SMALL;

        font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize );
        fontHeight = font.getHeight();
        altFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize );
        altFontHeight = altFont.getHeight();

        // Created last because the canvas may read the static fonts and heights set above.
        mainScreen = new ReaderCanvas();
    }

    // Called each time the app comes to the foreground; shows the canvas.
    public final void startApp() {
        Display.getDisplay( this ).setCurrent( mainScreen );
    }

    public final void pauseApp() {
    }

    // Let the overlay save and reset, then release the static references.
    public final void destroyApp( boolean unconditional ) throws MIDletStateChangeException {
        // The overlay saves before the statics below are cleared, since its state may depend on
        // them.
        if( ReaderCanvas.overlay != null ) {
            ReaderCanvas.overlay.saveState( true );
            ReaderCanvas.overlay.reset();
        }

        font = null;
        altFont = null;
        ReaderCanvas.textLines = null;
        ReaderCanvas.chapterNames = null;
        ReaderCanvas.overlay = null;
        mainScreen = null;
    }

    // Exit helper: destroy the app, run GC, notify the platform and drop the singleton.
    public static final void quit() {
        try {
            // A refusal to be destroyed is ignored; quit proceeds to notifyDestroyed either way.
            instance.destroyApp( true );
        } catch( MIDletStateChangeException ex ) {
        }

        System.gc();
        // Tells the platform the MIDlet has ended; destroyApp is not called again by the platform
        // after this.
        instance.notifyDestroyed();
        instance = null;
    }
}
