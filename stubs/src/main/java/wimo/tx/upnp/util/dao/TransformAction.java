package wimo.tx.upnp.util.dao;

import wimo.tx.upnp.util.affair.UpnpActionResponse;
import wimo.tx.upnp.util.affair.UpnpEventReceived;
import wimo.tx.upnp.util.datamodel.UpnpDevice;
import wimo.tx.upnp.util.datamodel.UpnpEventEx;

/**
 * Stand-in for the WiMo UPnP SDK's TransformAction (wimo.tx.upnp, not served): the listeners a
 * control point reports devices, action replies and events to.
 */
public class TransformAction {

	public interface onResponseActionListener {
		void onEvent(UpnpActionResponse response);
	}

	public interface onNewDeviceListener {
		void onEvent(UpnpDevice device);
	}

	public interface onDelDeviceListener {
		void onEvent(String udn);
	}

	public interface onReceiveEventListener {
		void onEvent(UpnpEventReceived event);
	}

	public interface onUpnpEventExListener {
		void onEvent(UpnpEventEx event);
	}
}
