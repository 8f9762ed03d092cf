package wimo.tx.upnp.util.datamodel;

import java.util.Map;

/**
 * Stand-in for the WiMo UPnP SDK's UpnpDevice (not served): a renderer found on the network, with
 * its description properties ("UDN", "friendlyName" ...).
 */
public class UpnpDevice {

	private final Map<String, String> properties;

	public UpnpDevice(Map<String, String> properties) {
		this.properties = properties;
	}

	public String getProperty(String name) {
		return properties.get(name);
	}
}
