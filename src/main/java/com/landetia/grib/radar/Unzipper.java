/*
 * Reads a whole gzip-compressed file into memory as a byte array, closing the gzip stream once it
 * is open, even if reading fails.
 */
package com.landetia.grib.radar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;

public class Unzipper {


    public static byte[] decompressFile (File f) throws IOException {
        GZIPInputStream gzipIn = null;
        try {
            gzipIn = new GZIPInputStream (new FileInputStream(f));
            return IOUtils.toByteArray(gzipIn);
        } finally {
            if (gzipIn != null) gzipIn.close();
        }
    }
}
