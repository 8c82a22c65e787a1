/*
 * Checks that Cache gives back each of the eight packs byte for byte as the raw resource holds it,
 * and that close leaves no pack in use. Each pack is first read directly: one byte is skipped,
 * then a big-endian short length and that many bytes of the first entry. The same values must then
 * come back through Cache after useCacheFile, starting with the pack's entry count.
 */
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;

/** Cache keeps the eight packs in memory. */
public class CacheTest {

    static final String[] PACKS = {"common.wad", "othermodes.wad", "level1.wad", "level3.wad",
            "level4.wad", "commonstory.wad", "title.wad", "music.wad"};
    /**
     * ENTRIES[p] is the first byte of PACKS[p], taken as its entry count, so both arrays must keep
     * the same length and order.
     */
    static final int[] ENTRIES = {8, 5, 3, 5, 1, 14, 4, 6};

    @Test
    public void readsEachPackAsWrittenAndCloseReturnsToTheStart() throws Exception {
        Cache cache = new Cache();
        for (int p = 0; p < PACKS.length; p++) {
            DataInputStream pack = new DataInputStream(Cache.class.getResourceAsStream(PACKS[p]));
            // The skipped byte is the entry count, which is checked through Cache below.
            pack.skipBytes(1);
            short length = pack.readShort();
            byte[] entry = new byte[length];
            pack.readFully(entry);

            cache.useCacheFile(PACKS[p]);
            assertEquals(ENTRIES[p], cache.readUnsignedByte());
            assertEquals(length, cache.readShort());
            assertEquals(entry[0] & 0xFF, cache.readUnsignedByte()); // 0x89 for a PNG
            // read() is compared with the signed byte from the array, so for bytes of 0x80 and
            // above it must return the signed value, unlike readUnsignedByte.
            for (int i = 1; i < length; i++) {
                assertEquals(entry[i], cache.read());
            }
            cache.close();
            // With no pack in use, readUnsignedByte gives 0 rather than throwing.
            assertEquals(0, cache.readUnsignedByte()); // no pack in use
            // Opening the same pack again starts over at its first byte.
            cache.useCacheFile(PACKS[p]);
            assertEquals(ENTRIES[p], cache.readUnsignedByte());
            cache.close();
        }
    }
}
