/*
 * Formats a byte-array slice as lowercase two-digit hex pairs joined by single spaces, e.g. {0x1F,
 * (byte)0xA0} gives "1f a0".
 */
package com.landetia.lightning.ld.type97;

public final class HexDump {

    private static final char[] _defaultHexChars =
            new char[]{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    private HexDump() { }

    public static String bytesToHexString(final byte[] bytes, final int ofs, int len)
    {
        String str = "";

        // A null array or a slice running past the end returns the empty string instead of
        // throwing.
        if(null != bytes && (ofs + len) <= bytes.length)
        {
            // A negative length means everything from ofs to the array's end.
            if(len < 0)
                len = bytes.length - ofs;

            StringBuilder hexString =  new StringBuilder(3 * len);

            for(int i = ofs; i < ofs + len; ++i)
            {
                // Masking after the shift drops sign-extended bits, so (byte)0xA0 still yields
                // 'a'.
                hexString.append(_defaultHexChars[(bytes[i] >>> 4) & 0xf]);
                hexString.append(_defaultHexChars[bytes[i] & 0xf]);

                if(i < (ofs + len - 1))
                    hexString.append(" ");
            }

            str = hexString.toString();
        }

        return str;
    }
}
