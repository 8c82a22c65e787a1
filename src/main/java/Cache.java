/**
 * Holds eight resource files fully in memory and routes byte reads to whichever one was last
 * selected by name. Every file is loaded eagerly when the cache is constructed. Callers pick a
 * file with useCacheFile, read sequentially through the read methods, then call close, which
 * rewinds that file and clears the selection. The shared state is cacheFileInUse, where -1 means
 * nothing is selected and every read returns 0. The empty and deleteImageCacheFiles methods
 * release file data.
 */
public class Cache {
    
    private CachedFile[] cachedFiles = null;
    /**
     * Index into cachedFiles as numbered in useCacheFile, or -1 for no selection.
     */
    private int cacheFileInUse = -1;

    public Cache() {

        // Create the cache files.
        cachedFiles = new CachedFile[8];
        // The second argument is the buffer length in bytes that CachedFile allocates and fills
        // from the resource.
        cachedFiles[0] = new CachedFile("common.wad", 2556);
        cachedFiles[1] = new CachedFile("othermodes.wad", 7790);
        cachedFiles[2] = new CachedFile("level1.wad", 1643);
        cachedFiles[3] = new CachedFile("level3.wad", 3550);
        cachedFiles[4] = new CachedFile("level4.wad", 925);
        cachedFiles[5] = new CachedFile("commonstory.wad", 8353);
        cachedFiles[6] = new CachedFile("title.wad", 3677);
        cachedFiles[7] = new CachedFile("music.wad", 2582);        

    }

    public void useCacheFile(String filename) {

        // An unmatched name has no else branch, so the previous selection stays in force.
        if (filename.equals("common.wad")) {
            cacheFileInUse = 0;
        } else if (filename.equals("othermodes.wad")) {
            cacheFileInUse = 1;
        } else if (filename.equals("level1.wad")) {
            cacheFileInUse = 2;
        } else if (filename.equals("level3.wad")) {
            cacheFileInUse = 3;
        } else if (filename.equals("level4.wad")) {
            cacheFileInUse = 4;
        } else if (filename.equals("commonstory.wad")) {
            cacheFileInUse = 5;
        } else if (filename.equals("title.wad")) {
            cacheFileInUse = 6;
        } else if (filename.equals("music.wad")) {
            cacheFileInUse = 7;
        }

    }

    public int readUnsignedByte() {

        // There is no open cached file.
        if (cacheFileInUse == -1) {
            return 0;
        }

        // Return number as unsigned byte.
        return cachedFiles[cacheFileInUse].readUnsignedByte();

    }

    public short readShort() {
    
        // There is no open cached file.
        if (cacheFileInUse == -1) {
            return 0;
        }

        // Return number as short.
        return cachedFiles[cacheFileInUse].readShort();

    }

    public int read() {
    
        // There is no open cached file.
        if (cacheFileInUse == -1) {
            return 0;
        }

        // Return byte as integer.
        return cachedFiles[cacheFileInUse].read();

    }

    public void close() {

        // Reset the current cache file.
        if (cacheFileInUse != -1) {
            // Rewinding here makes the next selection of this file start at byte 0; switching
            // files without close keeps each file's position.
            cachedFiles[cacheFileInUse].reset();
        }

        // There is no file in use now.
        cacheFileInUse = -1;

    }

    public void empty() {

        // Each file's data becomes null afterwards, so no file should be read again.
        for (int i = 0; i < cachedFiles.length; i++) {
            cachedFiles[i].empty();
        }

    }

    public void deleteImageCacheFiles() {

       // Only indices 0 to 6 are emptied; music.wad at index 7 keeps its data.
       cachedFiles[0].empty();
       cachedFiles[1].empty();
       cachedFiles[2].empty();
       cachedFiles[3].empty();
       cachedFiles[4].empty();
       cachedFiles[5].empty();
       cachedFiles[6].empty();
    
    }
}
