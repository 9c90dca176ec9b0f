/*
 * Reads numbered entries from the packed files /res/data.res, /res/data1.res and so on. The
 * private constructor opens a pack, walks its offset table to the entry with the given id and
 * leaves input at that entry's length word. loadImage and loadBytes then read the length and the
 * bytes, returning null on any failure. By default each read reopens the file; after enableCache a
 * pack is read into memory once and later reads come from that copy.
 */
package com.DalleNex;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

 public final class ResourceReader {

    /**
     * Leaves input positioned at the entry's length word for loaders. With caching on, the pack is
     * read once into cache[pack]; otherwise the file is reopened and its header skipped. Pack 0 is
     * /res/data.res, pack n is /res/datan.res.
     */
    private ResourceReader(int id, int pack) {
        input = null;
        try {
            if (readMode == 0) {
                DataInputStream in;
                if (cache != null && cache[pack] == null) {
                    in = new DataInputStream(openResource((new StringBuffer()).append("/res/data").append(pack != 0 ? (new StringBuffer()).append(pack).append("").toString() : "").append(".res").toString()));
                    // The cached copy starts after the pack's length word and 31 header bytes (one
                    // read, thirty skipped), the same 31 bytes readMode 1 skips.
                    int length = in.readInt();
                    cache[pack] = new byte[length];
                    in.readByte();
                    in.skipBytes(30);
                    in.readFully(cache[pack]);
                    in.close();

                }
            }

            if (readMode == 0) {
                if (input != null)
                    input.close();
                input = new DataInputStream(new ByteArrayInputStream(cache[pack]));
            } else if (readMode == 1) {
                if (input != null)
                    input.close();
                input = new DataInputStream(openResource((new StringBuffer()).append("/res/data").append(pack != 0 ? (new StringBuffer()).append(pack).append("").toString() : "").append(".res").toString()));
                input.readInt();
                input.skipBytes(31);
            }

            // Look up the entry in the offset table and skip to its data
            int skip = id - input.readInt();
            // An id below the table's first id stops here, leaving input just past that first-id
            // word.
            if (skip < 0)
                return;
            input.skipBytes(skip << 2);
            // The offset counts from the start of the file, so the bytes already consumed are
            // subtracted: (skip + 2) table words plus 35 header bytes. For id 3 with first id 0
            // and offset 200, 200 - 20 - 35 = 145 bytes are skipped.
            skip = input.readInt() - ((skip + 2) << 2) - 4 - 1 - 2 - 4 - 4 - 20;
            input.skipBytes(skip);
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * mode is ignored. The 50-slot cache is allocated only once, so pack numbers must be below 50.
     */
    public static void enableCache(int mode) {
        readMode = 0;
        if (!cacheLoaded) {
            cache = new byte[50][];
            for (int i = 0; i < 50; i++)
                cache[i] = null;

            cacheLoaded = true;
        }
    }


    public static Image loadImage(int id, int pack) {
        try {
            ResourceReader reader = new ResourceReader(id, pack);
            // An entry starts with its byte length, followed by the encoded image.
            byte bytes[] = new byte[reader.input.readInt()];
            reader.input.readFully(bytes);
            reader.input.close();
            return Image.createImage(bytes, 0, bytes.length);
        } catch (Exception exception) {
            return null;
        }
    }

    public static InputStream openResource(String name) {
        return (new Object()).getClass().getResourceAsStream(name);
    }


    public static byte[] loadBytes(int id) {
        return loadBytes(id, 0);

    }

    public static byte[] loadBytes(int id, int pack) {
        try {
            ResourceReader reader = new ResourceReader(id, pack);
            byte bytes[] = new byte[reader.input.readInt()];
            reader.input.readFully(bytes);
            reader.input.close();
            return bytes;
        } catch (Exception exception) {
            return null;
        }
    }

    private DataInputStream input;
    /** 0 reads packs from the cache enableCache sets up, 1 reopens the file on every read. */
    private static int readMode = 1;

    private static byte cache[][] = null;
    private static boolean cacheLoaded = false;

}
