/*
 * Holds the details of one game as a serializable bean made of text fields, Action objects, nested
 * beans and lists, each reached through a plain getter and setter pair. No method validates,
 * parses or copies anything. A setter stores the given reference and the matching getter returns
 * that same reference, so lists set here stay shared with the caller. Every field starts as null
 * except giftGameDetails and eventGameDetails, which start as empty lists. Counts, sizes, prices,
 * versions and yes/no flags are all kept as String, so the code that reads them does any
 * conversion, and the accessors may be called in any order.
 */
package com.valvalix.gameplugin.bean;

import com.valvalix.loginplugin.bean.Action;
import com.valvalix.loginplugin.bean.CommentTotal;
import com.valvalix.loginplugin.bean.Discount;
import com.valvalix.loginplugin.bean.EventGameDetail;
import com.valvalix.loginplugin.bean.Expense;
import com.valvalix.loginplugin.bean.Permission;
import com.valvalix.loginplugin.bean.Tab;
import com.valvalix.loginplugin.bean.TrialMark;
import com.valvalix.loginplugin.bean.WhiteApp;

import java.io.Serializable;
import java.util.ArrayList;

public class GameDetail implements Serializable {
		
    /**
     * Fixing the serial version at 1 stops Java serialization from deriving it from the class
     * shape, so a stream written before a field was added or removed can still be read back, and
     * fields missing from that stream come back as null. Serializing an instance also needs every
     * object it references to be serializable.
     */
    private static final long serialVersionUID = 1L;

	/**
	 * id and logo share one declaration; id is a separate field from gameId further down, and
	 * nothing in the class links the two.
	 */
	private String id,logo;
	
	private String name;
	
	private String description;
	
	private String cpName;
	
	/**
	 * Kept as the supplied text; no unit or number format is enforced here.
	 */
	private String fileSize;
	
	private String downloadTimes;
	
	private String category;
	
	private String categoryIcon;
	
	private Action categoryAction;
	
	private String categoryName;
	
	/**
	 * Stored as text exactly as given; nothing here treats it as a number or an amount.
	 */
	private String price;
	
	private String gameRank;
	
	/**
	 * commentList holds CommentTotal objects while commentTotal below is a String; they are set
	 * independently and nothing keeps them in agreement.
	 */
	private ArrayList<CommentTotal> commentList;
	
	/**
	 * A String rather than a boolean, stored apart from pkg; the class never checks that the flag
	 * matches whether pkg is set.
	 */
	private String isPkg;
	
	/**
	 * Writing the full type name avoids any clash with java.lang.Package, which every Java file
	 * imports implicitly.
	 */
	private com.valvalix.loginplugin.bean.Package pkg;
	
	private String shareMessage;
	
	private String commentTotal;
	
	private Action commentAction;
	
	private Action giftAction;
	
	private String detailUrl;
	
	private Action screenshotAdvAction;
	
	private Action downloadAction;
	
	private WhiteApp whiteApp;
	
	private Discount discount;
	
	private TrialMark trialMark;
	
	private GameDetailMember gameDetailMember;
	
	private String pkgName;
	
	/**
	 * Held as text, so comparing two versions needs parsing by the caller: plain String order puts
	 * "10" before "9".
	 */
	private String versionCode;
	
	private String versionView;
	
	private String whiteSign;
	
	/**
	 * Starts with a capital letter, so setStartGameURL assigns it without a this. qualifier,
	 * because its lower-case parameter does not shadow the field.
	 */
	private String StartGameURL;
	
	/**
	 * Unlike the gift and event lists, this list starts as null.
	 */
	private ArrayList<String> screenList;
	
	/**
	 * The getter and setter names follow this field's spelling, so renaming one means renaming all
	 * three.
	 */
	private Permission permisson;
	
	private Expense expense;
	
	private ArrayList<Game> recommendList;
	
	private ArrayList<Game> legalizeList;
	
	private ArrayList<GameTag> gameTags;
	
	private String engineType;
	
	private String remark;
	
    private String visitUrl; 
	/**
	 * Starts as an empty list so a new instance returns a non-null list, but a deserialized
	 * instance takes the value from the stream instead, and setGiftGameDetails(null) can still
	 * leave it null.
	 */
	private ArrayList<GiftGameDetail> giftGameDetails=new ArrayList<GiftGameDetail>(); 
	
	private ArrayList<EventGameDetail> eventGameDetails=new ArrayList<EventGameDetail>(); 
	
	private String servieNumStr;
	
	private String orientation;

    private String isFullScreen;
	
    private ArrayList<Tab> tabList;
    
    /**
     * Four more String fields in one declaration; gameId is kept apart from id above.
     */
    private String gameId,spId,coop,nest;
    
    private GameDetailEditor gameDetailEditor;


  	
  	/**
  	 * Returns the stored list itself, so changes made through it show up in this object.
  	 */
  	public ArrayList<Tab> getTabList() {
		return tabList;
	}

	public void setTabList(ArrayList<Tab> tabList) {
		this.tabList = tabList;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	/**
	 * Returns null until setScreenList is called, whereas getGiftGameDetails starts out non-null.
	 */
	public ArrayList<String> getScreenList() {
		return screenList;
	}

	public void setScreenList(ArrayList<String> screenList) {
		this.screenList = screenList;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCpName() {
		return cpName;
	}

	public void setCpName(String cpName) {
		this.cpName = cpName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getDownloadTimes() {
		return downloadTimes;
	}

	public void setDownloadTimes(String downloadTimes) {
		this.downloadTimes = downloadTimes;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getGameRank() {
		return gameRank;
	}

	public void setGameRank(String gameRank) {
		this.gameRank = gameRank;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getShareMessage() {
		return shareMessage;
	}

	public void setShareMessage(String shareMessage) {
		this.shareMessage = shareMessage;
	}

	public ArrayList<Game> getLegalizeList() {
		return legalizeList;
	}

	public void setLegalizeList(ArrayList<Game> legalizeList) {
		this.legalizeList = legalizeList;
	}

	public Action getGiftAction() {
		return giftAction;
	}

	public void setGiftAction(Action giftAction) {
		this.giftAction = giftAction;
	}

	public String getCommentTotal() {
		return commentTotal;
	}

	public void setCommentTotal(String commentTotal) {
		this.commentTotal = commentTotal;
	}

	public Action getCommentAction() {
		return commentAction;
	}

	public void setCommentAction(Action commentAction) {
		this.commentAction = commentAction;
	}

	public ArrayList<CommentTotal> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<CommentTotal> commentList) {
		this.commentList = commentList;
	}

	public String getIsPkg() {
		return isPkg;
	}

	public void setIsPkg(String isPkg) {
		this.isPkg = isPkg;
	}

	public com.valvalix.loginplugin.bean.Package getPkg() {
		return pkg;
	}

	public void setPkg(com.valvalix.loginplugin.bean.Package pkg) {
		this.pkg = pkg;
	}

	public ArrayList<Game> getRecommendList() {
		return recommendList;
	}

	public void setRecommendList(ArrayList<Game> recommendList) {
		this.recommendList = recommendList;
	}

	public Action getDownloadAction() {
		return downloadAction;
	}

	public void setDownloadAction(Action downloadAction) {
		this.downloadAction = downloadAction;
	}

	public Discount getDiscount() {
		return discount;
	}

	public void setDiscount(Discount discount) {
		this.discount = discount;
	}

	public Action getScreenshotAdvAction() {
		return screenshotAdvAction;
	}

	public void setScreenshotAdvAction(Action screenshotAdvAction) {
		this.screenshotAdvAction = screenshotAdvAction;
	}

	public WhiteApp getWhiteApp() {
		return whiteApp;
	}

	public void setWhiteApp(WhiteApp whiteApp) {
		this.whiteApp = whiteApp;
	}

	public TrialMark getTrialMark() {
		return trialMark;
	}

	public void setTrialMark(TrialMark trialMark) {
		this.trialMark = trialMark;
	}

	/**
	 * Gives the nested GameDetailMember, which carries the member and non-member rights pair.
	 */
	public GameDetailMember getGameDetailMember() {
		return gameDetailMember;
	}

	public void setGameDetailMember(GameDetailMember gameDetailMember) {
		this.gameDetailMember = gameDetailMember;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionView() {
		return versionView;
	}

	public void setVersionView(String versionView) {
		this.versionView = versionView;
	}

	public String getWhiteSign() {
		return whiteSign;
	}

	public void setWhiteSign(String whiteSign) {
		this.whiteSign = whiteSign;
	}

	public String getCategoryIcon() {
		return categoryIcon;
	}

	public void setCategoryIcon(String categoryIcon) {
		this.categoryIcon = categoryIcon;
	}

	public Action getCategoryAction() {
		return categoryAction;
	}

	public void setCategoryAction(Action categoryAction) {
		this.categoryAction = categoryAction;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setDetailUrl(String wurl) {
		detailUrl=wurl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public GameDetailEditor getGameDetailEditor() {
		return gameDetailEditor;
	}

	public void setGameDetailEditor(GameDetailEditor gameDetailEditor) {
		this.gameDetailEditor = gameDetailEditor;
	}

	public Expense getExpense() {
		return expense;
	}

	public void setExpense(Expense expense) {
		this.expense = expense;
	}

	public Permission getPermisson() {
		return permisson;
	}

	public void setPermisson(Permission permisson) {
		this.permisson = permisson;
	}

	public ArrayList<GameTag> getGameTags() {
		return gameTags;
	}

	public void setGameTags(ArrayList<GameTag> gameTags) {
		this.gameTags = gameTags;
	}

	public ArrayList<GiftGameDetail> getGiftGameDetails() {
		return giftGameDetails;
	}

	/**
	 * Replaces the default empty list with whatever reference is passed, null included, after
	 * which getGiftGameDetails returns null.
	 */
	public void setGiftGameDetails(ArrayList<GiftGameDetail> giftGameDetails) {
		this.giftGameDetails = giftGameDetails;
	}

	public ArrayList<EventGameDetail> getEventGameDetails() {
		return eventGameDetails;
	}

	/**
	 * Same as the gift list: this setter can replace the initial empty list with null.
	 */
	public void setEventGameDetails(ArrayList<EventGameDetail> eventGameDetails) {
		this.eventGameDetails = eventGameDetails;
	}
    
	public String getEngineType() {
		return engineType;
	}

	public void setEngineType(String engineType) {
		this.engineType = engineType;
	}


	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public String getStartGameURL() {
		return StartGameURL;
	}

	public void setStartGameURL(String startGameURL) {
		StartGameURL = startGameURL;
	}

	public String getVisitUrl() {
		return visitUrl;
	}

	public void setVisitUrl(String visitUrl) {
		this.visitUrl = visitUrl;
	}

	public String getServieNumStr() {
		return servieNumStr;
	}

	public void setServieNumStr(String servieNumStr) {
		this.servieNumStr = servieNumStr;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getIsFullScreen() {
		return isFullScreen;
	}

	public void setIsFullScreen(String isFullScreen) {
		this.isFullScreen = isFullScreen;
	}

	
  	
	/**
	 * Reads gameId, not id; getId returns the other field.
	 */
	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getSpId() {
		return spId;
	}

	public void setSpId(String spId) {
		this.spId = spId;
	}
	

	public String getNest() {
		return nest;
	}

	public void setNest(String nest) {
		this.nest = nest;
	}

	
	
	public String getCoop() {
		return coop;
	}

	public void setCoop(String coop) {
		this.coop = coop;
	}

	/**
	 * Prints only engineType, remark, StartGameURL and visitUrl, so two games that differ only in
	 * other fields produce the same text.
	 */
	@Override
	public String toString() {
		return "GameDetail [engineType=" + engineType + ", remark=" + remark
				+ ", StartGameURL=" + StartGameURL + ", visitUrl=" + visitUrl
				+ "]";
	}

	
	
}
