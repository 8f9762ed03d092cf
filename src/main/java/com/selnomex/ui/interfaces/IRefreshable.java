/*
 * A contract with one method, refresh(), that takes and returns nothing.
 */
package com.selnomex.ui.interfaces;

public interface IRefreshable {
	
	public void refresh();

}
