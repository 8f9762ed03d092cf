package com.selnomex.ui.interfaces;

public interface ISelection {
	
	/**
	 * @param field the field to change
	 * @param i the index of field's value
	 */
	public void select(int field, int i);
}
