/*
 * Posts a stored request body to a remote service and turns the XML reply into one GameDetail
 * object. loadInBackgroundImpl sends postStr through NetManager.request, hands the reply text to
 * SimpleDomManager.parseData, and passes the element list to parseXml. parseXml reads only the
 * first top-level element and walks its children once, in document order, choosing a section by
 * each child's tag and filling the matching part of a single GameDetail. The only state is
 * postStr, set in the constructor, so every load of one instance sends the same body.
 */
package com.valvalix.gameplugin.loader;

import android.content.Context;

import cn.emagsoftware.ui.BaseTaskLoader;
import cn.emagsoftware.xmlpull.simpledom.Element;
import cn.emagsoftware.xmlpull.simpledom.SimpleDomManager;

import com.valvalix.gameplugin.bean.Game;
import com.valvalix.gameplugin.bean.GameDetail;
import com.valvalix.gameplugin.bean.GameDetailEditor;
import com.valvalix.gameplugin.bean.GameDetailMember;
import com.valvalix.gameplugin.bean.GameDetailMemberInfo;
import com.valvalix.gameplugin.bean.GameTag;
import com.valvalix.gameplugin.bean.GiftGameDetail;
import com.valvalix.loginplugin.bean.Action;
import com.valvalix.loginplugin.bean.CommentTotal;
import com.valvalix.loginplugin.bean.Discount;
import com.valvalix.loginplugin.bean.EventGameDetail;
import com.valvalix.loginplugin.bean.Expense;
import com.valvalix.loginplugin.bean.Permission;
import com.valvalix.loginplugin.bean.PermissionContent;
import com.valvalix.loginplugin.bean.Tab;
import com.valvalix.loginplugin.bean.TrialMark;
import com.valvalix.loginplugin.bean.WhiteApp;
import com.valvalix.loginplugin.network.NetManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Produces a GameDetail by running one request-and-parse sequence in loadInBackgroundImpl; nothing
 * other than the request body is kept between loads.
 */
public class GameDetailLoader extends BaseTaskLoader<GameDetail> {

  /**
   * Request body sent unchanged as the post data of each load; it is assigned only in the
   * constructor.
   */
  private String postStr;

  /**
   * Stores the body so that later loads of this instance replay exactly the same request.
   */
  public GameDetailLoader(Context context, String postStr) {
    super(context);
    this.postStr = postStr;
  }

  /**
   * Runs network, parse and mapping strictly in that order, each step feeding the next; nothing
   * here catches, so any exception from the request, the XML parse or parseXml (for example a
   * NumberFormatException from a rank value) ends the load.
   */
  @Override
  protected GameDetail loadInBackgroundImpl(boolean isLaunchLoader) throws Exception {
    // The reply body comes back as one String and is used directly as the XML input for the next
    // step.
    String result = NetManager.request("http://plaza.portal.example/SecureProxy4/servlet/service", null, postStr, false);
    // Gives a list of top-level elements; parseXml reads only index 0 of it.
    List<Element> resultXml = SimpleDomManager.parseData(result);
    GameDetail gameDetail = parseXml(resultXml);
    return gameDetail;
  }

  /**
   * Empty body: nothing is cleaned up here when a result is released.
   */
  @Override
  protected void onReleaseData(GameDetail data) {

  }

  /**
   * Precondition: resultXml holds at least one element, otherwise get(0) throws
   * IndexOutOfBoundsException. Tags that match no branch are skipped silently. A section that
   * appears twice overwrites: a text field takes the later text, and a list section creates and
   * sets a fresh list, so two "tabs" elements leave only the second one's tabs on the result.
   */
  private GameDetail parseXml(List<Element> resultXml) {
    // Only the children of the first element are mapped; any further top-level elements are
    // ignored.
    List<Element> rootElementList = resultXml.get(0).getChildren();
    GameDetail gameDetail = new GameDetail();
    // Sections that are absent leave their setter uncalled, so a reply with no known children
    // returns a GameDetail on which no setter was called.
    for (Element rootElement : rootElementList) {
      String tag = rootElement.getTag();
      if ("tabs".equals(tag)) {
        List<Element> tabElementList = rootElement.getChildren();
        // The list is attached before it is filled; later add calls still show up because
        // gameDetail holds the same reference. An empty "tabs" element therefore yields an empty
        // list rather than no list.
        ArrayList<Tab> tabList = new ArrayList<Tab>();
        gameDetail.setTabList(tabList);
        for (Element tabElement : tabElementList) {
          // Children with other tags are skipped, so they never produce empty Tab objects.
          if ("tab".equals(tabElement.getTag())) {
            Tab tab = new Tab();
            tabList.add(tab);
            List<Element> list = tabElement.getChildren();
            for (Element tabItem : list) {
              String tabItemStr = tabItem.getTag();
              if ("name".equals(tabItemStr)) {
                tab.setName(tabItem.getText());
              } else if ("a".equals(tabItemStr)) {
                // A new Action is made for each "a" child, so if a tab has two, the second
                // replaces the first through setAction.
                Action action = new Action();
                tab.setAction(action);
                // Each attribute is a String pair with the name at index 0 and the value at index
                // 1; only type and url are kept. Example: pairs ("type","web") and ("url","u")
                // give an Action with type "web" and url "u", and an extra pair such as
                // ("confirm","1") is dropped here.
                List<String[]> attributesList = tabItem.getAttributes();
                for (String[] attributes : attributesList) {
                  if ("type".equals(attributes[0])) {
                    action.setType(attributes[1]);
                  } else if ("url".equals(attributes[0])) {
                    action.setUrl(attributes[1]);
                  }
                }
              }
            }
          }
        }
      } else if ("game".equals(tag)) {
        // The "game" section carries the main game's own fields; each recognised child sets one
        // field of gameDetail from its untrimmed text, so surrounding whitespace is kept here,
        // unlike in the whiteMark and trialMark branches below.
        List<Element> gameElementList = rootElement.getChildren();
        for (Element e_gameItem : gameElementList) {
          String tagStr = e_gameItem.getTag();
          if ("id".equals(tagStr)) {
            // 游戏Id
            gameDetail.setId(e_gameItem.getText());
          } else if ("name".equals(tagStr)) {
            // 游戏名称
            gameDetail.setName(e_gameItem.getText());
          } else if ("logo".equals(tagStr)) {
            // 游戏Logo
            gameDetail.setLogo(e_gameItem.getText());
          } else if ("whiteMarkIcon".equals(tagStr)) {
            // 游戏白签图标
            gameDetail.setWhiteSign(e_gameItem.getText());
          } else if ("screenshots".equals(tagStr)) {
            // 游戏截图列表
            ArrayList<String> screenList = new ArrayList<String>();
            // The screenshot list is set as soon as the tag is seen, so an empty "screenshots"
            // element yields an empty list.
            gameDetail.setScreenList(screenList);
            List<Element> elementShotList = e_gameItem.getChildren();
            for (Element e_gameShot : elementShotList) {
              // Only "img" children add entries, in document order; other children of the section
              // are ignored.
              if ("img".equals(e_gameShot.getTag())) {
                screenList.add(e_gameShot.getText());
              }
            }
          } else if ("description".equals(tagStr)) {
            // 游戏描述
            gameDetail.setDescription(e_gameItem.getText());
          } else if ("cpName".equals(tagStr)) {
            // 游戏提供商
            gameDetail.setCpName(e_gameItem.getText());
          } else if ("fileSize".equals(tagStr)) {
            // 游戏文件大小
            gameDetail.setFileSize(e_gameItem.getText());
          } else if ("downloadTimes".equals(tagStr)) {
            // 游戏下载次数
            gameDetail.setDownloadTimes(e_gameItem.getText());
          } else if ("category".equals(tagStr)) {
            // 游戏分类
            gameDetail.setCategory(e_gameItem.getText());
          } else if ("rank".equals(tagStr)) {
            // 游戏评分
            gameDetail.setGameRank(e_gameItem.getText());
          } else if ("price".equals(tagStr)) {
            // 游戏价格
            gameDetail.setPrice(e_gameItem.getText());
          } else if ("shareMessage".equals(tagStr)) {
            // 游戏分享短语
            gameDetail.setShareMessage(e_gameItem.getText());
          } else if ("screenshotAdv".equals(tagStr)) {
            // 游戏截图广告
            List<Element> eScreenshotAdvList = e_gameItem.getChildren();
            // Each "a" child sets a new Action on gameDetail, so when several are present the last
            // one in document order is the one kept.
            for (Element eScreenshotAdvAction : eScreenshotAdvList) {
              if ("a".equals(eScreenshotAdvAction.getTag())) {
                Action action = new Action();
                gameDetail.setScreenshotAdvAction(action);
                List<String[]> attributesList = eScreenshotAdvAction.getAttributes();
                for (String[] attributes : attributesList) {
                  if ("type".equals(attributes[0])) {
                    action.setType(attributes[1]);
                  } else if ("url".equals(attributes[0])) {
                    action.setUrl(attributes[1]);
                  }
                }
              }
            }
          } else if ("whiteMark".equals(tagStr)) {
            // 游戏白签
            WhiteApp whiteApp = new WhiteApp();
            // The WhiteApp is attached before its children are read, so an empty "whiteMark"
            // element still leaves a WhiteApp with no fields set.
            gameDetail.setWhiteApp(whiteApp);
            List<Element> eWhiteAppList = e_gameItem.getChildren();
            for (Element eWhiteAppItem : eWhiteAppList) {
              String whileAppStr = eWhiteAppItem.getTag();
              if ("icon".equals(whileAppStr)) {
                // Text is trimmed for all three fields of this section, so padded values such as "
                // tip " are stored as "tip".
                whiteApp.setIcon(eWhiteAppItem.getText().trim());
              } else if ("text".equals(whileAppStr)) {
                whiteApp.setText(eWhiteAppItem.getText().trim());
              } else if ("title".equals(whileAppStr)) {
                whiteApp.setTitle(eWhiteAppItem.getText().trim());
              }
            }
          } else if ("trialMark".equals(tagStr)) {
            // 游戏试玩标记
            TrialMark trialMark = new TrialMark();
            // Same shape as whiteMark: the object is attached first and then filled from trimmed
            // icon, text and title children.
            gameDetail.setTrialMark(trialMark);
            List<Element> eTrialMarkList = e_gameItem.getChildren();
            for (Element eTrialMarkItem : eTrialMarkList) {
              String trialMarkStr = eTrialMarkItem.getTag();
              if ("icon".equals(trialMarkStr)) {
                trialMark.setIcon(eTrialMarkItem.getText().trim());
              } else if ("text".equals(trialMarkStr)) {
                trialMark.setText(eTrialMarkItem.getText().trim());
              } else if ("title".equals(trialMarkStr)) {
                trialMark.setTitle(eTrialMarkItem.getText().trim());
              }
            }
          } else if ("categoryTag".equals(tagStr)) {
            // 游戏分类专用tag
            List<Element> categoryList = e_gameItem.getChildren();
            // Unlike whiteMark, this section has no object of its own: icon, name and the action
            // go straight onto gameDetail as category fields.
            for (Element item : categoryList) {
              String categoryStr = item.getTag();
              if ("icon".equals(categoryStr)) {
                // toString on the text returns the same String, and trim removes surrounding
                // whitespace.
                gameDetail.setCategoryIcon(item.getText().toString().trim());
              } else if ("name".equals(categoryStr)) {
                gameDetail.setCategoryName(item.getText().toString().trim());
              } else if ("a".equals(categoryStr)) {
                Action action = new Action();
                gameDetail.setCategoryAction(action);
                List<String[]> attr = item.getAttributes();
                for (String[] atts : attr) {
                  if ("type".equals(atts[0])) {
                    action.setType(atts[1]);
                  } else if ("url".equals(atts[0])) {
                    action.setUrl(atts[1]);
                  }
                }
              }
            }
          } else if ("pkgName".equals(tagStr)) {
            // 游戏包名
            gameDetail.setPkgName(e_gameItem.getText());
          } else if ("versionCode".equals(tagStr)) {
            // 游戏版本码
            gameDetail.setVersionCode(e_gameItem.getText());
          } else if ("versionView".equals(tagStr)) {
            // 游戏版本号
            gameDetail.setVersionView(e_gameItem.getText());
          } else if ("orientation".equals(tagStr)) {
            // 游戏横竖屏
            gameDetail.setOrientation(e_gameItem.getText());
          } else if ("isFullScreen".equals(tagStr)) {
            // 是否全屏
            gameDetail.setIsFullScreen(e_gameItem.getText());
          } else if ("gameId".equals(tagStr)) {
            // gameId
            gameDetail.setGameId(e_gameItem.getText());
          } else if ("spId".equals(tagStr)) {
            // spId
            gameDetail.setSpId(e_gameItem.getText());
          } else if ("nest".equals(tagStr)) {
            // 游戏是否嵌套
            gameDetail.setNest(e_gameItem.getText());
          } else if ("coop".equals(tagStr)) {
            // 游戏是否合作
            gameDetail.setCoop(e_gameItem.getText());
          }
        }
      } else if ("safetyMarks".equals(tag)) {
        // 游戏安全标记
        ArrayList<Game> legalizeList = new ArrayList<Game>();
        // Safety marks reuse the Game bean; the list exists whenever the section exists, even with
        // no "safetyMark" children.
        gameDetail.setLegalizeList(legalizeList);
        List<Element> eLegalizeList = rootElement.getChildren();
        for (Element e_Legalize : eLegalizeList) {
          if ("safetyMark".equals(e_Legalize.getTag())) {
            Game gameLegaliaze = new Game();
            legalizeList.add(gameLegaliaze);
            List<Element> eElementList = e_Legalize.getChildren();
            for (Element e_LegalizeItem : eElementList) {
              String legalizeStr = e_LegalizeItem.getTag();
              if ("id".equals(legalizeStr)) {
                gameLegaliaze.setId(e_LegalizeItem.getText());
              } else if ("icon".equals(legalizeStr)) {
                // A mark's "icon" is stored through setLogo, so consumers read a mark's icon from
                // the Game logo field.
                gameLegaliaze.setLogo(e_LegalizeItem.getText());
              } else if ("name".equals(legalizeStr)) {
                gameLegaliaze.setName(e_LegalizeItem.getText());
              } else if ("appIcon".equals(legalizeStr)) {
                gameLegaliaze.setAppIcon(e_LegalizeItem.getText());
              } else if ("appName".equals(legalizeStr)) {
                gameLegaliaze.setAppName(e_LegalizeItem.getText());
              } else if ("whiteMarkIcon".equals(legalizeStr)) {
                // whiteMarkIcon uses the same setter as in the "game" section, but on the per-mark
                // Game object.
                gameLegaliaze.setWhiteSign(e_LegalizeItem.getText());
              } else if ("a".equals(legalizeStr)) {
                Action action = new Action();
                gameLegaliaze.setAction(action);
                List<String[]> attributes = e_LegalizeItem.getAttributes();
                for (String[] attr : attributes) {
                  if ("type".equals(attr[0])) {
                    action.setType(attr[1]);
                  } else if ("url".equals(attr[0])) {
                    action.setUrl(attr[1]);
                  }
                }
              }
            }
          }
        }
      } else if ("gift".equals(tag)) {
        // 游戏有礼
        List<Element> elementGiftList = rootElement.getChildren();
        // The singular "gift" section holds one action set on gameDetail; the plural "gifts"
        // section below builds a list of GiftGameDetail objects instead, and both can be present
        // in the same reply.
        for (Element e_gift : elementGiftList) {
          if ("a".equals(e_gift.getTag())) {
            Action action = new Action();
            // With more than one "a" child the last one wins, because each replaces the previous
            // action.
            gameDetail.setGiftAction(action);
            List<String[]> attrList_Gift = e_gift.getAttributes();
            for (String[] attributes : attrList_Gift) {
              if ("type".equals(attributes[0])) {
                action.setType(attributes[1]);
              } else if ("url".equals(attributes[0])) {
                action.setUrl(attributes[1]);
              }
            }
          }
        }
      } else if ("gifts".equals(tag)) {
        // 游戏有礼
        ArrayList<GiftGameDetail> giftGameDetailList = new ArrayList<GiftGameDetail>();
        // Each "gift" child becomes one GiftGameDetail, appended before its children are read.
        gameDetail.setGiftGameDetails(giftGameDetailList);
        List<Element> eGiftList = rootElement.getChildren();
        for (Element eElementGift : eGiftList) {
          if ("gift".equals(eElementGift.getTag())) {
            GiftGameDetail giftGameDetail = new GiftGameDetail();
            giftGameDetailList.add(giftGameDetail);
            // Each gift gets its own action list, and every "a" child is appended rather than
            // replacing. Example: a gift with two "a" children ends with an action list of size 2,
            // in document order.
            ArrayList<Action> actions = new ArrayList<Action>();
            giftGameDetail.setActions(actions);
            List<Element> elementGiftItems = eElementGift.getChildren();
            for (Element eGiftItem : elementGiftItems) {
              String giftItem = eGiftItem.getTag();
              if ("id".equals(giftItem)) {
                // id and name are trimmed here, while the matching fields in the "game" section
                // keep their whitespace.
                giftGameDetail.setId(eGiftItem.getText().toString().trim());
              } else if ("name".equals(giftItem)) {
                giftGameDetail.setName(eGiftItem.getText().toString().trim());
              } else if ("a".equals(giftItem)) {
                Action action = new Action();
                actions.add(action);
                List<String[]> attrList_Gift = eGiftItem.getAttributes();
                for (String[] gift : attrList_Gift) {
                  if ("type".equals(gift[0])) {
                    action.setType(gift[1]);
                  } else if ("url".equals(gift[0])) {
                    action.setUrl(gift[1]);
                  }
                }
              }
            }
          }
        }
      } else if ("events".equals(tag)) {
        // 活动
        ArrayList<EventGameDetail> eventGameDetailList = new ArrayList<EventGameDetail>();
        // Events follow the same structure as "gifts": one EventGameDetail per "event" child, each
        // with trimmed id and name and a list that collects every "a" child.
        gameDetail.setEventGameDetails(eventGameDetailList);
        List<Element> eEventList = rootElement.getChildren();
        for (Element eEventDetail : eEventList) {
          if ("event".equals(eEventDetail.getTag())) {
            EventGameDetail eventGameDetail = new EventGameDetail();
            eventGameDetailList.add(eventGameDetail);
            ArrayList<Action> actions = new ArrayList<Action>();
            // The list is set before filling, so an event with no "a" children still has an empty,
            // non-null action list.
            eventGameDetail.setActions(actions);
            List<Element> elementEventItems = eEventDetail.getChildren();
            for (Element eEventItem : elementEventItems) {
              String eventItem = eEventItem.getTag();
              if ("id".equals(eventItem)) {
                eventGameDetail.setId(eEventItem.getText().toString().trim());
              } else if ("name".equals(eventItem)) {
                eventGameDetail.setName(eEventItem.getText().toString().trim());
              } else if ("a".equals(eventItem)) {
                Action action = new Action();
                actions.add(action);
                List<String[]> attrList_Event = eEventItem.getAttributes();
                for (String[] eXml : attrList_Event) {
                  if ("type".equals(eXml[0])) {
                    action.setType(eXml[1]);
                  } else if ("url".equals(eXml[0])) {
                    action.setUrl(eXml[1]);
                  }
                }
              }
            }
          }
        }
      } else if ("editor".equals(tag)) {
        // 编辑点评
        GameDetailEditor gameDetailEditor = new GameDetailEditor();
        // The editor object is attached as soon as the tag is seen, so an empty section still
        // leaves a GameDetailEditor with no fields set.
        gameDetail.setGameDetailEditor(gameDetailEditor);
        List<Element> eEditorList = rootElement.getChildren();
        for (Element e_EditorItem : eEditorList) {
          String editStr = e_EditorItem.getTag();
          if ("icon".equals(editStr)) {
            gameDetailEditor.setIcon(e_EditorItem.getText());
          } else if ("content".equals(editStr)) {
            gameDetailEditor.setContent(e_EditorItem.getText());
          } else if ("rank".equals(editStr)) {
            // The rank text is parsed as a long without trimming: "4" gives 4L, while empty,
            // padded (" 4") or non-numeric text throws NumberFormatException, which stops the
            // whole parse and the load.
            gameDetailEditor.setRank(Long.parseLong(e_EditorItem.getText()));
          }
        }
      } else if ("comments".equals(tag)) {
        // 游戏评论列表
        ArrayList<CommentTotal> commentList = new ArrayList<CommentTotal>();
        // This section mixes three kinds of child: "total" and "a" set fields on gameDetail
        // itself, and each "comment" becomes one CommentTotal appended to the list.
        gameDetail.setCommentList(commentList);
        List<Element> eCommentList = rootElement.getChildren();
        for (Element e_Comment : eCommentList) {
          String commentStr = e_Comment.getTag();
          if ("total".equals(commentStr)) {
            // The total is kept as raw text and is not parsed or checked against the number of
            // comments read.
            gameDetail.setCommentTotal(e_Comment.getText());
          } else if ("a".equals(commentStr)) {
            Action action = new Action();
            gameDetail.setCommentAction(action);
            List<String[]> attributes = e_Comment.getAttributes();
            for (String[] attr : attributes) {
              if ("type".equals(attr[0])) {
                action.setType(attr[1]);
              } else if ("url".equals(attr[0])) {
                action.setUrl(attr[1]);
              }
            }
          } else if ("comment".equals(commentStr)) {
            CommentTotal commentTotal = new CommentTotal();
            // Each comment is appended before its fields are read, so a comment with no recognised
            // children still counts as one list entry.
            commentList.add(commentTotal);
            List<Element> eElementComment = e_Comment.getChildren();
            for (Element e : eElementComment) {
              String item = e.getTag();
              if ("user".equals(item)) {
                commentTotal.setUser(e.getText());
              } else if ("device".equals(item)) {
                // The "device" text is stored through setModel.
                commentTotal.setModel(e.getText());
              } else if ("rank".equals(item)) {
                // Same parsing rule as the editor rank: the text must be a plain integer,
                // otherwise NumberFormatException aborts the whole parse.
                commentTotal.setRank(Long.parseLong(e.getText()));
              } else if ("date".equals(item)) {
                commentTotal.setDate(e.getText());
              } else if ("content".equals(item)) {
                commentTotal.setContent(e.getText());
              } else if ("commentContentType".equals(item)) {
                commentTotal.setCommentType(e.getText());
              } else if ("commentLength".equals(item)) {
                commentTotal.setCommentLength(e.getText());
              }
            }
          }
        }
      } else if ("package".equals(tag)) {
        // 游戏包
        com.valvalix.loginplugin.bean.Package pkg = new com.valvalix.loginplugin.bean.Package();
        // The Package object is attached first; only its action is stored on it.
        gameDetail.setPkg(pkg);
        List<Element> ePackageList = rootElement.getChildren();
        for (Element ePackageItem : ePackageList) {
          String pkgItem = ePackageItem.getTag();
          // The isPkgGame flag goes onto gameDetail itself, not onto the Package object.
          if ("isPkgGame".equals(pkgItem)) {
            // 是否为游戏包
            gameDetail.setIsPkg(ePackageItem.getText());
          } else if ("a".equals(pkgItem)) {
            // 游戏包action
            Action action = new Action();
            // A new Action per "a" child, so the last one in the section is what pkg keeps.
            pkg.setAction(action);
            List<String[]> attributes = ePackageItem.getAttributes();
            for (String[] attr : attributes) {
              if ("type".equals(attr[0])) {
                action.setType(attr[1]);
              } else if ("url".equals(attr[0])) {
                action.setUrl(attr[1]);
              }
            }
          }
        }
      } else if ("memberEntry".equals(tag)) {
        // 游戏会员入口
        GameDetailMember gameDetailMember = new GameDetailMember();
        // "rights" fills the member-rights info and "gameList" fills the no-member-rights info;
        // both use the same GameDetailMemberInfo shape of trimmed text plus one action.
        gameDetail.setGameDetailMember(gameDetailMember);
        List<Element> eMemberEntryList = rootElement.getChildren();
        for (Element eMember : eMemberEntryList) {
          String memberStr = eMember.getTag();
          // Repeating a "rights" child replaces the earlier info object, because a new one is made
          // and set each time.
          if ("rights".equals(memberStr)) {
            GameDetailMemberInfo gameDetailMemberInfo = new GameDetailMemberInfo();
            gameDetailMember.setMemberRights(gameDetailMemberInfo);
            List<Element> elementMemberList = eMember.getChildren();
            for (Element eMemberItem : elementMemberList) {
              String eMemberItemStr = eMemberItem.getTag();
              if ("text".equals(eMemberItemStr)) {
                gameDetailMemberInfo.setText(eMemberItem.getText().trim());
              } else if ("a".equals(eMemberItemStr)) {
                Action action = new Action();
                gameDetailMemberInfo.setAction(action);
                List<String[]> attrList_Gift = eMemberItem.getAttributes();
                for (String[] gift : attrList_Gift) {
                  if ("type".equals(gift[0])) {
                    action.setType(gift[1]);
                  } else if ("url".equals(gift[0])) {
                    action.setUrl(gift[1]);
                  }
                }
              }
            }
          } else if ("gameList".equals(memberStr)) {
            GameDetailMemberInfo gameDetailMemberInfo = new GameDetailMemberInfo();
            // Mirrors the "rights" branch exactly but stores its result through setNoMemberRights.
            gameDetailMember.setNoMemberRights(gameDetailMemberInfo);
            List<Element> elementMemberList = eMember.getChildren();
            for (Element eMemberItem : elementMemberList) {
              String eMemberItemStr = eMemberItem.getTag();
              if ("text".equals(eMemberItemStr)) {
                gameDetailMemberInfo.setText(eMemberItem.getText().trim());
              } else if ("a".equals(eMemberItemStr)) {
                Action action = new Action();
                gameDetailMemberInfo.setAction(action);
                List<String[]> attrList_Gift = eMemberItem.getAttributes();
                for (String[] gift : attrList_Gift) {
                  if ("type".equals(gift[0])) {
                    action.setType(gift[1]);
                  } else if ("url".equals(gift[0])) {
                    action.setUrl(gift[1]);
                  }
                }
              }
            }
          }
        }
      } else if ("relational".equals(tag)) {
        // 游戏推荐
        ArrayList<Game> recommenList = new ArrayList<Game>();
        // Each "game" child becomes one recommended Game; only its name, logo, whiteMarkIcon and
        // action children are read.
        gameDetail.setRecommendList(recommenList);
        List<Element> eRecommendList = rootElement.getChildren();
        for (Element eRecommendItem : eRecommendList) {
          // Other child tags in this section are skipped and add no entry to the list.
          if ("game".equals(eRecommendItem.getTag())) {
            Game game = new Game();
            recommenList.add(game);
            List<Element> eRecElementList = eRecommendItem.getChildren();
            for (Element eRecElementChild : eRecElementList) {
              String recTag = eRecElementChild.getTag();
              if ("name".equals(recTag)) {
                game.setName(eRecElementChild.getText());
              } else if ("logo".equals(recTag)) {
                game.setLogo(eRecElementChild.getText());
              } else if ("whiteMarkIcon".equals(recTag)) {
                game.setWhiteSign(eRecElementChild.getText());
              } else if ("a".equals(recTag)) {
                Action action = new Action();
                game.setAction(action);
                List<String[]> attributes = eRecElementChild.getAttributes();
                for (String[] recAction : attributes) {
                  if ("type".equals(recAction[0])) {
                    action.setType(recAction[1]);
                  } else if ("url".equals(recAction[0])) {
                    action.setUrl(recAction[1]);
                  }
                }
              }
            }
          }
        }
      } else if ("discount".equals(tag)) {
        Discount discount = new Discount();
        // The discount object is attached before its children are read, so an empty section still
        // yields a Discount with no fields set.
        gameDetail.setDiscount(discount);
        List<Element> eDiscountList = rootElement.getChildren();
        for (Element eDiscount : eDiscountList) {
          String discountStr = eDiscount.getTag();
          if ("icon".equals(discountStr)) {
            discount.setIcon(eDiscount.getText().toString().trim());
          } else if ("a".equals(discountStr)) {
            Action action = new Action();
            discount.setAction(action);
            List<String[]> attr = eDiscount.getAttributes();
            for (String[] discountAttr : attr) {
              if ("type".equals(discountAttr[0])) {
                action.setType(discountAttr[1]);
              } else if ("url".equals(discountAttr[0])) {
                action.setUrl(discountAttr[1]);
              } else if ("confirm".equals(discountAttr[0])) {
                // Besides type and url, this action also keeps the confirm attribute, as does the
                // top-level download action; the other actions in this parser drop it.
                action.setConfirm(discountAttr[1]);
              }
            }
          }
        }
      } else if ("expenseList".equals(tag)) {
        Expense expense = new Expense();
        // This section produces one Expense object, not a list; repeated title or icon children
        // overwrite each other, and each new "a" replaces the action.
        gameDetail.setExpense(expense);
        List<Element> expenseList = rootElement.getChildren();
        for (Element expenseElement : expenseList) {
          if ("title".equals(expenseElement.getTag())) {
            // Title and icon are trimmed before they are stored.
            expense.setTitle(expenseElement.getText().toString().trim());
          } else if ("icon".equals(expenseElement.getTag())) {
            expense.setIcon(expenseElement.getText().toString().trim());
          } else if ("a".equals(expenseElement.getTag())) {
            Action action = new Action();
            expense.setAction(action);
            List<String[]> attr = expenseElement.getAttributes();
            for (String[] expenseArr : attr) {
              if ("type".equals(expenseArr[0])) {
                action.setType(expenseArr[1]);
              } else if ("url".equals(expenseArr[0])) {
                action.setUrl(expenseArr[1]);
              }
            }
          }
        }
      } else if ("permissions".equals(tag)) {
        Permission permission = new Permission();
        // The Permission and its content list are created together, so whenever this section is
        // present the list is non-null, even with no "permission" children.
        gameDetail.setPermisson(permission);
        ArrayList<PermissionContent> pcList = new ArrayList<PermissionContent>();
        permission.setPermissionContents(pcList);
        List<Element> permissionList = rootElement.getChildren();
        for (Element permissionElement : permissionList) {
          if ("title".equals(permissionElement.getTag())) {
            permission.setTitle(permissionElement.getText().toString().trim());
          } else if ("icon".equals(permissionElement.getTag())) {
            permission.setIcon(permissionElement.getText().toString().trim());
          } else if ("permission".equals(permissionElement.getTag())) {
            // 每个permission节点对应一条权限内容
            PermissionContent pc = new PermissionContent();
            // Only id and name are read from each permission; both are trimmed.
            List<Element> permission_permissionList = permissionElement.getChildren();
            for (Element permissionsElement : permission_permissionList) {
              if ("id".equals(permissionsElement.getTag())) {
                pc.setId(permissionsElement.getText().toString().trim());
              } else if ("name".equals(permissionsElement.getTag())) {
                pc.setName(permissionsElement.getText().toString().trim());
              }
            }
            // The entry is appended after its fields are filled; each "permission" element adds
            // one entry even if it has no id or name child.
            pcList.add(pc);
          }
        }
      } else if ("gameTags".equals(tag)) {
        ArrayList<GameTag> gameTags = new ArrayList<GameTag>();
        // The tag list is attached before filling, so an empty "gameTags" element yields an empty
        // list.
        gameDetail.setGameTags(gameTags);
        List<Element> gameTagElements = rootElement.getChildren();
        for (Element gameTagElement : gameTagElements) {
          // Each "gameTag" child becomes one GameTag with trimmed id and name and at most one
          // action, the last "a" child winning.
          if ("gameTag".equals(gameTagElement.getTag())) {
            GameTag gameTag = new GameTag();
            List<Element> gameTagItem = gameTagElement.getChildren();
            for (Element gametag : gameTagItem) {
              if ("id".equals(gametag.getTag())) {
                gameTag.setId(gametag.getText().toString().trim());
              } else if ("name".equals(gametag.getTag())) {
                gameTag.setName(gametag.getText().toString().trim());
              } else if ("a".equals(gametag.getTag())) {
                Action action = new Action();
                gameTag.setAction(action);
                List<String[]> attr = gametag.getAttributes();
                for (String[] atts : attr) {
                  if ("type".equals(atts[0])) {
                    action.setType(atts[1]);
                  } else if ("url".equals(atts[0])) {
                    action.setUrl(atts[1]);
                  }
                }
              }
            }
            // Appended after filling; since the list holds the reference, the result is the same
            // as appending first.
            gameTags.add(gameTag);
          }
        }
      } else if ("a".equals(tag)) {
        // An "a" element directly under the root is taken as the download action, unlike the "a"
        // elements nested inside sections.
        Action action = new Action();
        gameDetail.setDownloadAction(action);
        // Reads type, url and confirm; any other attribute name is ignored, and a repeated
        // top-level "a" replaces the earlier download action. The text sections after this branch
        // store their raw text directly on gameDetail without trimming.
        List<String[]> attributes = rootElement.getAttributes();
        for (String[] attr : attributes) {
          if ("type".equals(attr[0])) {
            action.setType(attr[1]);
          } else if ("url".equals(attr[0])) {
            action.setUrl(attr[1]);
          } else if ("confirm".equals(attr[0])) {
            action.setConfirm(attr[1]);
          }
        }
      } else if ("engineType".equals(tag)) {
        // 游戏引擎类型
        gameDetail.setEngineType(rootElement.getText());
      } else if ("remark".equals(tag)) {
        // 备注
        gameDetail.setRemark(rootElement.getText());
      } else if ("StartGameURL".equals(tag)) {
        // 启动URL
        gameDetail.setStartGameURL(rootElement.getText());
      } else if ("visitUrl".equals(tag)) {
        // 游戏访问地址
        gameDetail.setVisitUrl(rootElement.getText());
      } else if ("servieNumStr".equals(tag)) {
        // 服务号码
        gameDetail.setServieNumStr(rootElement.getText());
      }
    }
    // The same object is returned whether or not any section matched, so callers must handle
    // fields that were never set.
    return gameDetail;
  }

}
