/*
 * Shows one GiftBean in a cell view: its image, an owned-count label and its name. A null bean
 * hides the cell. The constructor looks up the child views once, and each update replaces the
 * cell's click listener.
 */
package com.selnomex.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.makeramen.RoundedImageView;
import com.zendarel.yiyue.R;
import com.selnomex.bean.GiftBean;

import java.util.ArrayList;
import java.util.List;

public class GiftCell{

	private RoundedImageView present_icon;
	private TextView present_num;
	private TextView present_name;
	
	/**
	 * Set by the constructor and overwritten by update(bean, needDelete); update(bean) reuses the
	 * last stored value.
	 */
	private boolean needDelete = false;
	private View container;

	public GiftCell(View container,boolean needDelete, int videoWidth) {
		this.needDelete = needDelete;
		this.container = container;
		
		present_icon = (RoundedImageView) container.findViewById(R.id.present_icon);
		present_name = (TextView) container.findViewById(R.id.present_name);
		present_num = (TextView) container.findViewById(R.id.present_num);
		setVideoSize(0, videoWidth);
	}

	public GiftCell(View container, int videoWidth) {
		this(container, false, videoWidth);
	}

	public void update(GiftBean bean) {
		this.update(bean, this.needDelete);
	}

	public void setVideoSize(int sizeArgv, int videoWidth) {
	}

	

	public void update(GiftBean bean, boolean needDelete) {
		this.needDelete = needDelete;
		if (bean != null) {
			// A non-null bean makes the cell visible again, since an earlier null bean may have
			// hidden it.
			container.setVisibility(View.VISIBLE);
			present_icon.setAsyncCacheImage(bean.product_image,
					R.drawable.ic_default_head);

			// The count follows the label, e.g. num 3 shows "已拥有:3".
			present_num.setText("已拥有:" + bean.num);
			present_name.setText(bean.product_name);
			setListener(bean);
		}else{
			// INVISIBLE keeps the cell's slot in its row, so the neighbouring cells do not shift.
			container.setVisibility(View.INVISIBLE);
		}
	}


	private void setListener(final GiftBean bean) {
		// A new listener is set on every update and replaces the previous one on the container.
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/adapter/holder/GiftCell$1", "onClick",
						"onClick(Landroid/view/View;)V");
			}
		});
	}
}
