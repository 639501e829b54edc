package com.landetia.net;

/**
 * Generic message format
 */
public interface Message
{
    /** Keep alive message type */
    public static final int KEEP_ALIVE = 1;
    /** NETCDF formatted lightning forecast data */
    public static final int LIGHTNING_FORECAST_NETCDF = 2;
    /** CSV formatted lightning forecast data */
    public static final int LIGHTNING_FORECAST_CSV = 3;
    
    /** @return The message type code. */
    public int getType();
    
    /** @return The message payload/content. */
    public byte[] getContent();
    
}
