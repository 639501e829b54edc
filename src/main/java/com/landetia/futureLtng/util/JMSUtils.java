/*
 * Holds only a class logger; the private constructor blocks instantiation and no other members are
 * declared.
 */
package com.landetia.futureLtng.util;

import java.util.logging.Logger;

public class JMSUtils {
    
    private static final Logger LOGGER = Logger.getLogger(JMSUtils.class.getName());
    
    private JMSUtils() {
        //NOP...
    }
}
