package belvotra.scale;

import java.net.InetAddress;

/*
 *	where a scale is asked: an address of null and a port of -1 stand for the socket's default ones
 */
public class ScaleAddress
{
	protected InetAddress address = null;
	protected int port = -1;

	public InetAddress getAddress()
	{
		return address;
	}

	public int getPort()
	{
		return port;
	}

	public ScaleAddress(InetAddress address, int port)
	{
		this.address = address;
		this.port = port;
	}
}
