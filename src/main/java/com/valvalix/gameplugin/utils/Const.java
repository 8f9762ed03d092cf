/*
 * Keys and values for the Intent extras that AccessHelper sets; TYPE carries one of the
 * TYPE_VALUE_ strings.
 */
package com.valvalix.gameplugin.utils;

public final class Const {

	public static final String TYPE_VALUE_NEWGAME_LIST = "newGameList";

	public static final String TYPE_VALUE_NEWGAME_DETAIL = "newGameDetail";
	public static final String TYPE = "type";

	public static final String URL = "url";

}
