package lt.fennerel.tv;

/**
 * The active network's values as DeviceUtils.getNetworkConfig reads them; fields it cannot read
 * stay empty.
 */
public class NetworkConfig {
  public String macAddress = "";
  public String ipAddress = "";
  public String netmask = "";
  public String gateway = "";
  public String dns1 = "";
  public String dns2 = "";
  public String routes = "";
  public int state;
}
