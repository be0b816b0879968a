/*
 * Holds one device's MAC string and two deques of sent and received packets, exposed as protected
 * fields for subclasses and package code.
 */
package belvotra.scale.ds;

import java.util.ArrayDeque;

import belvotra.scale.common.AbstractPCK;

public class DeviceServer
{
  protected String mac = null;
  
  protected ArrayDeque<AbstractPCK> sentPackets = new ArrayDeque<AbstractPCK>();
  protected ArrayDeque<AbstractPCK> recvPackets = new ArrayDeque<AbstractPCK>();
  
  public DeviceServer()
  {
  }
  
  public DeviceServer(String _mac)
  {
    mac = _mac;
  }
}
