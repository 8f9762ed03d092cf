package wimo.tx.upnp.impl;

import android.content.Context;
import android.util.Log;

import java.util.List;

import wimo.tx.upnp.util.affair.UpnpActionRequest;
import wimo.tx.upnp.util.dao.TransformAction;

/**
 * Stand-in for the WiMo UPnP SDK's ControlPoint (DLNA casting, not served). There is no network
 * search behind it: a scan finds no renderer, so no device is ever reported and an action, always
 * addressed to a device, reaches none and gets no reply. A shared file is offered at its own
 * address.
 */
public class ControlPoint {

	private static final String TAG = "ControlPoint";

	private boolean registered;

	public ControlPoint(Context context) {
	}

	public boolean register() {
		registered = true;
		return true;
	}

	public void unRegedit() {
		registered = false;
	}

	public void scanDevice() {
		Log.d(TAG, "scan: " + (registered ? "no renderer found" : "not registered"));
	}

	public String addShareFile(String path) {
		return path;
	}

	public void sendAction(UpnpActionRequest request) {
		Log.d(TAG, "no device " + request.getUDN() + " for " + request);
	}

	public void sendAction(List<UpnpActionRequest> requests) {
		for (UpnpActionRequest request : requests) {
			sendAction(request);
		}
	}

	public void setNewDeviceListener(TransformAction.onNewDeviceListener listener) {
		// no device ever reports to it
	}

	public void setDelDeviceListener(TransformAction.onDelDeviceListener listener) {
		// no device ever reports to it
	}

	public void setResponseActionListener(TransformAction.onResponseActionListener listener) {
		// no device ever reports to it
	}

	public void setUpnpEventExListener(TransformAction.onUpnpEventExListener listener) {
		// no device ever reports to it
	}
}
