package com.DalleNex;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

 public final class ResourceReader {

    /**
     * Leaves input positioned at the entry's length word for loaders. With caching on, the pack is
     * read once into cache[j]; otherwise the file is reopened and its header skipped. Pack 0 is
     * /res/data.res, pack n is /res/datan.res.
     */
    private ResourceReader(int i1, int j) {
        input = null;
        try {
            if (firstPass == 0) {
                DataInputStream datainputstream;
                if (cache != null && cache[j] == null) {
                    // Header is a length int, one byte, then 30 skipped bytes; only the remaining
                    // payload is cached.
                    datainputstream = new DataInputStream(openResource((new StringBuffer()).append("/res/data").append(j != 0 ? (new StringBuffer()).append(j).append("").toString() : "").append(".res").toString()));
                    int k = datainputstream.readInt();
                    cache[j] = new byte[k];
                    datainputstream.readByte();
                    datainputstream.skipBytes(30);
                    datainputstream.readFully(cache[j]);
                    datainputstream.close();

                }
            }

            if (firstPass == 0) {
                if (input != null)
                    input.close();
                input = new DataInputStream(new ByteArrayInputStream(cache[j]));
            } else if (firstPass == 1) {
                if (input != null)
                    input.close();
                input = new DataInputStream(openResource((new StringBuffer()).append("/res/data").append(j != 0 ? (new StringBuffer()).append(j).append("").toString() : "").append(".res").toString()));
                input.readInt();
                input.skipBytes(31);
            }

            // Look up the entry in the offset table and skip to its data
            int l = i1 - input.readInt();
            // An entry below the first id leaves input unpositioned, so the caller reads from the
            // wrong place.
            if (l < 0)
                return;
            input.skipBytes(l << 2);
            // The offset is relative to the file start, so the bytes already consumed by the
            // header and table reads are subtracted.
            l = input.readInt() - ((l + 2) << 2) - 4 - 1 - 2 - 4 - 4 - 20;
            input.skipBytes(l);
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Enables caching for all later reads; the 50 slots bound pack numbers to 0 to 49.
     */
    public static void enableCache(int i) {
        firstPass = 0;
        if (!cacheLoaded) {
            cache = new byte[50][];
            for (int i1 = 0; i1 < 50; i1++)
                cache[i1] = null;

            cacheLoaded = true;
        }
    }


    /**
     * Returns null on any read or decode failure.
     */
    public static Image loadImage(int r, int j) {
        try {
            ResourceReader reader = new ResourceReader(r, j);
            byte bytes[] = new byte[reader.input.readInt()];
            reader.input.readFully(bytes);
            reader.input.close();
            return Image.createImage(bytes, 0, bytes.length);
        } catch (Exception exception) {
            return null;
        }
    }

    public static InputStream openResource(String s) {
        return (new Object()).getClass().getResourceAsStream(s);
    }


    public static byte[] loadBytes(int r) {
        return loadBytes(r, 0);

    }

    public static byte[] loadBytes(int i, int j) {
        try {
            ResourceReader reader = new ResourceReader(i, j);
            byte bytes[] = new byte[reader.input.readInt()];
            reader.input.readFully(bytes);
            reader.input.close();
            return bytes;
        } catch (Exception exception) {
            return null;
        }
    }

    private DataInputStream input;
    private static int firstPass = 1;

    private static byte cache[][] = null;
    private static boolean cacheLoaded = false;

}
