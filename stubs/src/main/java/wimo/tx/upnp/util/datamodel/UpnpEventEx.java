package wimo.tx.upnp.util.datamodel;

import java.util.List;

/**
 * Stand-in for the WiMo UPnP SDK's UpnpEventEx (not served): an event of one service namespace of
 * one device, as a list of state variables.
 */
public class UpnpEventEx {

	private final String udn;
	private final String nameSpace;
	private final List<UpnpEventProperty> properties;

	public UpnpEventEx(String udn, String nameSpace, List<UpnpEventProperty> properties) {
		this.udn = udn;
		this.nameSpace = nameSpace;
		this.properties = properties;
	}

	public String getUDN() {
		return udn;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public List<UpnpEventProperty> getEventPropertyList() {
		return properties;
	}
}
