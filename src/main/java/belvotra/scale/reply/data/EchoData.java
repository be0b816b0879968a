/*
 * Wraps the fields of an echo reply, held as a string array, together with optional remote and
 * local address and port strings, and decodes device status from them. Fixed slot indices pick an
 * array element. For the packed status elements, a second index picks one character, and each
 * boolean is-method compares that character with a fixed letter. Nothing is parsed or checked on
 * construction, so every getter reads the array directly.
 */
package belvotra.scale.reply.data;

public class EchoData
	{
	/**
	 * Slot layout of data: element 0 holds the MAC, 1 the port, 4 the owner name and 5 the device
	 * name, while elements 2 and 3 each pack several one-character status flags.
	 */
	public static final int DATA_MAC_INDEX = 0;
	public static final int DATA_PORT_NUMBER_INDEX = 1;
	public static final int DATA_IS_NETLOADER_RUNNING_INDEX = 2;
	public static final int DATA_PROGRAMMING_MODE_INDEX = 2;
	public static final int DATA_ERROR_MODE_INDEX = 2;
	public static final int DATA_IP_ADDRESS_STATUS_INDEX = 2;
	public static final int DATA_CONNECTION_STATUS_INDEX = 2;
	public static final int DATA_ETHERNET_TO_SERIAL_BUFFER_STATUS_INDEX = 3;
	public static final int DATA_SERIAL_TO_ETHERNET_BUFFER_STATUS_INDEX = 3;
	public static final int DATA_OWNER_NAME_INDEX = 4;
	public static final int DATA_DEVICE_NAME_INDEX = 5;
	
	/**
	 * Character positions inside element 2; for example "NS*MC" decodes as netloader not running,
	 * serial programming, no error flag, manually set IP and a running TCP connection.
	 */
	public static final int DATA_IS_NETLOADER_RUNNING_SUBINDEX = 0;
	public static final int DATA_PROGRAMMING_MODE_SUBINDEX = 1;
	public static final int DATA_ERROR_MODE_SUBINDEX = 2;
	public static final int DATA_IP_ADDRESS_STATUS_SUBINDEX = 3;
	public static final int DATA_CONNECTION_STATUS_SUBINDEX = 4;
	
	/**
	 * Character positions inside element 3; "ES" means overflow was detected in both directions.
	 */
	public static final int DATA_ETHERNET_TO_SERIAL_BUFFER_STATUS_SUBINDEX = 0;
	public static final int DATA_SERIAL_TO_ETHERNET_BUFFER_STATUS_SUBINDEX = 1;
	
	/**
	 * The array is kept by reference as passed in, so later changes the caller makes to it show
	 * through every getter.
	 */
	protected String[] data = null;
	/**
	 * The address and port values are only stored and returned; the status decoding never reads
	 * them.
	 */
	protected String remoteIPAddress = null;
	protected String remotePortNumber = null;
	protected String localIPAddress = null;
	protected String localPortNumber = null;
	
	public String[] getData()
		{
		return data;
		}
	
	public void setData(String[] data)
		{
		this.data = data;
		}
	
	public String getRemoteIPAddress()
		{
		return remoteIPAddress;
		}
	
	public void setRemoteIPAddress(String remoteIPAddress)
		{
		this.remoteIPAddress = remoteIPAddress;
		}
	
	public String getRemotePortNumber()
		{
		return remotePortNumber;
		}
	
	public void setRemotePortNumber(String remotePortNumber)
		{
		this.remotePortNumber = remotePortNumber;
		}
	
	public String getLocalIPAddress()
		{
		return localIPAddress;
		}
	
	public void setLocalIPAddress(String localIPAddress)
		{
		this.localIPAddress = localIPAddress;
		}
	
	public String getLocalPortNumber()
		{
		return localPortNumber;
		}
	
	public void setLocalPortNumber(String localPortNumber)
		{
		this.localPortNumber = localPortNumber;
		}
	
	/**
	 * All data getters need data to be non-null and long enough, otherwise NullPointerException or
	 * ArrayIndexOutOfBoundsException is thrown; a null slot is returned as null.
	 */
	public String getMAC()
		{
		return data[DATA_MAC_INDEX];
		}
	
	public String getPortNumber()
		{
		return data[DATA_PORT_NUMBER_INDEX];
		}
	
	/**
	 * Status getters also need the packed string to reach the subindex, otherwise charAt throws
	 * StringIndexOutOfBoundsException.
	 */
	public char getNetloaderStatus()
		{
		return data[DATA_IS_NETLOADER_RUNNING_INDEX].charAt(DATA_IS_NETLOADER_RUNNING_SUBINDEX);
		}
	
	public char getProgrammingMode()
		{
		return data[DATA_PROGRAMMING_MODE_INDEX].charAt(DATA_PROGRAMMING_MODE_SUBINDEX);
		}
	
	public char getErrorMode()
		{
		return data[DATA_ERROR_MODE_INDEX].charAt(DATA_ERROR_MODE_SUBINDEX);
		}
	
	public char getIPAddressStatus()
		{
		return data[DATA_IP_ADDRESS_STATUS_INDEX].charAt(DATA_IP_ADDRESS_STATUS_SUBINDEX);
		}
	
	public char getConnectionStatus()
		{
		return data[DATA_CONNECTION_STATUS_INDEX].charAt(DATA_CONNECTION_STATUS_SUBINDEX);
		}
	
	public char getEthernetToSerialBufferStatus()
		{
		return data[DATA_ETHERNET_TO_SERIAL_BUFFER_STATUS_INDEX].charAt(DATA_ETHERNET_TO_SERIAL_BUFFER_STATUS_SUBINDEX);
		}
	
	public char getSerialToEthernetBufferStatus()
		{
		return data[DATA_SERIAL_TO_ETHERNET_BUFFER_STATUS_INDEX].charAt(DATA_SERIAL_TO_ETHERNET_BUFFER_STATUS_SUBINDEX);
		}
	
	public String getOwnerName()
		{
		return data[DATA_OWNER_NAME_INDEX];
		}
	
	public String getDeviceName()
		{
		return data[DATA_DEVICE_NAME_INDEX];
		}
	
	/**
	 * Any character other than 'N', including '*', counts as running.
	 */
	public boolean isNetloaderRunning()
		{
		return ('N' != getNetloaderStatus());
		}
	
	/**
	 * '*' marks the empty state for programming mode, IP status and connection status alike.
	 */
	public boolean isNoneProgrammingMode()
		{
		return ('*' == getProgrammingMode());
		}
	
	public boolean isSerialProgrammingMode()
		{
		return ('S' == getProgrammingMode());
		}
	
	public boolean isUDPProgrammingMode()
		{
		return ('U' == getProgrammingMode());
		}
	
	public boolean isTCPProgrammingMode()
		{
		return ('T' == getProgrammingMode());
		}
	
	/**
	 * Only 'E' counts as an error; any other character at this position reads as no error.
	 */
	public boolean isErrorMode()
		{
		return ('E' == getErrorMode());
		}
	
	public boolean isIPNotSet()
		{
		return ('*' == getIPAddressStatus());
		}
	
	public boolean isIPSetByDHCP()
		{
		return ('I' == getIPAddressStatus());
		}
	
	public boolean isIPSetManually()
		{
		return ('M' == getIPAddressStatus());
		}
	
	public boolean isConnectionClosed()
		{
		return ('*' == getConnectionStatus());
		}
	
	public boolean isSendingARP()
		{
		return ('A' == getConnectionStatus());
		}
	
	public boolean isOpeningConnection()
		{
		return ('O' == getConnectionStatus());
		}
	
	public boolean isRunningTCPConnection()
		{
		return ('C' == getConnectionStatus());
		}
	
	public boolean isRunningUDPConnection()
		{
		return ('U' == getConnectionStatus());
		}
	
	public boolean isConnectionReset()
		{
		return ('R' == getConnectionStatus());
		}
	
	public boolean isEthernetToSerialBufferOverflowDetected()
		{
		return ('E' == getEthernetToSerialBufferStatus());
		}
	
	public boolean isSerialToEthernetBufferOverflowDetected()
		{
		return ('S' == getSerialToEthernetBufferStatus());
		}
	
	/**
	 * Leaves all four address and port fields null.
	 */
	public EchoData(String[] _data)
		{
		this(_data,null,null,null,null);
		}
	
	public EchoData(String[] _data, String _remoteIPAddress, String _remotePortNumber, String _localIPAddress,
			String _localPortNumber)
		{
		data = _data;
		remoteIPAddress = _remoteIPAddress;
		remotePortNumber = _remotePortNumber;
		localIPAddress = _localIPAddress;
		localPortNumber = _localPortNumber;
		}
	

	}
