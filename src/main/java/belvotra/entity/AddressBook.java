/*
 * Holds a numbered network address entry: an id, an IP string and a port, each with a getter and a
 * setter.
 */
package belvotra.entity;

public class AddressBook {
    protected Integer id;
    protected String ip;
    protected Integer port;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getIp() { return ip; }
    public void setIp(String ip) { this.ip = ip; }
    public Integer getPort() { return port; }
    public void setPort(Integer port) { this.port = port; }
}
