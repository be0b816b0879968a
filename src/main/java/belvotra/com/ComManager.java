/*
 * Finds serial ports and opens them through the gnu.io serial library, using one shared instance
 * created lazily. getListOfCOMPorts keeps only the serial-type port identifiers. openPort opens
 * one of them with the given COMPortParams and wraps it in a ComPort, or returns null.
 */
package belvotra.com;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import belvotra.entity.COMPortParams;

public class ComManager
{
	protected static ComManager _this = null;

	/* True when the serial library loads and lists the ports. */
	public static boolean checkForRxTxLib()
	{
		try
		{
			// Catches Throwable because a missing native library can surface as an Error, such as
			// UnsatisfiedLinkError, rather than as an Exception.
			CommPortIdentifier.getPortIdentifiers();
			return true;
		}
		catch(Throwable t)
		{
			return false;
		}
	}

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized ComManager getInstance()
	{
		if(_this == null)
		{
			_this = new ComManager();
		}

		return _this;
	}

	public Collection<CommPortIdentifier> getListOfCOMPorts()
	{
		Collection<CommPortIdentifier> ret = new ArrayList<CommPortIdentifier>();
		Enumeration<?> ports = CommPortIdentifier.getPortIdentifiers();

		while(ports.hasMoreElements())
		{
			CommPortIdentifier cpi = (CommPortIdentifier)ports.nextElement();
			if(cpi.getPortType() == CommPortIdentifier.PORT_SERIAL)
			{
				ret.add(cpi);
			}
		}

		return ret;
	}

	/* Opens the port with the given params (one stop bit); null when it can't be opened. */
	public ComPort openPort(CommPortIdentifier commPortIdentifier, COMPortParams params)
	{
		CommPort commPort = null;

		try
		{
			// Waits up to 2000 ms for another owner to release the port. A port still in use ends
			// in the catch below.
			commPort = commPortIdentifier.open("Torbal Utility", 2000);
			SerialPort serialPort = (SerialPort)commPort;
			serialPort.setSerialPortParams(
				params.getBaudrate().intValue(),
				params.getDatabits().intValue(),
				SerialPort.STOPBITS_1,
				params.getParity().intValue()
			);

			return new ComPort(serialPort);
		}
		catch(Exception ex)
		{
			// If opening succeeded but setting the params or building the ComPort failed, the port
			// is closed here so it is not left held.
			if(commPort != null)
			{
				commPort.close();
			}

			return null;
		}
	}
}
