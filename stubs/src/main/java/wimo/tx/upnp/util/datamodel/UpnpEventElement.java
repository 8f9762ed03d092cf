package wimo.tx.upnp.util.datamodel;

import java.util.Map;

/**
 * Stand-in for the WiMo UPnP SDK's UpnpEventElement (not served): one changed variable inside a
 * LastChange event, e.g. Volume with attributes channel and val.
 */
public class UpnpEventElement {

	private final String name;
	private final Map<String, String> attributes;

	public UpnpEventElement(String name, Map<String, String> attributes) {
		this.name = name;
		this.attributes = attributes;
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getElements() {
		return attributes;
	}
}
