/*
 * Wraps one classpath resource as a byte array with a forward-only read cursor. The constructor
 * loads the resource, each read advances fileMarker, reset rewinds it, and empty releases the
 * array.
 */
import java.io.DataInputStream;

public class CachedFile {
    
    private String filename = null;
    private byte[] data;
    private int fileMarker = 0;

    public CachedFile(String filename, int size) {

        this.filename = filename;
        data = new byte[size];
        
        // Grab the file.
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(this.filename));

        // Get the file into memory.
        try {
            // A single read fills at most data.length bytes.
            stream.read(data);
            stream.close();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            throw new RuntimeException("Cannot read " + filename);
        }

        stream = null;
        System.gc();
    }

    public int readUnsignedByte() {
        return data[fileMarker++] & 0xFF;
    }

    public short readShort() {
        // Reads big-endian, high byte first: 0x01,0x2C gives 300, while 0xFF,0xFF gives -1 after
        // the cast.
        return (short) (((data[fileMarker++] & 0xFF) << 8) + (data[fileMarker++] & 0xFF));
    }

    public int read() {
        // Signed result: byte 0xFF returns -1.
        return data[fileMarker++];
    }

    public void reset() {
        fileMarker = 0;
    }

    public void empty() {
        reset();
        filename = null;
        data = null;
        System.gc();
    }

}
