/*
 * Loads a paged list of games for an adapter view. In the background it sends the URL from the
 * initial Action to a fixed service endpoint, parses the XML reply into a GenericList, and turns
 * each singleGame item into a SingleGameDataHolder. The next-page URL from the reply is held in a
 * temporary field. It is promoted only when a result is delivered without an exception, which also
 * sets the loaded-all flag that isLoadedAll reports.
 */
package com.valvalix.gameplugin.loader;

import android.content.Context;

import cn.emagsoftware.ui.LoaderResult;
import cn.emagsoftware.ui.adapterview.BasePageLoader;
import cn.emagsoftware.ui.adapterview.DataHolder;
import cn.emagsoftware.xmlpull.simpledom.Element;
import cn.emagsoftware.xmlpull.simpledom.SimpleDomManager;

import com.valvalix.gameplugin.R;
import com.valvalix.gameplugin.bean.GenericList;
import com.valvalix.gameplugin.bean.GenericListItem;
import com.valvalix.gameplugin.bean.SingleGame;
import com.valvalix.gameplugin.bean.SingleGameDataHolder;
import com.valvalix.gameplugin.fragment.BaseFragment;
import com.valvalix.gameplugin.utils.Utilities;
import com.valvalix.loginplugin.bean.Action;
import com.valvalix.loginplugin.bean.Unit;
import com.valvalix.loginplugin.network.NetManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Loader state lives in instance fields: the constructor fixes the request URL and fragment, and
 * deliverLoadedResult updates the next-page URL and the loaded-all flag after each load.
 */
public class GenericListLoader extends BasePageLoader {

	/**
	 * Next-page URL from the last successfully delivered reply, copied from mNextLoadParamsTemp in
	 * deliverLoadedResult.
	 */
	private String mNextLoadParams;
	/**
	 * Written by every loadPageInBackground call that gets past parsing, before it is known
	 * whether the result will be delivered as a success.
	 */
	private String mNextLoadParamsTemp;
	/**
	 * Starts false; deliverLoadedResult sets it to true on a successful load, and isLoadedAll
	 * returns it.
	 */
	private boolean mIsLoadedAll = false;
	private String mFirstLoadParams;
	private BaseFragment mCurrFragment;

	// 显示选项
	private DisplayImageOptions mDefalutImageOptions =
			Utilities.createRoundedDisplayImageOptions(
					R.drawable.default_icon, true);
	/**
	 * Non-rounded options with a transparent color placeholder; both option sets are created once
	 * per loader and shared by every holder it builds.
	 */
	private DisplayImageOptions mDefalutImageOptions_transparent =
			Utilities.createNoRoundedDisplayImageOptions(
					R.color.generic_dialog_bg_transparent, true);
	

	/**
	 * initParams must be an Action, otherwise the cast throws ClassCastException; its URL is sent
	 * as the request parameters on each load.
	 */
	public GenericListLoader(Context context,
			Serializable initParams, BaseFragment currFragment) {
		//每页加载10个
		super(context, 10);
		Action action = (Action) initParams;
		mFirstLoadParams = action.getUrl();
		mCurrFragment = currFragment;
	}

	/**
	 * If the network call or the parser throws, no holders are built and mNextLoadParamsTemp keeps
	 * its previous value.
	 */
	@Override
	protected List<DataHolder> loadPageInBackground(boolean refresh,
			int pageIndex, int pageSize) throws Exception {
		String loadParams = mFirstLoadParams;
		String xml = NetManager.request(
				"http://plaza.cmgame.com/SecureProxy4/servlet/service", null,
				loadParams, false);
		GenericList list = parseGenericList(xml);
		mNextLoadParamsTemp = list.getNextUrl();
		ArrayList<GenericListItem> genericListItems = list.getGenericListItems();
		// Sized for all items, but only singleGame items produce a holder, so the result can be
		// shorter: 5 items of which 3 are singleGame give 3 holders.
		List<DataHolder> holders = new ArrayList<DataHolder>(genericListItems.size());
		for (GenericListItem genericListItem : genericListItems) {
			String curType = genericListItem.getType();
			// 单个游戏类型
			if ("singleGame".equals(curType)) {
				List<Unit> singleGames = genericListItem.getUnits();
				// Only the first unit of the item is shown; get(0) throws if the item's li had no
				// child elements.
				holders.add(new SingleGameDataHolder(singleGames.get(0), mDefalutImageOptions,
						mDefalutImageOptions_transparent, mCurrFragment));
			}
		}
		return holders;
	}

	@Override
	protected void deliverLoadedResult(LoaderResult<List<DataHolder>> data) {
		// On failure neither field changes, so the previous next-page URL stays in place.
		if (data.getException() == null) {
			if (data.getData().size() == 0) {
				mIsLoadedAll = true;
			} else {
				mIsLoadedAll = true;
			}
			mNextLoadParams = mNextLoadParamsTemp;
		}
		super.deliverLoadedResult(data);
	}

	/**
	 * 根据接口返回的xml数据，创建游戏单元对象
	 */
	public static GenericList parseGenericList(String xml)
			throws XmlPullParserException {
		// The first parsed element is taken as the root; an empty parse result makes get(0) throw.
		List<Element> resultXml = SimpleDomManager.parseData(xml);
		// 根元素的子元素
		List<Element> respList = resultXml.get(0).getChildren();
		GenericList genericList = new GenericList();
		for (Element e : respList) {
			// 第一级元素tag
			String tag = e.getTag();
			// Only ol children of the root are read, and each ol builds a fresh item list and
			// passes it to setGenericListItems.
			if ("ol".equals(tag)) {
				ArrayList<GenericListItem> genericListItems = new ArrayList<GenericListItem>();
				genericList.setGenericListItems(genericListItems);
				
				for (String[] attrs : e.getAttributes()) {
					if ("count".equals(attrs[0])) {
						// Integer.valueOf throws NumberFormatException if count is not a decimal
						// integer.
						genericList.setCount(Integer.valueOf(attrs[1]));
					}
				}
				
				// 第一级元素的子元素
				List<Element> subHeadKids = e.getChildren();
				for (Element li : subHeadKids) {
					GenericListItem genericListItem = new GenericListItem();
					// Every li is added, even when its type is missing or not singleGame; setType
					// is never called for such items, and loadPageInBackground skips them.
					genericListItems.add(genericListItem);
					for (String[] a_s : li.getAttributes()) {
						if ("type".equals(a_s[0])) {
							// Trimmed so that whitespace around the attribute value still matches.
							String type = a_s[1].trim().toString();
							// 目前仅处理单个游戏类型
							if ("singleGame".equals(type)) {
								ArrayList<Unit> units = new ArrayList<Unit>();
								genericListItem.setType(type);
								genericListItem.setUnits(units);
								List<Element> kids = li.getChildren();
								// Each child of a singleGame li becomes one SingleGame, whatever
								// its tag.
								for (Element eGame : kids) {
									SingleGame singleGame = new SingleGame();
									List<Action> actions = new ArrayList<Action>();
									singleGame.setActions(actions);
									// 操作集合存储在本身对象中
									units.add(singleGame);
									List<Element> gameKids = eGame.getChildren();
									// Unrecognised tags are ignored, and a repeated tag overwrites
									// the value set by an earlier one.
									for (Element eSingleGame : gameKids) {
										// 第三级元素tag
										String tagItem = eSingleGame.getTag();
										if ("id".equals(tagItem)) {
											singleGame.setId(eSingleGame.getText());
										} else if ("name".equals(tagItem)) {
											singleGame.setName(eSingleGame.getText());
										} else if ("icon".equals(tagItem)) {
											singleGame.setIcon(eSingleGame.getText());
										} else if ("type".equals(tagItem)) {
											singleGame.setType(eSingleGame.getText());
										} else if ("size".equals(tagItem)) {
											singleGame.setSize(eSingleGame.getText());
										} else if ("download".equals(tagItem)) {
											singleGame.setDownload(eSingleGame.getText());
										} else if ("rank".equals(tagItem)) {
											singleGame.setRank(eSingleGame.getText());
										} else if ("gTag".equals(tagItem)) {
											singleGame.setgTag(eSingleGame.getText());
										} else if ("intro".equals(tagItem)) {
											singleGame.setIntro(eSingleGame.getText());
										} else if ("pkgName".equals(tagItem)) {
											singleGame.setPkgName(eSingleGame.getText());
										} else if ("versionCode".equals(tagItem)) {
											singleGame.setVersionCode(eSingleGame.getText());
										} else if ("versionView".equals(tagItem)) {
											singleGame.setVersionView(eSingleGame.getText());
										} else if ("whiteMarkIcon".equals(tagItem)) {
											singleGame.setWhiteSign(eSingleGame.getText());
										}
										// 一个a标签对应一个Action
										else if ("a".equals(tagItem)) {
											// Each a element adds one Action in document order;
											// attributes other than type, url and confirm are
											// dropped.
											Action action = new Action();
											actions.add(action);
											// a标签里面的属性
											for (String[] attributeItem : eSingleGame.getAttributes()) {
												if ("type".equals(attributeItem[0])) {
													action.setType(attributeItem[1]);
												} else if ("url".equals(attributeItem[0])) {
													action.setUrl(attributeItem[1]);
												} else if ("confirm".equals(attributeItem[0])) {
													action.setConfirm(attributeItem[1]);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return genericList;
	}

	@Override
	public boolean isLoadedAll() {
		super.isLoadedAll();
		// The base class's answer is discarded; only the flag set in deliverLoadedResult is
		// reported.
		return mIsLoadedAll;
	}
}
