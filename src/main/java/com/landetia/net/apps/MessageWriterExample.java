/*
 * Writes a keep-alive, a NetCDF, a CSV and another keep-alive message to standard output in
 * MessageAdapter's binary framing, an 8-byte header of type and length followed by the content, so
 * the output can be fed to MessageReader on standard input.
 */
package com.landetia.net.apps;

import com.landetia.net.Message;
import com.landetia.net.MessageAdapter;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Test code for a message writer.
 */
public class MessageWriterExample {
    
    /**
     * Write / append a few messages to stdout (console).
     * @param args Command line arguments not supported.
     */
    public static void main(String[] args) {
        
        DataOutputStream out = new DataOutputStream(System.out);
        
        Message keepAlive = MessageAdapter.createKeepAlive();
        
        String netCdfData = "This is fake NETCDF content - real content would be much longer and binary";
        Message netcdf = MessageAdapter.createLightningForecastNetcdf(netCdfData.getBytes());
        String csvData = "44.2500,-101.5000,42.0\n45.1250,-90.7500,38.0\n";
        Message netcsv = MessageAdapter.createLightningForecastCsv(csvData.getBytes());
        
        try {
            // Each write checks type and length before any byte goes out; an IOException prints
            // its stack trace and exits with status 1.
            MessageAdapter.write(out, keepAlive);
            MessageAdapter.write(out, netcdf);
            MessageAdapter.write(out, netcsv);
            MessageAdapter.write(out, keepAlive);
        } catch (IOException ioex) {
            ioex.printStackTrace(System.err);
            System.exit(1);
        }
        
    }
    
}
