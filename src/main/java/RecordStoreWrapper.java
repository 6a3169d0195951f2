import javax.microedition.rms.RecordStore;

public final class RecordStoreWrapper {

    public RecordStore store; // underlying J2ME RMS store
    private String storeName; // name of the store opened by the constructor

    // Open (or create) the named RMS store.
    public RecordStoreWrapper( String name ) {

        this.storeName = name;

        try {
            this.store = RecordStore.openRecordStore( this.storeName, true );
        } catch( Exception ex ) {
            System.out.println( ex.toString() );
        }
    }

    // Close the underlying RecordStore without deleting any records.
    public final void close() {
        try {
            this.store.closeRecordStore();
        } catch( Exception ex ) {
            System.out.println( ex.toString() );
        }
    }

    // True when the store holds no records, or when the count cannot be read.
    private boolean isEmpty() {
        try {

            if( this.store.getNumRecords() > 0 )
                return( false );

            return( true );

        } catch( Exception ex ) {
            System.out.println( ex.toString() );
        }

        // Reached only after an exception, so a store that failed to open counts as empty.
        return( true );
    }

    // Return the number of records currently in the store, or 0 on error.
    public final int getRecordCount() {
        try {
            return this.store.getNumRecords();
        } catch( Exception ex ) {
            System.out.println( ex.toString() );
        }

        return 0;
    }

    // With clear set, store rec as record 1. Otherwise insert rec as record 2, shifting
    // later records up; once four records exist, the last one is dropped.
    public final void pushRecord( byte[] rec, boolean clear ) {
        try {

            // Record 1 is kept apart from the rotating slots; an empty store takes addRecord since
            // setRecord needs an existing ID.
            if( clear == true ) {
                if( this.isEmpty() == true )
                    this.store.addRecord( rec, 0, rec.length );
                else
                    this.store.setRecord( 1, rec, 0, rec.length );
            } else {
                if( this.store.getNumRecords() < 4 ) {

                    this.store.addRecord( rec, 0, rec.length );

                    int recordCount = this.store.getNumRecords();

                    // Bubbles the new record down one slot per pass: each pass swaps it with the
                    // record before it, stopping at record 2, so record 1 is never moved.
                    while( recordCount > 2 ) {

                        byte[] array = this.readRecord( recordCount - 1 );

                        // Writes the new record one slot earlier and the old content one slot
                        // later, which swaps the two.
                        this.store.setRecord( ( recordCount - 1 ), rec, 0, rec.length );
                        this.store.setRecord( recordCount, array, 0, array.length );

                        recordCount -= 1;
                    }
                } else {

                    // With four or more records the new data overwrites record 4, losing its
                    // previous content, then moves to slot 2 like the branch above.
                    this.store.setRecord( 4, rec, 0, rec.length );

                    // Record IDs are assumed to run 1..count with no gaps; a deleted record would
                    // break readRecord and setRecord here.
                    int recordCount = this.store.getNumRecords();

                    while( recordCount > 2 ) {

                        byte[] array = this.readRecord( recordCount - 1 );

                        this.store.setRecord( ( recordCount - 1 ), rec, 0, rec.length );
                        this.store.setRecord( recordCount, array, 0, array.length );

                        recordCount -= 1;
                    }
                }
            }

        } catch( Exception ex ) {
            System.out.println( ex.toString() );
        }
    }
    public final byte[] readRecord( int recordNum ) { 
        try {
            // A null from a failed read makes the caller's array.length throw, which pushRecord's
            // catch absorbs, leaving records part-shifted.
            return( this.store.getRecord( recordNum ) );

        } catch( Exception ex ) { 
            System.out.println( ex.toString() ); 
        } 

      return( null );  
    }
}
