/*
 * Holds one row of three GiftCells, built from the left, middle and right child layouts, and fills
 * them in that order from a gift array.
 */
package com.selnomex.adapter.holder;

import android.view.View;

import com.zendarel.yiyue.R;
import com.selnomex.bean.GiftBean;

public class GiftItem{

	public View container;
	public GiftCell[] videoCells;

	public GiftItem(View container, int videoWidth) {
		this(container, false, videoWidth);
	}

	public GiftItem(View container, boolean needDelete, int videoWidth) {
		this.container = container;
		
		videoCells = new GiftCell[3];
		videoCells[0] = new GiftCell(container.findViewById(R.id.layout_left),
				needDelete, videoWidth);
		videoCells[1] = new GiftCell(
				container.findViewById(R.id.layout_middle), needDelete, videoWidth);
		videoCells[2] = new GiftCell(container.findViewById(R.id.layout_right),
				needDelete, videoWidth);
	}

	public void update(GiftBean[] beans) {
		// Updates happen only when the array has at least three entries, e.g. a length-2 array
		// leaves all cells unchanged. Extra entries are ignored, and a null entry hides its cell
		// through GiftCell.update.
		if (beans.length >= videoCells.length) {
			int len = videoCells.length;
			for (int i = 0; i < len; i++) {
				videoCells[i].update(beans[i]);
			}
		}
	}
}
