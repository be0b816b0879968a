/*
 * Sends text commands to scales over UDP through one socket per local IPv4 address and matches
 * incoming datagrams to the command sent most recently. openSockets starts a receiving DSSocket
 * thread per address, and each thread hands every datagram back to addReplyPacket. addReplyPacket
 * builds a typed reply and attaches it to the last queued command. The send-and-wait methods hold
 * the manager's monitor and poll that command until a reply shows up. The last manager constructed
 * is kept as a process-wide instance, and the one it replaces has its sockets closed.
 */
package belvotra.scale.ds;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

import belvotra.Helper;
import belvotra.scale.ScaleAddress;
import belvotra.scale.command.EchoCMD;
import belvotra.scale.command.SelectInBroadcastModeCMD;
import belvotra.scale.common.AbstractCMD;
import belvotra.scale.common.AbstractRPL;
import belvotra.scale.reply.DeniedRPL;
import belvotra.scale.reply.ErrorRPL;
import belvotra.scale.reply.FailedRPL;
import belvotra.scale.reply.OKRPL;
import belvotra.scale.reply.RejectedRPL;
import belvotra.scale.reply.data.EchoData;
import belvotra.scale.reply.data.GetSettingData;

public class DSManager
{
  /**
   * Most recently constructed manager, returned by getInstance; null until the first constructor
   * call.
   */
  protected static DSManager _this = null;

  /**
   * Local port that every DSSocket binds to in openSockets.
   */
  public static int DEFAULT_SOCKET_PORT = 65534;
  public static int RESPONSE_TIMEOUT    = 1000;

  /**
   * Device servers keyed by MAC string, filled on demand by getOrCreateDeviceServer.
   */
  protected HashMap<String, DeviceServer> deviceServerList = new HashMap<String, DeviceServer>();

  /**
   * Receiving sockets, one per address from getListOfIPv4NodeAddresses; changed only inside
   * synchronized(this) blocks.
   */
  protected List<DSSocket> dsSocketList = new ArrayList<DSSocket>();

  /**
   * Only ever grows, so each socket thread gets its own name, such as "DSSocket Thread#0" and then
   * "#1", even across reopenings.
   */
  protected int threadCounter = 0;
  
  /**
   * Maps a reply mnemonic to its class; addReplyPacket looks up only the first character of an
   * incoming message, so only one-character keys can match.
   */
  protected HashMap<String, Class<? extends AbstractRPL>> replyPacketList = new HashMap<String, Class<? extends AbstractRPL>>();

  /**
   * Holds the command whose replies are awaited; sendToSockets keeps it to at most one element,
   * and incoming replies always go to its last entry.
   */
  protected ArrayDeque<AbstractCMD> commandList = new ArrayDeque<AbstractCMD>();
  
  /**
   * Creates a throwaway instance of each reply type only to read its mnemonic; a type whose
   * mnemonic equals an earlier one replaces that entry in the map.
   */
  protected void initReplyPacketList()
  {
    replyPacketList.put(new   OKRPL().getMnemonic(),   OKRPL.class);
    replyPacketList.put(new ErrorRPL().getMnemonic(), ErrorRPL.class);
    replyPacketList.put(new RejectedRPL().getMnemonic(), RejectedRPL.class);
    replyPacketList.put(new   DeniedRPL().getMnemonic(),   DeniedRPL.class);
    replyPacketList.put(new   FailedRPL().getMnemonic(),   FailedRPL.class);
  }
  
  /**
   * True while the latest command still has no single response; an empty queue counts as not busy,
   * so the first send never waits.
   */
  public boolean isBusyGettingResponse()
  {
    boolean ret;
    
    try
    {
      ret = commandList.getLast().getResponse() == null;
    }
    catch(NoSuchElementException nsee)
    {
      ret = false;
    }
    
    return ret;
  }

  /**
   * Same test against getResponses, for commands that collect several replies; false when no
   * command has been sent.
   */
  public boolean isBusyGettingResponses()
  {
    boolean ret;
    
    try
    {
      ret = commandList.getLast().getResponses() == null;
    }
    catch(NoSuchElementException nsee)
    {
      ret = false;
    }
    
    return ret;
  }
  
  /**
   * Decodes the received byte range with Helper and delegates; a null buffer yields null and
   * leaves the command queue untouched.
   */
  public AbstractRPL addReplyPacket(byte[] msg, int ofs, int len, String remoteIPAddress, String remotePortNumber, String localIPAddress, String localPortNumber)
  {
    AbstractRPL ret = null;
    
    if(msg != null)
    {
      ret = addReplyPacket(Helper.convertFromByteArrayToString(msg, ofs, len), remoteIPAddress, remotePortNumber, localIPAddress, localPortNumber);
    }

    return ret;
  }
  
  /**
   * Returns null for an empty message, an unknown first character or a reply class that cannot be
   * created by reflection; otherwise returns the new reply, stamped with the receive time and both
   * endpoints.
   */
  public AbstractRPL addReplyPacket(String msg, String remoteIPAddress, String remotePortNumber, String localIPAddress, String localPortNumber)
  {
    AbstractRPL reply = null;
    
    if(msg != null && msg.length() > 0)
    {
      // For example, a message "X123" is looked up under the key "X" only.
      Class<? extends AbstractRPL> cl = replyPacketList.get(msg.substring(0, 1));
      if(cl != null)
      {
        try
        {
          reply = cl.newInstance();
          reply.setMessage(msg);
          reply.setTimestamp(Calendar.getInstance().getTime());
          reply.setRemoteIPAddress(remoteIPAddress);
          reply.setRemotePortNumber(remotePortNumber);
          reply.setLocalIPAddress(localIPAddress);
          reply.setLocalPortNumber(localPortNumber);
          // If no command has been sent yet, the reply is still built and returned, but it is
          // attached to nothing.
          try
          {
            AbstractCMD cmd = commandList.getLast();
            cmd.addResponse(reply);
          }
          catch(NoSuchElementException nsee)
          {
            nsee.printStackTrace();
          }
        }
        catch(IllegalAccessException iae)
        {
          reply = null;
        }
        catch(InstantiationException ie)
        {
          reply = null;
        }
      }
    }
    
    return reply;
  }

  /**
   * Uses the same monitor as openSockets and the send-and-wait methods, so closing waits until any
   * wait in progress has finished.
   */
  public void closeSockets()
  {
    synchronized(this)
    {
      for(DSSocket dsSocket : dsSocketList) dsSocket.closeSocket();

      dsSocketList.clear();
    }
  }
  
  /**
   * Returns how many sockets were opened; an address whose socket cannot be bound is skipped
   * without notice, so zero means no address could be used.
   */
  public int openSockets()
  {
    // Closing first means a second call replaces the entries in dsSocketList instead of adding to
    // them.
    closeSockets();
    
    synchronized(this)
    {
      List<InetAddress> list = getListOfIPv4NodeAddresses();
      for(InetAddress inetAddress : list)
      {
        try
        {
          // listen on every address of every interface
          DSSocket dsSocket = new DSSocket(this, "DSSocket Thread#" + threadCounter++, inetAddress, DEFAULT_SOCKET_PORT);
          // Reached only if the constructor bound the socket; from here the thread receives until
          // closeSocket.
          dsSocket.openSocket();
          dsSocketList.add(dsSocket);
        }
        catch(IOException ioe){};
      }
    }
    
    return dsSocketList.size();
  }
  
  public int init()
  {
    return openSockets();
  }

  /**
   * Registering replaces any earlier manager and closes its sockets, so that one stops receiving;
   * the new manager opens nothing until init is called.
   */
  public DSManager()
  {
    initReplyPacketList();

    synchronized(DSManager.class)
    {
      if(_this != null) _this.closeSockets();
    
      _this = this;
    }
  }

  /**
   * Stamps and queues the command before sending, so a reply that arrives at once already finds it
   * as the last entry.
   */
  public void sendToSockets(AbstractCMD command, List<ScaleAddress> addressList)
  {
    if(command != null)
    {
      command.setTimestamp(Calendar.getInstance().getTime());
      commandList.addLast(command);
      // only the last command is waited for and answered: drop the one before it
      if(commandList.size() > 1) commandList.removeFirst();
    
      sendToSockets(command.getAsString(), addressList);
    }
  }
  
  /**
   * Each address goes out through every open socket: two sockets and three addresses give six
   * datagrams; with no sockets nothing is sent and no error is raised.
   */
  protected void sendToSockets(String msg, List<ScaleAddress> addressList)
  {
    for(ScaleAddress address : addressList)
    {
      for(DSSocket dsSocket : dsSocketList)
      {
        dsSocket.sendPacket(msg, address.getAddress(), address.getPort());
      }
    }
  }
  
  /**
   * Leaves out loopback and IPv6 addresses; a SocketException during enumeration returns whatever
   * was collected so far, which may be nothing.
   */
  public List<InetAddress> getListOfIPv4NodeAddresses()
  {
    List<InetAddress> ret = new ArrayList<InetAddress>();
    
    try
    {
      Enumeration<NetworkInterface> listNI = NetworkInterface.getNetworkInterfaces();
      while(listNI.hasMoreElements())
      {
        NetworkInterface ni = listNI.nextElement();

        Enumeration<InetAddress> listIA = ni.getInetAddresses();
        while(listIA.hasMoreElements())
        {
          InetAddress ia = listIA.nextElement();
          if(ia instanceof Inet4Address && !ia.isLoopbackAddress())
          ret.add(ia);
        }
      }
    }
    catch(SocketException se){};

    return ret;
  }

  /**
   * Returns the stored server for a MAC, creating and storing one on the first request; later
   * calls with the same string get the same object.
   */
  public DeviceServer getOrCreateDeviceServer(String mac)
  {
    DeviceServer ds = deviceServerList.get(mac);
    if(ds == null)
    {
      ds = new DeviceServer(mac);
      deviceServerList.put(mac, ds);
    }
    
    return ds;
  }

  /**
   * Holding the monitor serialises callers: it first waits for the previous command's reply, then
   * sends, then polls in Helper.sleep(1) steps until this command has a response.
   */
  protected AbstractCMD sendCommandAndWaitForResponse(AbstractCMD cmd, List<ScaleAddress> addressList)
  {
    synchronized(this)
    {
      while(isBusyGettingResponse()) Helper.sleep(1);
      sendToSockets(cmd, addressList);
      while(isBusyGettingResponse()) Helper.sleep(1);
    }
  
    return cmd;
  }

  /**
   * Like the single-response variant, but the second wait polls getResponses, so it returns once
   * the command reports a reply list.
   */
  protected AbstractCMD sendCommandAndWaitForResponses(AbstractCMD cmd, List<ScaleAddress> addressList)
  {
    synchronized(this)
    {
      while(isBusyGettingResponse()) Helper.sleep(1);
      sendToSockets(cmd, addressList);
      while(isBusyGettingResponses()) Helper.sleep(1);
    }

    return cmd;
  }

  /**
   * Turns each collected reply into EchoData holding its payload and the remote and local
   * endpoints it came through, in the order getResponses gives.
   */
  public List<EchoData> sendEchoCMD(List<ScaleAddress> addressList)
  {
    AbstractCMD echo = sendCommandAndWaitForResponses(new EchoCMD(), addressList);
    List<EchoData> responseList = new ArrayList<EchoData>();
    for(AbstractRPL reply : echo.getResponses()) responseList.add(new EchoData(reply.extractDataFromResponse(), reply.getRemoteIPAddress(), reply.getRemotePortNumber(), reply.getLocalIPAddress(), reply.getLocalPortNumber()));
    
    return responseList;
  }
  
  public AbstractRPL sendAndGetResponse(AbstractCMD cmd, List<ScaleAddress> addressList)
  {
    sendCommandAndWaitForResponse(cmd, addressList);
  
    return cmd.getResponse();
  }

  public List<AbstractRPL> sendAndGetResponses(AbstractCMD cmd, List<ScaleAddress> addressList)
  {
    sendCommandAndWaitForResponses(cmd, addressList);

    return cmd.getResponses();
  }
  
  /**
   * True only when the reply is an OKRPL; any other reply type or a null response gives false.
   */
  public boolean selectInBroadcastMode(String mac, List<ScaleAddress> addressList)
  {
    return sendAndGetResponse(new SelectInBroadcastModeCMD(mac), addressList) instanceof OKRPL;
  }
  
  /**
   * Parses the payload of an OK reply into a setting string; every other reply, null included,
   * yields null.
   */
  public String getSettingFromReply(AbstractRPL reply)
  {
    String ret;
    
    if(reply instanceof OKRPL)
    {
      ret = (new GetSettingData(reply.extractDataFromResponse())).getSetting();
    }
    else
    {
      ret = null;
    }
    
    return ret;
  }
  
  public static DSManager getInstance()
  {
    return _this;
  }
  
  /**
   * Only closes the sockets; stored device servers and the command queue are kept.
   */
  public void cleanup()
  {
    closeSockets();
  }
}
