package com.landetia.net.apps;

import com.landetia.net.Message;
import com.landetia.net.MessageAdapter;
import com.landetia.net.MessageServer;

import java.util.Random;

/** 
 * Test code for a server providing a new message at random intervals of up to 10 seconds.
 * <br/>java com/landetia/net/MessageServerExample PORT
 * @see MessageServer
 */
public class MessageServerExample {
   
    /**
     * Run a server on port using the message format/protocol.
     * <br/>Default port is 6000 if not defined on the command line.
     * @param args [ PORT ]
     */
    public static void main(String[] args) {
        
        int port = 6000;
    
        if (args.length == 1) {
            port = Integer.parseInt(args[0]);
        }
        
        MessageServer server = new MessageServer(port);
        
        // Start accepting connections.
        server.start();

        Random rng = new Random();
        
        // Some fake data being provided by the server.
        String netCdfData = "This is fake NETCDF content - real content would be much longer and binary";
        // The factories check content length, so empty data would throw IllegalArgumentException
        // here.
        Message netcdf = MessageAdapter.createLightningForecastNetcdf(netCdfData.getBytes());
        
        String csvData = "44.2500,-101.5000,42.0\n45.1250,-90.7500,38.0\n";
        Message netcsv = MessageAdapter.createLightningForecastCsv(csvData.getBytes());
        
        // Main loop sending messages to all connected clients every 0 to 10 seconds.
        // <br/>Server knowns what each client receives. It can decide to send to all clients,
        // group of clients or individual clients.
        System.err.println ("Server accepting connections on port " + port);
        while ( ! Thread.interrupted()) {
            
            // Wait a random amount of time.
            try {
                // The wait is 0 to 9,999 ms.
                Thread.sleep(rng.nextInt(10_000));
            } catch (InterruptedException ex) {
                break; // while ( ! Thread.interrupted() )
            }
            
            // Send NetCDF 50% of the time.
            if (rng.nextInt() % 2 == 0) {
                // Every connected sender queues this same message object.
                server.queueMessage(netcdf);
            } else {
                server.queueMessage(netcsv);
            }
        }
        // Stops accepting connections and interrupts every client sender.
        server.interrupt();
    }
    
}
