package com.DalleNex;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads data from the application's resource packs.  A resource pack
 * contains an indexed set of binary sections.  The reader positions a
 * stream at the start of a section and can optionally cache whole packs
 * in memory.
 */
public final class ResourceReader {

    /** How sections are loaded: mode 1 (default) streams data from the pack
     * on demand, while mode 0 reads the entire pack into memory first. */
    private static int cacheMode = 1;
    private DataInputStream input = null;
    private static byte[][] cache = null;
    private static boolean cacheReady = false;

    /** Seek to section {@code section} in resource pack {@code pack}. */
    private ResourceReader(int section, int pack) {
        try {
            int lastSection = 0;
            // In mode 0 a pack is read from its file only the first time it is used. Later reads
            // share cache[pack]. pack must be below the 50 slots allocated by enableCache.
            if (cacheMode == 0 && cache != null && cache[pack] == null) {
                DataInputStream inS = new DataInputStream(openResource(
                    "/res/data" + ((pack == 0) ? "" : ("" + pack)) + ".res"));
                int dataLength = inS.readInt();
                cache[pack] = new byte[dataLength];
                // The int, this byte and the 30 skipped bytes make a 35-byte header, so the cached
                // array starts just after it. Both modes leave the stream at the same place.
                inS.readByte();
                inS.skipBytes(30);
                inS.read(cache[pack]);
                inS.close();
            }
            if (cacheMode == 0) {
                if (input != null) input.close();
                input = new DataInputStream(new ByteArrayInputStream(cache[pack]));
            } else if (cacheMode == 1) {
                if (input != null) input.close();
                input = new DataInputStream(openResource(
                    "/res/data" + ((pack == 0) ? "" : ("" + pack)) + ".res"));
                // 4 + 31 skips the same 35-byte header that mode 0 drops when filling the cache.
                input.readInt();
                input.skipBytes(31);
            }
            // Index of the section relative to the first section stored in the pack.
            lastSection = section - input.readInt();
            // A section numbered below the pack's first section returns with the stream just after
            // the first-section number.
            if (lastSection < 0) return;
            input.skipBytes(lastSection << 2);
            // The stored offset is counted from the start of the file. It subtracts the 35 header
            // bytes (4+1+2+4+4+20) and the (lastSection+2)*4 index bytes already consumed.
            // Example: lastSection 3 with a stored value of 100 skips 100 - 20 - 35 = 45 bytes.
            int offset = input.readInt() - ((lastSection + 2) << 2) - 4 - 1 - 2 - 4 - 4 - 5 * 4;
            input.skipBytes(offset);
        } catch (Exception e) {
        }
    }

    /** Enable in-memory caching of resource pack data. */
    public static void enableCache(int size) {
        // Switches every later read to mode 0. The size argument is not used.
        cacheMode = 0;
        if (!cacheReady) {
            cache = new byte[50][];
            for (int i = 0; i < 50; i++) cache[i] = null;
            cacheReady = true;
        }
    }

    /** Load and return the section as an image, or null on failure. */
    public static Image loadImage(int section, int pack) {
        try {
            ResourceReader in = new ResourceReader(section, pack);
            int length = in.input.readInt();
            byte[] data = new byte[length];
            in.input.read(data);
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
        }
        return null;
    }

    public static InputStream openResource(String path) {
        Object obj = new Object();
        // Resource paths are absolute ("/res/..."), so the class used for lookup does not change
        // which resource is found.
        return obj.getClass().getResourceAsStream(path);
    }

    /** Load and return the section as a byte array from the default pack, or null on failure. */
    public static byte[] loadBytes(int section) {
        return loadBytesAt(section, 0);
    }

    /** Load and return the section as a byte array from pack {@code pack}, or null on failure. */
    public static byte[] loadBytesAt(int section, int pack) {
        try {
            ResourceReader in = new ResourceReader(section, pack);
            int length = in.input.readInt();
            byte[] data = new byte[length];
            in.input.read(data);
            return data;
        } catch (Exception e) {
        }
        return null;
    }
}
