/*
 * Collects static utilities used across the application: shared date formats and a charset,
 * conversions between strings, byte arrays, boxed byte arrays and hex text, MAC address format
 * conversions, integer parsing with a fallback value, stream reading and copying, and lookups of
 * local IPv4 addresses. Most methods turn bad input into a default value, an empty result or null
 * instead of throwing. The MAC converters are built on the hex conversions and the parseInt
 * overloads.
 */
package belvotra;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class Helper {
    /* Date formats. */
    protected static DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    /**
     * Each format is a single object shared by all callers through the getters below.
     */
    protected static DateFormat americanDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    /**
     * Locale.US keeps the day and month names in English whatever the default locale is.
     */
    protected static DateFormat jsDateFormat = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss", Locale.US);
    protected static DateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    protected static DateFormat americanDateOnlyFormat = new SimpleDateFormat("MM/dd/yyyy");
    protected static DateFormat americanTimeOnlyFormat = new SimpleDateFormat("HH:mm");
    protected static DateFormat americanShortDateFormat = new SimpleDateFormat("MM/dd/yy");
    
    /* The global charset in use. */
    protected static Charset charset = Charset.forName("UTF8");
    
    /* Source of the 0xFF bytes returned by getFFString. */
    protected static byte[] vals = new byte[] { (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF,
                                                (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF,
                                                (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF,
                                                (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF };

    /* Getters for static variables. */
    public static DateFormat getDateFormat() { return dateFormat; }
    public static DateFormat getAmericanDateFormat() { return americanDateFormat; }
    public static DateFormat getJSDateFormat() { return jsDateFormat; }
    public static DateFormat getDbDateFormat() { return dbDateFormat; }
    public static DateFormat getAmericanDateOnlyFormat() { return americanDateOnlyFormat; }
    public static DateFormat getAmericanTimeOnlyFormat() { return americanTimeOnlyFormat; }
    public static DateFormat getAmericanShortDateFormat() { return americanShortDateFormat; }
    public static Charset getCharset() { return charset; }

    /* Returns the specified number of 0xFF, one after another, in a string format. */
    public static String getFFString(int length) {
        // Lengths above 20 throw because the source array holds exactly 20 bytes; a length of 0
        // gives an empty string.
        if (length<=20)
            return convertFromByteArrayToString(vals, 0, length);
        else
            throw new RuntimeException("Helper@getFFString: Length too high.");
    }

    /* Convert from a String to a byte array. */
    public static byte[] convertFromStringToByteArray(String str) {
        if (str!=null) {
            char[] charArray = str.toCharArray();
            byte[] byteArray = new byte[charArray.length];

            for (int i=0; i<charArray.length; i++) {
                // Keeps only the low 8 bits of each char, so each char maps to exactly one byte,
                // and a char above 0xFF loses its high bits: 0x141 becomes 0x41.
                byteArray[i] = (byte)(charArray[i] & 0xff);
            }
            
            return byteArray;
        } else {
            // A null string gives an empty array, not null.
            return new byte[0];
        }
    }

    /* Convert from a byte array to a String. */
    public static String convertFromByteArrayToString(byte[] byteArray, int start, int length) {
        if (byteArray!=null) {
            char[] charArray = new char[length];

            for (int i=0; i<length; i++) {
                // Each byte, taken as unsigned 0..255, becomes one char, which is the reverse of
                // convertFromStringToByteArray. start plus length must stay within the array, or
                // an index exception is thrown.
                charArray[i] = (char)(byteArray[start + i] & 0xff);
            }

            return new String(charArray);
        } else {
            // A null array gives an empty string, not null.
            return new String();
        }
    }

    public static Byte[] convertFromPrimitiveByteArrayToByteArray(byte[] primitiveByteArray, int start, int length) {
        if (primitiveByteArray!=null) {
            Byte[] byteArray = new Byte[length];

            for (int i=0; i<length; i++) {
                byteArray[i] = primitiveByteArray[start + i];
            }

            return byteArray;
        } else {
            return null;
        }
    }

    /**
     * Unboxing a null element inside the requested range throws NullPointerException.
     */
    public static byte[] convertFromByteArrayToPrimitiveByteArray(Byte[] byteArray, int start, int length) {
        if (byteArray!=null) {
            byte[] primitiveByteArray = new byte[length];

            for (int i=0; i<length; i++) {
                primitiveByteArray[i] = byteArray[start + i];
            }

            return primitiveByteArray;
        } else {
            return null;
        }
    }
    
    /* Converts the given bytes to a string in hex-format. */
    public static String convertByteArrayToHexString(byte[] out) {
	StringBuilder sb = new StringBuilder();
	String tmp;

	for (int i=0; i<out.length; i++) {
	    // Masking with 0xff stops negative bytes from being sign-extended, and single digits get a
	    // leading zero, so each byte becomes two lowercase characters: {0x0A, (byte)0xF3} gives
	    // "0af3".
	    tmp = Integer.toHexString(out[i] & 0xff);
	    if (tmp.length() == 1) {
		sb.append('0').append(tmp);
	    } else {
		sb.append(tmp);
	    }
	}

	return sb.toString();
    }

    /* Converts a hex-formatted string to byte array. */
    public static byte[] convertHexStringToByteArray(String hexString) {
        if (hexString!=null) {
            byte[] data = null;

            if (hexString != null && hexString.length() > 0) {
                // Odd-length input gets one leading zero, so "abc" is read as "0abc" and gives
                // {0x0a, 0xbc}.
                if (hexString.length()%2 == 1) {
                    hexString = "0" + hexString;
                }

                int len = hexString.length();
                data = new byte[len/2];

                int val;

                for (int i=0; i<len; i+=2) {
                    val = parseInt(hexString.substring(i, i+2), 16, -1);
                    // If any pair fails to parse as hex, the whole result is null rather than a
                    // partly filled array.
                    if (val == -1) {
                        data = null;
                        break;
                    }

                    data[i/2] = (byte) (val & 0xff);
                }
            } else {
                // An empty string gives null.
                return null;
            }
            
            return data;
        } else {
            return null;
        }
    }

    /* Converts a mac in hex format to mac in decimal format. */
    public static String convertHexMACToDecimalMAC(String value) {
        if (value!=null && value.length()>0) {
            // Dashes are removed before checking for 12 hex digits, so "00-1A-2B-3C-4D-5E" becomes
            // "0.26.43.60.77.94". Other input comes back with its dashes removed and is otherwise
            // unchanged.
            value = value.replace("-", "");

            if (value.length()==12) {
                StringBuilder sb = new StringBuilder();
                int i;
                byte[] arr = convertHexStringToByteArray(value);
                if (arr!=null && arr.length==6) {
                    for (byte b : arr) {
                        i = b & 0xFF;

                        if (sb.length()>0) {
                            sb.append(".");
                        }

                        sb.append(i);
                    }

                    value = sb.toString();
                }
            }
        }

        return value;
    }

    /* Converts a mac in decimal format to hex format. */
    public static String convertDecimalMACToHexMAC(String value) {
        if (value!=null && value.length()>0) {
            String[] values = value.split("\\.");

            StringBuilder sb = new StringBuilder();
            int i;
            for (String val : values) {
                // Each dot-separated part must be 0 to 255, or the original text comes back
                // unchanged. Valid parts become two uppercase hex digits joined by dashes, so
                // "0.26.43" gives "00-1A-2B". The number of parts is not checked.
                i = parseInt(val, -1);
                if (i<0 || i>255) {
                    return value;
                }

                if (sb.length()>0) {
                    sb.append("-");
                }
                sb.append(convertByteArrayToHexString(new byte[]{(byte)i}));
            }

            value = sb.toString().toUpperCase();
        }

        return value;
    }

    /* Returns the content of a file represented by an InputStream. */
    public static byte[] getFileContent(InputStream stream, int sizeLimit) {
        // Reads in 1024-byte chunks. The stream is left open for the caller to close.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] arr = new byte[1024];

        int read;
        int readSoFar = 0;

        try {
            while ((read = stream.read(arr))!=-1) {
                baos.write(arr,0,read);
                readSoFar += read;

                // The limit is checked after each chunk, so a total of exactly sizeLimit bytes
                // passes, and null is returned as soon as the total goes beyond it. A read error
                // also gives null.
                if (readSoFar>sizeLimit) {
                    // Size limit exceeded.
                    return null;
                }
            }
        } catch (IOException ioe) {
            return null;
        }

        return baos.toByteArray();
    }

    /* Returns an Integer from a String with default value, if error occurred. */
    public static int parseInt(String toParse, int defValue) {
        try {
            // Null returns the default before parsing is tried; any other bad text reaches the
            // catch.
            if (toParse==null)
                return defValue;

            return Integer.parseInt(toParse);
        } catch(NumberFormatException nfe) {
            return defValue;
        }
    }

    /* Returns an Integer from a String with default value, if error occurred. */
    public static int parseInt(String toParse, int radix, int defValue) {
        try {
            if (toParse==null)
                return defValue;

            // Integer.parseInt accepts a leading sign, so "-1" in base 16 returns -1.
            return Integer.parseInt(toParse, radix);
        } catch(NumberFormatException nfe) {
            return defValue;
        }
    }


    /* Sleeps the current thread. */
    public static void sleep(int millis) {
        try {
            // An interrupt ends the sleep early and is swallowed, so the call returns normally.
            Thread.sleep(millis);
        } catch (InterruptedException ie) {

	}
    }

    /* Makes a local copy of the given InputStream object. */
    public static boolean copyContentOfFile(InputStream fileContent, File directory, String fileName) {
         byte[] buff = new byte[4096];
         // The file name is added to the directory path and may itself contain separators; any
         // missing parent directories are created before the file is opened.
         File file = new File(directory.getPath() + File.separatorChar + fileName);
         File parent = file.getParentFile();
         
         if (parent!=null) {
             parent.mkdirs();
         }
         
         // try-with-resources closes the output file on both success and failure. The input stream
         // is not closed here, and an IOException prints its stack trace and gives false.
         try (FileOutputStream outputStream = new FileOutputStream(file)) {
            int read;

            while ((read=fileContent.read(buff,0,buff.length))!=-1) {
                outputStream.write(buff,0,read);
            }
         } catch(IOException ioe) {
             ioe.printStackTrace();
             return false;
         }

         return true;
    }

    public static List<InetAddress> getIPv4NodeAddress(String name) {
        List<InetAddress> ret = new ArrayList<InetAddress>();

        try {
            // NetworkInterface.getByName returns null for an unknown name, so the
            // NullPointerException on the next line is caught and an empty list is returned.
            // Socket errors also give an empty list.
            NetworkInterface ni = NetworkInterface.getByName(name);
            Enumeration<InetAddress> listIA = ni.getInetAddresses();
            InetAddress ia;

            while (listIA.hasMoreElements()) {
                ia = listIA.nextElement();

                // Keeps only IPv4 addresses that are not loopback.
                if (ia instanceof Inet4Address && !ia.isLoopbackAddress()) {
                    ret.add(ia);
                }
            }
        } catch (NullPointerException npe) {
            // No such interface.
        } catch (SocketException se) {}

        return ret;
    }

    public static InetAddress getAddressByStringIP(String ip) {
        try {
            // Accepts a literal IP or a host name, which may need a lookup; input that cannot be
            // resolved prints its stack trace and gives null.
            return InetAddress.getByName(ip);
        } catch (UnknownHostException uhe) {
            uhe.printStackTrace();
            return null;
        }
    }
}
