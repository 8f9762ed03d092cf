/*
 * Builds a web-page navigation bar by adding image or text items into the left, right and centre
 * areas it inherits from NavigationBar. add looks up or creates a horizontal LinearLayout tagged
 * "container" inside the chosen area, builds an ImageView or TextView carrying the given id, and
 * appends it. An id already in the bar returns the existing view instead of adding a new one.
 * After each add or remove, refreshCenterMargin pads the centre area so the title stays centred.
 * setTitle goes through the centre label path under the webTitle id.
 */
package com.selnomex.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarel.yiyue.R;
import com.selnomex.util.StringUtils;

public class WebNavigationBar extends NavigationBar {

	/**
	 * Tag marking the per-area LinearLayout; getContainer finds it again with findViewWithTag.
	 */
	public static final String CONTIANER_TAG = "container";

	/**
	 * Position codes select the area; only 1, 2 and 3 map to a container.
	 */
	public static final int LEFT = 1;

	public static final int RIGHT = 2;

	public static final int CENTER = 3;

	/**
	 * Show codes choose whether resourceId is read as a drawable (10) or a string (11).
	 */
	public static final int IMAGE = 10;

	public static final int LABEL = 11;

	/**
	 * These annotations have no retention or target settings; they only label parameters.
	 */
	public @interface PositionType {
	}

	public @interface ShowType {
	}

	public WebNavigationBar(Context context) {
		this(context, null);
	}

	public WebNavigationBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WebNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setLeftIcon(Drawable drawable, OnClickListener clickListener) {
		super.setLeftIcon(drawable, clickListener);
	}

	@Override
	protected void initLeftBack() {
		// Because the id is fixed, calling this again returns the existing back icon instead of
		// adding a second one.
		add(LEFT, IMAGE, R.id.backIcon, R.drawable.icon_head_back);
	}

	public View add(@PositionType int positionType, @ShowType int showType, int viewId, int resourceId) {
		// The lookup covers the whole bar, so an existing id is returned without being moved and
		// without a margin refresh.
		View view = findViewById(viewId);
		if (view != null) {
			// ALREADY EXISTS!
			return view;
		}

		ViewGroup container = getContainer(positionType);
		// An unknown position code gives no container, and null is returned.
		if (container == null) {
			// DON`T KNOW CONTAINER?!
			return view;
		}

		view = getView(positionType, showType, viewId, resourceId);
		if (view != null) {
			// Items take their content width, fill the bar's height, and are centred vertically.
			// Left items get web_icon_padding as a left margin, right items as a right margin, and
			// centre items get none.
			android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			switch (positionType) {
			case LEFT:
				layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.web_icon_padding);
				break;
			case RIGHT:
				layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.web_icon_padding);
				break;
			default:
				break;
			}
			// the refresh icon always goes first
			if (R.id.webRefreshIcon == view.getId()) {
				// The refresh icon is placed at index 0, ahead of items added earlier.
				container.addView(view, 0, layoutParams);
			} else {
				container.addView(view, layoutParams);
			}
		}

		// Runs even if getView returned null because a resource was missing.
		refreshCenterMargin();
		return view;
	}

	public View add(@PositionType int positionType, String label, int viewId) {
		View view = findViewById(viewId);
		// An existing view is kept and only its text is replaced further down.
		if (view != null) {
			// ALREADY EXISTS!
		} else {
			ViewGroup container = getContainer(positionType);
			if (container == null) {
				// DON`T KNOW CONTAINER?!
				return view;
			}
			// getView returns null for an empty label, so nothing is added.
			view = getView(positionType, viewId, label);
			if (view != null) {
				android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
				layoutParams.gravity = Gravity.CENTER;
				switch (positionType) {
				case LEFT:
					layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.web_icon_padding);
					break;
				case RIGHT:
					layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.web_icon_padding);
					break;
				default:
					break;
				}
				container.addView(view, layoutParams);
			}
		}

		// The text is set again even on a newly built view, because side labels must be replaced
		// with the underlined form from StringUtils.addUnderline.
		if (view != null) {
			if (positionType == CENTER || view == null) {
				// CENTER DOESN'T HAVE UNDERLINE.
				((TextView) view).setText(label);
			} else {
				((TextView) view).setText(StringUtils.addUnderline(label));
			}
		}
		refreshCenterMargin();
		return view;
	}

	private View getView(@PositionType int positionType, @ShowType int showType, int viewId,
			int resourceId) {
		View view = null;
		switch (showType) {
		case IMAGE:
			try {
				Drawable resource = getResources().getDrawable(resourceId);
				view = getView(viewId, resource);
			} catch (Resources.NotFoundException ex) {
			}
			break;

		case LABEL:
			try {
				String label = getContext().getString(resourceId);
				view = getView(positionType, viewId, label);
			} catch (Resources.NotFoundException ex) {
			}
			break;
		default:
			break;
		}

		if (view != null) {
			switch (positionType) {
			default:
				break;
			}
		}
		return view;
	}

	private View getView(int viewId, Drawable drawable) {
		// getImageView gets no listener here, so the icon is not clickable until one is attached.
		// Its minimum width is cleared so that narrow icons stay narrow.
		View view = getImageView(null, drawable, null);
		view.setMinimumWidth(0);
		if (view != null) {
			view.setId(viewId);
		}
		return view;
	}

	private View getView(@PositionType int positionType, int viewId, String label) {
		View view = getTextView(positionType, label);
		if (view != null) {
			view.setId(viewId);
		}
		return view;
	}

	private ViewGroup getContainer(@PositionType int positionType) {
		ViewGroup parent = null;
		switch (positionType) {
		case LEFT:
			parent = mFlNaviLeft;
			break;
		case RIGHT:
			parent = mFlNaviRight;
			break;
		case CENTER:
			parent = mFlNaviMid;
			break;
		default:
			break;
		}
		ViewGroup container = null;
		if (parent != null) {
			// The container is created once per area and found by tag afterwards. Centre
			// containers fill the area; side containers wrap their content. All of them are given
			// right gravity.
			container = (ViewGroup) parent.findViewWithTag(CONTIANER_TAG);
			if (container == null) {
				container = new LinearLayout(getContext());
				((LinearLayout)container).setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams layoutParams;
				if (positionType == CENTER) {
					layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				} else {
					layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				}
				layoutParams.gravity = Gravity.RIGHT;
				container.setLayoutParams(layoutParams);
				container.setTag(CONTIANER_TAG);
				parent.addView(container);
			}
		}
		return container;
	}

	public void remove(int viewId) {
		// An unknown id does nothing. The parent is assumed to be a ViewGroup.
		View view = findViewById(viewId);
		if (view != null) {
			ViewGroup container = (ViewGroup) view.getParent();
			container.removeView(view);

			refreshCenterMargin();
		}
	}

	public TextView getTextView(@PositionType int position, CharSequence label) {
		TextView tv = null;
		// Returns null for a null or empty label. The centre area uses the title layout; every
		// other position uses the plain text layout.
		if (!StringUtils.isEmpty(label)) {
			switch (position) {
			case CENTER:
				tv = (TextView) inflate(getContext(), R.layout.navigation_bar_title, null);
				break;
			default:
				tv = (TextView) inflate(getContext(), R.layout.navigation_bar_text, null);
			}
			if (tv != null) {
				tv.setText(label);
			}
		}
		return tv;
	}

	// pads the middle area by the wider of the side areas so the title stays centered
	private void refreshCenterMargin() {
		// The widths come from the last layout pass, so items added just now are not counted until
		// the bar is laid out again. For example, with left 120px, right 80px and web_icon_padding
		// 16px: 120 + 16/2 = 128px of padding on both sides of the centre area.
		int leftW = mFlNaviLeft.getWidth();
		int rightW = mFlNaviRight.getWidth();
		int btnW = leftW < rightW ? rightW : leftW;

		btnW += (int) getResources().getDimension(R.dimen.web_icon_padding) / 2;
		mFlNaviMid.setPadding(btnW, mFlNaviMid.getPaddingTop(), btnW, mFlNaviMid.getPaddingBottom());
	}

	@Override
	public void setTitle(CharSequence title) {
		// A null title falls back to the app name. Calling this again relabels the existing title
		// view.
		add(CENTER, title == null ? getResources().getString(R.string.app_name) : title.toString(),
				R.id.webTitle);
	}
}
