package com.landetia.grib.radar;

import java.util.regex.Pattern;

/**
 * Contains the IP addresses and other info needed to obtain VIL from MRMS,
 * accompanied by interpretation of that VIL using TREC-VIL <TBL> <CAPTION>
 * Parameters of MRMS Configuration</CAPTION> Parameter Name Description
 * IP-mrms IP address of machine on which MRMS resides user-id-mrms username
 * associated with access credentials on MRMS dirBase-mrms base directory for
 * finding VIL files, e.g., /data/GiniData private-key-path-mrms path/filename
 * for the (mandatory) private key IP-trec IP address of machine on which TREC
 * resides curl-path path to, and name of, the CURL executable timeOut-sec time
 * limit in seconds for finishing TREC job </TBL>
 */
public class MRMSVIIConfig {

    private String IPMRMS; // IP as string
    private short[] MRMSIPbytes; // IP as byte array
    private String userNameMRMS;
    private String baseDirMRMS;
    private String priKeyPathMRMS;

    private String IPTREC; // IP as string
    private short[] TRECIPbytes; // IP as byte array
    private String curlExeFullPath; // including dirs and with .exe or not
    private long timeOutMsec; // kill TREC job after how long?

    private static final Pattern SPLIT_AT_DOTS = Pattern.compile("\\.");

    public MRMSVIIConfig(String mrmsIP, String mrmsUser, String mrmsDir,
            String mrmsKeyPath, String trecIP, String curlPath, int timeOutSec) {
        // set up IP addresses
        IPMRMS = mrmsIP;
        // Derives the numeric parts from the string just assigned. A part that is not a number
        // makes the constructor throw NumberFormatException.
        MRMSIPtoBytes();
        userNameMRMS = mrmsUser;
        baseDirMRMS = mrmsDir;
        priKeyPathMRMS = mrmsKeyPath;

        IPTREC = trecIP;
        TRECIPtoBytes();
        curlExeFullPath = curlPath;
        // Multiplying by 1000L makes this a long product, so a large seconds value cannot overflow
        // int; 90 s gives 90000 ms.
        timeOutMsec = timeOutSec * 1000L;
    }

    public short[] getMRMSIPasByteArray() {
        return MRMSIPbytes;
    }

    // IP address of MRMS host : internal representation of this as byte array
    public String getMRMSIP() {
        return IPMRMS;
    }

    /**
     * The string is assigned before conversion so that the array is always derived from the
     * current string.
     */
    public void setMRMSIP(String ip) throws NumberFormatException {
        this.IPMRMS = ip;
        MRMSIPtoBytes();
    }

    public short[] getTRECIPasByteArray() {
        return TRECIPbytes;
    }

    // IP address of TREC host : internal representation of this as byte array
    public void setTRECIP(String ip) throws NumberFormatException {
        this.IPTREC = ip;
        TRECIPtoBytes();
    }

    public String getTRECIP() {
        return IPTREC;
    }

    // MRMS credentials
    public String getMRMSuserName() {
        return userNameMRMS;
    }

    public void setMRMSuserName(String un) {
        userNameMRMS = un;
    }

    public String getMRMSbaseDir() {
        return baseDirMRMS;
    }

    public void setMRMSbaseDir(String dir) {
        baseDirMRMS = dir;
    }

    public String getCurlExecutable() {
        return curlExeFullPath;
    }

    public void setCurlExecutable(String ce) {
        curlExeFullPath = ce;
    }

    public long getTRECtimeoutMsec() {
        return timeOutMsec;
    }

    /**
     * Takes milliseconds, unlike the constructor, which takes seconds and scales them.
     */
    public void setTRECtimeoutMsec(long ms) {
        timeOutMsec = ms;
    }

    public String getMRMSprivateKeyPath() {
        return priKeyPathMRMS;
    }

    public void setMRMSprivateKeyPath(String p) {
        priKeyPathMRMS = p;
    }

    private short[] MRMSIPtoBytes() throws NumberFormatException {

        String[] stra = SPLIT_AT_DOTS.split(IPMRMS);

        MRMSIPbytes = new short[stra.length];
        for (int i = 0; i < stra.length; i++) {
            // A short holds 0..255 without the sign wrap of a Java byte, so "192" is stored as
            // 192.
            MRMSIPbytes[i] = Short.parseShort(stra[i]);
        }
        return MRMSIPbytes;
    }

    private short[] TRECIPtoBytes() throws NumberFormatException {

        // Splits the same way as the MRMS address.
        String[] stra = SPLIT_AT_DOTS.split(IPTREC);

        TRECIPbytes = new short[stra.length];
        for (int i = 0; i < stra.length; i++) {
            try {
                TRECIPbytes[i] = Short.parseShort(stra[i]);
            } catch (NumberFormatException nfe) {
                // just resorting to the Integer type because we don't
                // expect to be here
                Integer.parseInt(stra[i]);
            }
        }
        return TRECIPbytes;
    }

}
