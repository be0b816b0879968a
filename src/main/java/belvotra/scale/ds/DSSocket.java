/*
 * Runs a daemon thread that receives UDP datagrams on one bound socket and passes each one to
 * DSManager.addReplyPacket; the same socket also sends text or byte packets. openSocket has to be
 * called once after construction to start receiving. closeSocket clears the loop flag and closes
 * the socket, which unblocks receive and ends the thread.
 */
package belvotra.scale.ds;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.SocketException;

import belvotra.Helper;

public class DSSocket extends Thread
{
  /**
   * Bytes of the fallback destination used when the belvotra.ds.address system property is not
   * set.
   */
  public static byte[] DEFAULT_ADDRESS_BYTES = new byte[]{(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};
  
  /**
   * A fresh buffer of this size is allocated for each datagram; DatagramSocket.receive cuts longer
   * datagrams to this length.
   */
  public static int RECEIVE_BUFFER_SIZE = 255;
  
  protected DSManager dsManager = null;
  
  protected DatagramSocket datagramSocket = null;
  
  protected InetAddress defaultAddress = null;
  /**
   * Destination port used when sendPacket is given port -1.
   */
  protected int defaultPort = 65535;

  /**
   * Volatile so that run sees the flag once closeSocket clears it from another thread.
   */
  protected volatile boolean goOnWithLoop = false;
  
  /**
   * Daemon status must be set before start, and a Thread can start only once, so a closed DSSocket
   * cannot be reopened; DSManager creates new ones instead.
   */
  public void openSocket()
  {
    goOnWithLoop = true;
    setDaemon(true);
    start();
  }
  
  public void closeSocket()
  {
    goOnWithLoop = false;
    datagramSocket.close();
  }
  
  public boolean sendPacket(String packetData, InetAddress address, int port)
  {
    return sendPacket(Helper.convertFromStringToByteArray(packetData), address, port);
  }
  
  /**
   * Returns false for null or empty data or when the send throws; a null address or port -1 falls
   * back to the defaults.
   */
  public boolean sendPacket(byte[] packetData, InetAddress address, int port)
  {
    boolean ret = false;
    
    if(packetData != null && packetData.length > 0)
    {
      if(address == null) address = defaultAddress;
      if(port == -1)      port    = defaultPort;
  
      DatagramPacket datagramPacket = new DatagramPacket(packetData, packetData.length, address, port);
      try
      {
        datagramSocket.send(datagramPacket);
        ret = true;
      }
      catch(NoRouteToHostException nrthe)
      {
      }
      catch(IOException ioe)
      {
      }
    }

    return ret;
  }
  
  /**
   * The loop ends when the flag is cleared or receive throws SocketException, as it does once
   * closeSocket closes the socket; other IOExceptions are printed and receiving continues.
   */
  public void run()
  {
    DatagramPacket packet;
    
    while(goOnWithLoop)
    {
      try
      {
        packet = new DatagramPacket(new byte[RECEIVE_BUFFER_SIZE], RECEIVE_BUFFER_SIZE);

        try
        {
          datagramSocket.receive(packet);
        }
        catch(SocketException se)
        {
          break;
        }
      
        // Passes the remote and local endpoints as text, so the reply records which interface it
        // arrived on.
        dsManager.addReplyPacket(packet.getData(), packet.getOffset(), packet.getLength(), packet.getAddress().getHostAddress(), Integer.toString(packet.getPort()), datagramSocket.getLocalAddress().getHostAddress(), Integer.toString(datagramSocket.getLocalPort()));
      }
      catch(IOException e)
      {
        e.printStackTrace();
      }
    }
  }
  
  public DSSocket(DSManager _dsManager) throws IOException
  {
    this(_dsManager, "DSSocketThread", null, 0);
  }

  /**
   * A null address binds to any free port on the wildcard address and ignores port; otherwise the
   * socket binds to that address and port and throws if it is already taken.
   */
  public DSSocket(DSManager _dsManager, String name, InetAddress address, int port) throws IOException
  {
    super(name);
    
    dsManager = _dsManager;
    
    String dsAddress = System.getProperty("belvotra.ds.address");
    // A property value that cannot be resolved throws UnknownHostException, so construction fails
    // before any socket is opened.
    defaultAddress = (dsAddress != null) ? InetAddress.getByName(dsAddress) : InetAddress.getByAddress(DEFAULT_ADDRESS_BYTES);
    
    if(address != null)
    {
      datagramSocket = new DatagramSocket(port, address);
    }
    else
    {
      datagramSocket = new DatagramSocket();
    }
  }
}
