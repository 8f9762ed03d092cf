package wimo.tx.upnp.util.datamodel;

import java.util.List;

/**
 * Stand-in for the WiMo UPnP SDK's UpnpEventProperty (not served): one evented state variable; a
 * "LastChange" variable holds its changes as elements.
 */
public class UpnpEventProperty {

	private final String name;
	private final String value;
	private final List<UpnpEventElement> elements;

	public UpnpEventProperty(String name, String value, List<UpnpEventElement> elements) {
		this.name = name;
		this.value = value;
		this.elements = elements;
	}

	public String getVariableName() {
		return name;
	}

	public String getVariableValue() {
		return value;
	}

	public List<UpnpEventElement> getProperties() {
		return elements;
	}
}
