package com.landetia.net.apps;

import com.landetia.net.Message;
import com.landetia.net.MessageAdapter;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads messages from a binary stream and writes a human readable
 * representation to stdout.
 */
public class MessageReader
{
    
    private static final Logger LOGGER = LoggerFactory.getLogger(MessageReader.class);

    /**
     * Read messages from a binary stream in a file and writes a human readable
     * summary to stdout (console).
     * <br/> Reads messages from stdin if 'fname' is not provided.
     * @param args [fname] 
     */
    public static void main(String[] args) {
        InputStream in = System.in;
        if (args.length == 1) {
            try {
                in = new FileInputStream(args[0]);
            } catch (FileNotFoundException ex) {
                // If the file is missing, the reader warns and reads stdin instead.
                LOGGER.warn("File {} not found", args[0], ex);
            }
        }
        
        int cnt = 0;
        
        PrintWriter out = new PrintWriter(System.out);
        try {
            // try-with-resources closes the stream when reading ends, and this includes stdin.
            try (DataInputStream src = new DataInputStream(in)) {
                Message msg;
                while ((msg = MessageAdapter.read(src)) != null) {
                    MessageAdapter.dumpMessage(out, msg, true);
                    ++cnt;
                }
            }
        } catch (IOException ex) {
            LOGGER.warn("MessageAdapter read error: {}", ex.getMessage(), ex);
        } finally {
            // The count is printed even after a read error, and it covers the messages read before
            // the error.
            out.println("\n\nRead " + cnt + " total messages");
            out.flush();
        }
    }
    
}
