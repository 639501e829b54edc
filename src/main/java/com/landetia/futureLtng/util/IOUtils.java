/*
 * Closes resources without throwing on close failures. Each overload returns true only when close
 * completes and returns false for null; on failure it logs the exception at INFO and returns
 * false. Java picks the most specific overload at compile time, so an argument typed as
 * InputStream goes to the InputStream overload rather than the Closeable or AutoCloseable one.
 */
package com.landetia.futureLtng.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IOUtils {

    private static final Logger LOGGER = Logger.getLogger(IOUtils.class.getName());

    private IOUtils() {
        //NOP...
    }

    /**
     * The only overload that catches every Exception, unchecked ones included. The others catch
     * just IOException or SQLException, so a RuntimeException thrown by close propagates out of
     * them.
     */
    public static boolean closeQuietly(final AutoCloseable ac) {
        if (null != ac) {
            try {
                ac.close();
                return true;
            } catch (Exception ignored) {
                LOGGER.log(Level.INFO, "Unable to close", ignored);
                return false;
            }
        }
        return false;
    }

    /**
     * Socket also implements Closeable; this overload is chosen for arguments typed as Socket.
     */
    public static boolean closeQuietly(final Socket s) {
        if (null != s) {
            try {
                s.close();
                return true;
            } catch (IOException ignored) {
                LOGGER.log(Level.INFO, "Unable to close", ignored);
                return false;
            }
        }
        return false;
    }

    /**
     * Serves any argument whose static type is Closeable but none of the more specific types
     * below.
     */
    public static boolean closeQuietly(final Closeable c) {
        if (null != c) {
            try {
                c.close();
                return true;
            } catch (IOException ignored) {
                LOGGER.log(Level.INFO, "Unable to close", ignored);
                return false;
            }
        }
        return false;
    }

    public static boolean closeQuietly(final InputStream is) {
        if (null != is) {
            try {
                is.close();
                return true;
            } catch (IOException ignored) {
                LOGGER.log(Level.INFO, "Unable to close", ignored);
                return false;
            }
        }
        return false;
    }

    public static boolean closeQuietly(final OutputStream os) {
        if (null != os) {
            try {
                os.close();
                return true;
            } catch (IOException ignored) {
                LOGGER.log(Level.INFO, "Unable to close", ignored);
                return false;
            }
        }
        return false;
    }

    public static boolean closeQuietly(final Reader r) {
        if (null != r) {
            try {
                r.close();
                return true;
            } catch (IOException ignored) {
                LOGGER.log(Level.INFO, "Unable to close", ignored);
                return false;
            }
        }
        return false;
    }

    public static boolean closeQuietly(final Writer w) {
        if (null != w) {
            try {
                w.close();
                return true;
            } catch (IOException ignored) {
                LOGGER.log(Level.INFO, "Unable to close", ignored);
                return false;
            }
        }
        return false;
    }

    /**
     * Catches only SQLException, the checked exception that JDBC close declares.
     */
    public static boolean closeQuietly(final Connection c) {
        if (null != c) {
            try {
                c.close();
                return true;
            } catch (SQLException ignored) {
                LOGGER.log(Level.INFO, "Unable to close", ignored);
                return false;
            }
        }
        return false;
    }

}
