/*
 * Holds the two-letter mnemonics that name scale configuration parameters, and turns baud rate,
 * parity and data-bit values into the numeric code strings used for them. The two code tables are
 * static maps filled once by the static initializer when the class loads. The three lookup methods
 * read those maps or a fixed rule, and each returns null for a value with no code.
 */
package belvotra.scale.common;

import java.util.HashMap;

/**
 * ScaleSettings parameter definition class. 
 * Contains constants for the scale configuration parameter mnemonics as well as 
 * conversion of baudrate and parity. 
 */
public class ScaleSettings {
    
    // constants
    protected static HashMap<Integer, String> baudrates = new HashMap<Integer, String>();
    /**
     * Maps the PARITY_ constants below to code strings. The constant values are the keys, not the
     * codes themselves.
     */
    protected static HashMap<Integer, String> parities = new HashMap<Integer, String>();
    /**
     * Local parity identifiers used as keys into parities. For odd and even they differ from the
     * codes they map to.
     */
    public static final int PARITY_NONE  = 0;
    public static final int PARITY_ODD   = 1;
    public static final int PARITY_EVEN  = 2;
    public static final int PARITY_MARK  = 3;
    public static final int PARITY_SPACE = 4;
    
    
    // scale parameters
    /**
     * Mnemonics for scale's network parameters.
     */
    public static final String N_OWNER_NAME = "ON";
    public static final String N_DEVICE_NAME = "DN";
    public static final String N_MAC_ADDRESS = "FE";
    public static final String N_DHCP = "DH";
    public static final String N_IP_ADDRESS = "IP";
    public static final String N_PORT_NUMBER = "PN";
    public static final String N_TRANSPORT_PROTOCOL = "TP";
    public static final String N_BROADCAST_UDP = "BU";
    public static final String N_INBAND_COMMAND = "IB";
    public static final String N_DATA_LOGIN = "DL";
    public static final String N_CONNECTION_TIMEOUT = "CT";
    public static final String N_ROUTING_MODE = "RM";
    public static final String N_CONNECTION_MODE = "CM";
    public static final String N_DESTINATION_IP_ADDRESS = "DI";
    public static final String N_DESTINATION_PORT_NUMBER = "DP";
    public static final String N_GATEWAY_IP_ADDRESS = "GI";
    public static final String N_NETMASK = "NM";
    public static final String N_NOTIFICATION_DESTINATION = "ND";
    public static final String N_PASSWORD = "PW";
    
    /**
     * Mnemonics for scale's serial parameters
     */
    public static final String S_SERIAL_INTERFACE = "SI";
    public static final String S_FLOW_CONTROL = "FC";
    public static final String S_DTR_MODE = "DT";
    public static final String S_BAUDRATE = "BR";
    public static final String S_PARITY = "PR";
    public static final String S_BITS_PER_BYTE = "BB";
    public static final String S_SOFT_ENTRY = "SE";
    public static final String S_ON_THE_FLY_COMMANDS = "RC";
    public static final String S_ON_THE_FLY_PASSWORD = "OP";
    public static final String S_NOTIFICATION_BITMASK = "NB";
    
    // protocol parameters
    /**
     * Mnemonics for scale's PPP parameters
     */
    public static final String E_MAXIMUM_PACKET_LENGTH = "ML"; 
    public static final String E_MAXIMUM_INTERCHARACTER_DELAY = "MD";
    public static final String E_START_ON_ANY_CHARACTER = "SA";
    public static final String E_USE_START_CHARACTER = "F1";
    public static final String E_START_CHARACTER_CODE = "S1";
    public static final String E_USE_STOP_CHARACTER = "U1";
    public static final String E_STOP_CHARACTER_CODE = "E1";
    public static final String E_NUMBER_OF_POST_CHARACTERS = "P1";
  
    
    /**
     * Code tables for baudrate and parity
     */
    static {
        // Codes are not in rate order: 1200 up to 115200 take "0" to "7", then 150, 300 and 600
        // take "8" to "10", and 28800 takes "11".
        baudrates.put(1200, "0");
        baudrates.put(2400, "1");
        baudrates.put(4800, "2");
        baudrates.put(9600, "3");
        baudrates.put(19200, "4");
        baudrates.put(38400, "5");
        baudrates.put(57600, "6");
        baudrates.put(115200, "7");
        baudrates.put(150, "8");
        baudrates.put(300, "9");
        baudrates.put(600, "10");
        baudrates.put(28800, "11");
        // Odd and even swap between constant and code: PARITY_ODD (1) gives "2" and PARITY_EVEN
        // (2) gives "1", while none, mark and space keep their own value as the code.
        parities.put(PARITY_NONE, "0");
        parities.put(PARITY_EVEN, "1");
        parities.put(PARITY_ODD, "2");
        parities.put(PARITY_MARK, "3");
        parities.put(PARITY_SPACE, "4");
    }
    
    /**
     * Looks the rate up exactly, so 9600 gives "3" but an unlisted rate such as 14400 gives null
     * rather than a nearest code.
     */
    public static String getBaudrateCode( int baudrate ) {
        return baudrates.get(baudrate);
    }
    
    /**
     * Expects one of the PARITY_ constants; any other int, such as 5, gives null.
     */
    public static String getParityCode( int parity ) {
        return parities.get(parity);
    }
    
    /**
     * Only 7 and 8 data bits have codes, "0" and "1"; any other count gives null.
     */
    public static String getDatabitsCode( int databits ) {
        if (databits == 7) {
            return "0";
        } 
        else if (databits == 8) {
            return "1";
        } 
        else {
            return null;
        }
    }
}
