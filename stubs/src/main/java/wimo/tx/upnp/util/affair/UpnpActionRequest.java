package wimo.tx.upnp.util.affair;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the WiMo UPnP SDK's UpnpActionRequest (not served): one action for one service of
 * the device with the given UDN, with its arguments in order.
 */
public class UpnpActionRequest {

	private final String actionName;
	private final String serviceType;
	private final String udn;
	private final Map<String, String> arguments = new LinkedHashMap<String, String>();

	public UpnpActionRequest(String actionName, String serviceType, String udn) {
		this.actionName = actionName;
		this.serviceType = serviceType;
		this.udn = udn;
	}

	public void addActionArgument(String name, String value) {
		arguments.put(name, value);
	}

	public String getUDN() {
		return udn;
	}

	@Override
	public String toString() {
		return serviceType + "#" + actionName + arguments;
	}
}
