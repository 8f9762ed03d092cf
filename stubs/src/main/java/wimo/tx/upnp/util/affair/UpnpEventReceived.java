package wimo.tx.upnp.util.affair;

import java.util.Map;

/**
 * Stand-in for the WiMo UPnP SDK's UpnpEventReceived (not served): the state variables a device
 * announced, by name.
 */
public class UpnpEventReceived {

	private final Map<String, String> values;

	public UpnpEventReceived(Map<String, String> values) {
		this.values = values;
	}

	public Map<String, String> getEventValueList() {
		return values;
	}
}
