package com.ixnodor.agent.app.mobile.g2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Stand-in for the monitoring agent's view helpers (outside code, not served).
 */
public class ViewHelper {

	private static final String VIEW_TYPE = "Landroid/view/View;";

	/**
	 * The listener argument declared as android.view.View in the method descriptor (e.g. arg 1 of
	 * onItemClick); else the first argument that is a View (e.g. the RadioGroup of
	 * onCheckedChanged); else null.
	 */
	public static View getCurrentView(List<Object> args, String signature) {
		if (args == null) {
			return null;
		}
		if (signature != null && signature.indexOf('(') >= 0) {
			String params = signature.substring(signature.indexOf('(') + 1, signature.indexOf(')'));
			int index = 0;
			int i = 0;
			while (i < params.length()) {
				int start = i;
				while (params.charAt(i) == '[') {
					i++;
				}
				if (params.charAt(i) == 'L') {
					i = params.indexOf(';', i);
				}
				i++;
				if (params.substring(start, i).equals(VIEW_TYPE) && index < args.size()
						&& args.get(index) instanceof View) {
					return (View) args.get(index);
				}
				index++;
			}
		}
		for (Object o : args) {
			if (o instanceof View) {
				return (View) o;
			}
		}
		return null;
	}

	/**
	 * The view drawn into a JPEG, Base64-encoded; "" for a view not laid out yet.
	 */
	public static String getScreenImage(View view) {
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return "";
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
		bitmap.recycle();
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
