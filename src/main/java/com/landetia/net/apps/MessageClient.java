/*
 * Connects to a message server at the given host and port and reads framed messages until the
 * stream ends, printing a timestamped name and length for each and saving each non-empty payload
 * to a file of that name. MessageAdapter.read does the framing and checks, and its null result at
 * end of stream ends the loop.
 */
package com.landetia.net.apps;

import com.landetia.net.Message;
import com.landetia.net.MessageAdapter;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Test code for a client using the message format/protocol.
 * <br/>java com/landetia/net/ClientTest IP PORT 
 */
public final class MessageClient {
    
    private final int port;
    private final String ip;
    
    private MessageClient(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }
    
    /**
     * Run a client from the command line.
     * @param args IP PORT
     */
    public static void main(String[] args) {
        if (args.length != 2) {
            System.err.println("Usage: java com.landetia.net.ClientTest IP PORT");
            System.exit(1);
        }
        // A non-numeric port makes Integer.parseInt throw NumberFormatException before any
        // connection is made.
        MessageClient ct = new MessageClient(args[0], Integer.parseInt(args[1]));
        ct.run();
    }
    
    private void run() {
        try {
            
            Socket socket = new Socket(ip, port);
            InputStream in = socket.getInputStream();
            
            DataInputStream src = new DataInputStream(in);
            Message msg;
            String fname;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS.");
            
            // read returns null when the stream ends, even in the middle of a message, and throws
            // IOException for an unknown type or a bad length, which the catch below logs.
            while ((msg = MessageAdapter.read(src)) != null) {
                
                Date now = new Date();
                // The name is the local time in the pattern yyyyMMdd-HHmmss.SSS followed by a dot
                // and the type code, so a CSV message gives a name ending in .3.
                fname = sdf.format(now);
                fname += msg.getType();
                
                byte [] contents = msg.getContent();
                int len = contents.length;
                
                // This is just an example. I suggest using a log4j logger
                // if you want to keep logging messages.
                System.out.println(fname + "  len: " + len);
                
                // Keep-alive messages always have zero length, so they are printed but never
                // written to a file.
                if (0 < len) {
                    FileOutputStream f = new FileOutputStream(fname);
                    f.write(contents);
                    f.close();
                }
                
            }
            
            socket.close();
        } catch (IOException ex) {
            Logger.getLogger(MessageClient.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
}
