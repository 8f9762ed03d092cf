/*
 * Builds a settings-style row from one of four inflated layouts: a label with an optional left
 * drawable, a value text, an image, a trailing accessory button and a bottom divider. The
 * constructor reads the XML attributes into fields, and init then inflates the layout that those
 * fields select. The rounding choice is therefore fixed once the cell is constructed. Every setter
 * stores its value in a field and calls updateView, which re-applies all the fields to the child
 * views.
 */
package com.selnomex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.makeramen.RoundedImageView;
import com.zendarel.yiyue.R;

public class TableCell extends LinearLayout {

	private LayoutInflater mInflater;
	private ViewGroup vContainer;
	private TextView tvLabel;
	private TextView tvValue;
	public RoundedImageView imgView;
	private ImageButton ibAccessory;
	
	private View vDivider;
	
	private String label;
	private Drawable drawLeft;
	
	private float drawablePadding = 0;
	
	/**
	 * Zero means "not set", so updateView leaves the layout's colour alone; a fully transparent
	 * colour (0) cannot be chosen through this field.
	 */
	private @ColorInt int labelTextColor = 0;
	private float labelTextSize = 0;
	
	private String value;
	
	/** LinearLayout padding right*/
	private float rootPaddingRight = 0;
	
	/** 显示右边箭头 */
	private boolean showAccessory = true;
	/** 显示底部分割线 */
	private boolean hasBottomLine = true;
	
	/**
	 * allRound is checked first, so onlyTopRound and onlyBottomRound only matter when allRound is
	 * false. If both of them are true, the top-round layout wins.
	 */
	private boolean allRound = true;
	private boolean onlyTopRound = false;
	private boolean onlyBottomRound = false;
	
	public TableCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes must be read before init, because init picks the layout from the rounding
		// flags and updateView applies the other fields.
		getCustomAttributes(context, attrs);
		init(context);
	}
	
	public TableCell(Context context) {
		this(context, null);
	}
	
	private void init(Context context){
		mInflater = LayoutInflater.from(context);
		if(allRound){
			// Inflating with a null root drops the layout root's own layout attributes; addView
			// below then gives the container this LinearLayout's default params.
			vContainer = (ViewGroup) mInflater.inflate(R.layout.wg_table_cell, null);
		}else{
			if(onlyTopRound){
				vContainer = (ViewGroup) mInflater.inflate(R.layout.wg_table_cell_top_round, null);
			}else if(onlyBottomRound){
				vContainer = (ViewGroup) mInflater.inflate(R.layout.wg_table_cell_bottom_round, null);
			}else{
				vContainer = (ViewGroup) mInflater.inflate(R.layout.wg_table_cell_no_round, null);
			}
		}
		tvLabel = (TextView) vContainer.findViewById(R.id.tablecell_label);
		tvValue = (TextView) vContainer.findViewById(R.id.tablecell_value);
		// findViewById returns null when the chosen layout variant has no view with that id, which
		// is why the image methods below guard against a null imgView.
		imgView = (RoundedImageView) vContainer.findViewById(R.id.tablecell_image);
		ibAccessory = (ImageButton) vContainer.findViewById(R.id.tablecell_accessory);
		vDivider = vContainer.findViewById(R.id.tablecell_divider);
		addView(vContainer);
		
		// addView keeps params already set on a child, so this fixed row height only holds when
		// the cell is added to a parent without explicit params.
		int height = context.getResources().getDimensionPixelSize(R.dimen.tab_item_height);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		this.setLayoutParams(lp);
		
		updateView();
	}
	
	private void updateView(){
		// The right padding changes only for a positive value and is truncated to int, for example
		// 12.7 px becomes 12; otherwise the layout's own padding stays.
		if(rootPaddingRight > 0)
			vContainer.setPadding(vContainer.getPaddingLeft(), vContainer.getPaddingTop(), (int)rootPaddingRight, vContainer.getPaddingBottom());
		
		if(label != null){
			tvLabel.setText(label);
		}else{
			// A null label or value is shown as empty text, so a reused cell never keeps stale
			// text.
			tvLabel.setText("");
		}
		if(drawLeft != null){
			// Once set, drawLeft is never cleared here, so passing null later does not remove an
			// icon already shown.
			tvLabel.setCompoundDrawablesWithIntrinsicBounds(drawLeft, null, null, null);
			tvLabel.setCompoundDrawablePadding((int) drawablePadding);
		}
		if(labelTextColor != 0)
			tvLabel.setTextColor(labelTextColor);
		// getDimension already yields pixels, so the size is applied in COMPLEX_UNIT_PX to avoid
		// scaling it a second time.
		if(labelTextSize != 0)
			tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
		
		if(value != null){
			tvValue.setText(value);
		}else{
			tvValue.setText("");
		}
		if(showAccessory){
			ibAccessory.setVisibility(View.VISIBLE);
		}else{
			ibAccessory.setVisibility(View.GONE);
		}
		
		if(hasBottomLine){
			vDivider.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the divider's space, so the row keeps the same
			// layout whether or not the line shows.
			vDivider.setVisibility(View.INVISIBLE);
		}
	}
	
	private void getCustomAttributes(Context context, AttributeSet attrs) {
		// indices into R.styleable.TableView
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TableView);
		label = a.getString(0);
		drawLeft = a.getDrawable(1);
		drawablePadding = a.getDimension(2, 0);
		rootPaddingRight = a.getDimension(3, 0);
		labelTextSize = a.getDimension(5, 0);
		labelTextColor = a.getColor(4, 0);
		value = a.getString(6);
		showAccessory = a.getBoolean(7, showAccessory);
		hasBottomLine = a.getBoolean(8, hasBottomLine);
		allRound = a.getBoolean(9, allRound);
		onlyTopRound = a.getBoolean(10, onlyTopRound);
		onlyBottomRound = a.getBoolean(11, onlyBottomRound);
		a.recycle();
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
		updateView();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
		updateView();
	}
	
	public void setLabel(String label, int colorResId) {
		this.label = label;
		// The colour is set before updateView, which re-applies labelTextColor when it is nonzero
		// and so overrides this colour in that case.
		tvLabel.setTextColor(this.getResources().getColor(colorResId));
		updateView();
	}

	public void setValue(String value, int colorResId) {
		this.value = value;
		tvValue.setTextColor(this.getResources().getColor(colorResId));
		updateView();
	}

	public ViewGroup getvContainer() {
		return vContainer;
	}

	public TextView getTvLabel() {
		return tvLabel;
	}

	public TextView getTvValue() {
		return tvValue;
	}
	
	public View getvDivider() {
		return vDivider;
	}

	public boolean isShowAccessory() {
		return showAccessory;
	}

	public void setShowAccessory(boolean showAccessory) {
		this.showAccessory = showAccessory;
		updateView();
	}

	public boolean isHasBottomLine() {
		return hasBottomLine;
	}

	public void setHasBottomLine(boolean hasBottomLine) {
		this.hasBottomLine = hasBottomLine;
		updateView();
	}
	
    public void showImageView(boolean isShow){
        if(imgView != null){
            if(isShow)
                imgView.setVisibility(VISIBLE);
            else
                imgView.setVisibility(GONE);
        }
    }
    
    /**
     * The current bitmap is cleared first so the old picture is blanked before setAsyncCacheImage
     * loads imageUri with defImageRid as its default image.
     */
    public void setImageView(String imageUri, int defImageRid){
        if(imgView != null){
            imgView.setImageBitmap(null);
            AsyncImageView.clearCache();
            imgView.setAsyncCacheImage(imageUri, defImageRid);
        }
    }

	public ImageButton getIbAccessory() {
		return ibAccessory;
	}
}
