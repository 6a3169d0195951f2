import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveData {

    // Ten persisted integer settings; values[7] holds the number of entries in names.
    public static int [] values = new int[10];

    // Persisted strings, written after the ten values.
    public static String [] names;

    // Write the ten values followed by every entry of names as UTF strings.
    public final void write( DataOutputStream dataOutput ) throws IOException {
        for( int i = 0; i < 10; i++ )
            dataOutput.writeInt( values[i] );

        // The count written here is not stored separately; read relies on values[7] matching
        // names.length, or the following bytes are misread.
        for( int j = 0; j < names.length; j++ )
            dataOutput.writeUTF( names[j] );
    }

    // Read the ten values and values[7] strings. On any error, reset values and set names to null.
    public final void read( DataInputStream dataInput ) {
        try {
            for( int i = 0; i < 10; i++ )
                values[i] = dataInput.readInt();

            // A negative values[7] throws here and is handled as a corrupt save by the catch
            // below.
            names = new String[ values[7] ];

            for( int j = 0; j < names.length; j++ )
                names[j] = dataInput.readUTF();

        } catch( Exception ex ) {
            // A partial read leaves earlier fields overwritten, so all ten are replaced rather
            // than kept.
            values = new int[10];
            names = null;
        }
    }
}
