package wimo.tx.upnp.util.affair;

import java.util.Map;

/**
 * Stand-in for the WiMo UPnP SDK's UpnpActionResponse (not served): a device's reply to an action,
 * its out-arguments plus "UDN" naming the device.
 */
public class UpnpActionResponse {

	private final String actionName;
	private final Map<String, String> arguments;

	public UpnpActionResponse(String actionName, Map<String, String> arguments) {
		this.actionName = actionName;
		this.arguments = arguments;
	}

	public String getResponseActionName() {
		return actionName;
	}

	public Map<String, String> getResponseActionArgumentList() {
		return arguments;
	}
}
