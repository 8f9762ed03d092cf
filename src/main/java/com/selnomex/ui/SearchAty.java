/*
 * Search screen that keeps a keyword history in shared preferences and shows the results as
 * fragment pages in a ViewPager. onCreateView opens the "SEARCH_RECORD" preferences and reads the
 * search type, and initView uses both for the hint and the history list. Submitting a keyword from
 * the keyboard records it and calls doSearch, as does tapping a history entry. doSearch then has
 * buildData make fresh result fragments for the current type. The history is stored as one
 * comma-joined string that getRecord, addRecord, delRecord and clearRecord each read or rewrite.
 */
package com.selnomex.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.selnomex.adapter.MyFragmentPagerAdapter;
import com.selnomex.adapter.SearchRecordAdapter;
import com.selnomex.network.OnRequestListener;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.ui.fragment.SearchAnchorFragment;
import com.selnomex.ui.fragment.SearchGameFragment;
import com.selnomex.ui.fragment.SearchVideosFragment;
import com.selnomex.util.AndroidUtils;
import com.selnomex.widget.NavigationBar;
import com.selnomex.widget.TopNavigationTabIndicator.TabPageIndicator;
import com.selnomex.widget.video.util.PlayerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面
 */
public class SearchAty extends BaseLoadingAty {

  /**
   * Holds this screen; delRecord reads preferences through it.
   */
  private Context mContext;
  private TextView clearRecord;
  private ListView mListView;
  private EditText editText;
  /**
   * The history lives in this preferences file as a single string under the key "searchInfo", with
   * every entry followed by a comma, e.g. "a,b,".
   */
  public static final String PREFERENCES_NAME = "SEARCH_RECORD";
  /**
   * Intent extra naming the starting result tab; buildData reads it on every call but applies it
   * only when TYPE is 0.
   */
  public static final String CurrentItem = "current_item";
  private SharedPreferences preferences;
  private SharedPreferences.Editor editor;
  /**
   * Raw history string, reloaded from preferences by getRecord and addRecord before each use.
   */
  private String searchInfo = "";
  /**
   * Chooses through updateView between the history list and the back hint.
   */
  private boolean hasRecord = false;
  private List<String> recordList = new ArrayList<String>();
  /**
   * Public static, so the last submitted or tapped keyword is shared by every instance of the
   * screen.
   */
  public static String mKeyWord = "";
  private RelativeLayout recordLayout;
  private LinearLayout backHint;
  private LinearLayout listViewLayout;
  private LinearLayout searchResult;
  
  private NavigationBar mNavigationBar;
  private ImageView clearButton;
  

  private TabPageIndicator indicator;
  private ViewPager mPager;
  
  private LinearLayout search_indicator_parent;
  private String[] tabTitles;
  private int TYPE = 0;// 0 综合 1 视频 2 游戏 3 主播
  
  @Override
  protected View onCreateView(Bundle savedInstanceState) {
    mContext = this;
    // Preferences and editor must exist before initView calls getRecord, and before any add or
    // clear.
    preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    editor = preferences.edit();
    // Values outside 0 to 3 match no case, so initView keeps the layout's own hint and buildData
    // gives the pager no pages.
    TYPE = getIntent().getIntExtra("searchType", 0);
    return getLayoutInflater().inflate(R.layout.activity_search_aty, null);
   
  }

  @Override
  public void initView(){
    // The search box and clear button live in this separate view, which becomes the navigation
    // bar's middle view, so they are found through midView rather than findViewById.
    View midView = LayoutInflater.from(this).inflate(R.layout.search_navigation_mid, null);
    clearButton = (ImageView) midView.findViewById(R.id.iv_clear);
    editText = (EditText) midView.findViewById(R.id.search_mid_edit);
    // Makes the keyboard show a search action, which onEditorAction then handles.
    editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    editText.addTextChangedListener(mTextWatcher);
    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // && binds tighter than ||, so this reads as search action, or Enter on a non-null event;
        // event is null when the IME action alone fires.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
            || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

          InputMethodManager imm = (InputMethodManager) v.getContext()
              .getSystemService(Context.INPUT_METHOD_SERVICE);
          // The keyboard is hidden before the network check, so it closes even when no search
          // follows.
          if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
          }
          // Without a network only a toast appears and the typed text is neither read nor stored.
          if (AndroidUtils.isNetworkAvailable(mContext)) {
            mKeyWord = editText.getText().toString();
            // No trimming happens, so a keyword of only spaces counts as non-empty and is both
            // recorded and searched.
            if(mKeyWord.length()>0){
              addRecord(mKeyWord);
              doSearch(mKeyWord);
            }else{
              showToast(R.string.search_tips);
            }
            
          } else {
            showToast(R.string.no_net);
          }

          // Consumes search and Enter even when nothing was searched; false leaves other actions
          // to the default handling.
          return true;
        }
        return false;
      }
    });
    switch(TYPE){
      case 0:
        editText.setHint(R.string.search_edit_hint);
        break;
      case 1:
        editText.setHint(R.string.search_edit_hint_video);
        break;
      case 2:
        editText.setHint(R.string.search_edit_hint_game);
        break;
      case 3:
        editText.setHint(R.string.search_edit_hint_user);
        break;
    }
    clearButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        List<Object> list = new ArrayList<Object>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnomex/ui/SearchAty$2", "onClick",
            "onClick(Landroid/view/View;)V");
        // Setting empty text fires mTextWatcher, which hides this button again.
        editText.setText("");
      }
    });

    mNavigationBar = getNavigationBar();
    mNavigationBar.setMiddleView(midView);
    mNavigationBar.setRightTitle(R.string._account_cancel, onRigthClickListener);
    backHint = (LinearLayout) findViewById(R.id.back_hint);
    recordLayout = (RelativeLayout) findViewById(R.id.record_layout);
    // 标签指示器容器
    search_indicator_parent = (LinearLayout) findViewById(R.id.search_indicator_parent);
    listViewLayout = (LinearLayout) findViewById(R.id.listview);
    searchResult = (LinearLayout) findViewById(R.id.search_result);
    // 清空搜索记录
    clearRecord = (TextView) findViewById(R.id.search_record_clear);
    clearRecord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    clearRecord.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        List<Object> list = new ArrayList<Object>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnomex/ui/SearchAty$3", "onClick",
            "onClick(Landroid/view/View;)V");
        clearRecord();
      }
    });

    mListView = (ListView) findViewById(R.id.lv);
    // hasRecord is derived once here from whether the stored history is empty; later changes go
    // through clearRecord and delRecord.
    recordList = getRecord();
    if (recordList.isEmpty()) {
      hasRecord = false;
    } else {
      hasRecord = true;
    }
    SearchRecordAdapter adapter = new SearchRecordAdapter(this, recordList);
    mListView.setAdapter(adapter);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<Object> list = new ArrayList<Object>();
        list.add(parent);
        list.add(view);
        list.add(Integer.valueOf(position));
        list.add(Long.valueOf(id));
        MobileDispatcher.monitorListener(list, "com/selnomex/ui/SearchAty$4", "onItemClick",
            "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");

        // 点击搜索记录直接执行搜索
        mKeyWord = recordList.get(position).toString();
        // setText also fires mTextWatcher, so the clear button shows for the filled-in keyword.
        editText.setText(mKeyWord);
        doSearch(mKeyWord);
      }
    });

    // Applies hasRecord to the layout before any search has run.
    updateView();

    indicator = (TabPageIndicator) findViewById(R.id.search_indicator);
    mPager = (ViewPager) findViewById(R.id.search_view_pager);
    
  }
  @Override
  public void initData() {
   
  }
  /**
   * Success repeats doSearch's steps; on error only a toast appears and the loading view is not
   * hidden.
   */
  OnRequestListener searchRequestListener = new OnRequestListener() {
    @Override
    public void loadDataSuccess(Object object) {
      buildData();
      if (searchResult.getVisibility() == View.GONE) {
        searchResult.setVisibility(View.VISIBLE);
      }
      hideLoadingView();
    }

    @Override
    public void loadDataError(Throwable errorString) {
      showToast(R.string._get_data_failed);
    }
  };

  TextWatcher mTextWatcher = new TextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      // Empty text makes the clear button INVISIBLE, so it keeps its layout space; any text makes
      // it visible.
      if (editText.getText().toString() == null || editText.getText().toString().equals("")) {
        clearButton.setVisibility(View.INVISIBLE);
      } else {
        clearButton.setVisibility(View.VISIBLE);
      }
    }
  };

  View.OnClickListener onRigthClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      List<Object> list = new ArrayList<Object>();
      list.add(v);
      MobileDispatcher.monitorListener(list, "com/selnomex/ui/SearchAty$5", "onClick",
          "onClick(Landroid/view/View;)V");
      // 点击取消，退出
      InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
          Context.INPUT_METHOD_SERVICE);
      // Keyboard is closed before finish so it does not stay over the previous screen.
      if (imm.isActive()) {
        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
      }
      finish();
    }
  };

  /**
   * With history the back hint is gone and the record header and list show; without it the
   * reverse.
   */
  private void updateView() {
    if (hasRecord) {
      backHint.setVisibility(View.GONE);
      recordLayout.setVisibility(View.VISIBLE);
      listViewLayout.setVisibility(View.VISIBLE);
    } else {
      backHint.setVisibility(View.VISIBLE);
      recordLayout.setVisibility(View.GONE);
      listViewLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Paired with onPageEnd in onPause, both keyed by this class's name.
    MgAgent.onPageStart(SearchAty.class.getName());
  }

  @Override
  public void onPause() {
    super.onPause();
    MgAgent.onPageEnd(SearchAty.class.getName());
  }
  
  /**
   * 获取搜索记录
   */
  private List<String> getRecord() {
    // The length check is needed because "".split(",") yields one empty entry; split also drops
    // trailing empties, so "a,b," gives [a, b].
    searchInfo = preferences.getString("searchInfo", "");
    List<String> list = new ArrayList<String>();
    if (searchInfo.length() != 0) {
      String[] temp = searchInfo.split(",");
      for (int i = 0; i < temp.length; i++) {
        list.add(temp[i]);
      }
    }
    return list;
  }

  /**
   * 添加搜索记录
   * 
   * @param str
   */
  private void addRecord(String str) {
    // Re-reads the stored string so the append builds on what is saved, not on a stale copy.
    searchInfo = preferences.getString("searchInfo", "");
    recordList = getRecord();
    // Duplicates are skipped, and so are keywords with a comma, which would read back as two
    // entries; e.g. "a," plus "b" becomes "a,b,".
    if (!recordList.contains(str) && !str.contains(",")) {
      searchInfo += str + ",";
      editor.putString("searchInfo", searchInfo.toString());
      // commit writes synchronously, so a getRecord right after sees the new entry.
      editor.commit();
    }
  }

  /**
   * 删除记录
   * 
   * @param str
   */
  public void delRecord(String str) {
    // Public and reading preferences anew rather than through the shared editor; apply saves in
    // the background.
    SharedPreferences delPre = mContext.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    String delSearch = delPre.getString("searchInfo", "");
    // Removes the whole entry str with its comma, e.g. "a,b," with "a" becomes "b,".
    delSearch = ("," + delSearch).replace("," + str + ",", ",").substring(1);
    SharedPreferences.Editor delEditor = delPre.edit();
    delEditor.putString("searchInfo", delSearch);
    delEditor.apply();
    // The view changes only when the in-memory recordList is empty; this method does not remove
    // str from that list.
    if (recordList.isEmpty()) {
      hasRecord = false;
      updateView();
    }
  }

  /**
   * 清空搜索记录
   */
  private void clearRecord() {
    // Empties the in-memory list and the stored string together; commit saves before updateView
    // shows the back hint.
    recordList.clear();
    editor.putString("searchInfo", "");
    editor.commit();
    listViewLayout.setVisibility(View.GONE);
    hasRecord = false;
    updateView();
  }

  /**
   * 搜索方法
   * 
   * @param keyName 关键字
   */
  private void doSearch(String keyName) {
    // keyName reaches only this analytics event; buildData rebuilds the pages and the result area
    // is revealed.
    MgAgent.onEvent(mContext, "ClickSearch", "dosearch", keyName, 1);
    buildData();
    if (searchResult.getVisibility() == View.GONE) {
      searchResult.setVisibility(View.VISIBLE);
    }
    hideLoadingView();
  }

  /**
   * 标签页
   */
  private ArrayList<Fragment> fragmentsList;

  /**
   * 构建数据
   */
  private void buildData() {
    // Each call makes new fragments and a new pager adapter, so earlier result pages are replaced
    // rather than reused.
    tabTitles = getResources().getStringArray(R.array._search_tab_title);
    int currentItem = getIntent().getIntExtra(CurrentItem, 0);
    
    fragmentsList = new ArrayList<Fragment>();
    anchorFragment = new SearchAnchorFragment();
    videoFragment = new SearchVideosFragment();
    gameFragment = new SearchGameFragment();
    
    fragmentsList.clear();
    // For type 0 the order video, game, anchor sets which page each tab title index refers to;
    // types 1 to 3 get one page.
    switch(TYPE){
      case 0:
        fragmentsList.add(videoFragment);
        fragmentsList.add(gameFragment);
        fragmentsList.add(anchorFragment);
        break;
      case 1:
        fragmentsList.add(videoFragment);
        break;
      case 2:
        fragmentsList.add(gameFragment);
        break;
      case 3:
        fragmentsList.add(anchorFragment);
        break;
    }
    mPager.setAdapter(new MyFragmentPagerAdapter<Fragment>(getSupportFragmentManager(),
        fragmentsList));
    if(TYPE == 0){
      // The start page is set on the pager and on the indicator; currentItem defaults to 0 when
      // the extra is absent.
      mPager.setCurrentItem(currentItem);
      search_indicator_parent.setVisibility(View.VISIBLE);
      indicator.setViewPager(mPager, tabTitles);
      indicator.setCurrentItem(currentItem);
      // Must run before setOnTabSelectedListener, which otherwise would receive the field while it
      // is still null.
      initOnTabReselectedListener();
      indicator.setOnTabSelectedListener(onTabSelecteListener);
      // All three callbacks are empty, so page changes trigger nothing here.
      indicator.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
    
        @Override
        public void onPageSelected(int arg0) {
    
        }
    
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
    
        }
    
        @Override
        public void onPageScrollStateChanged(int arg0) {
    
        }
      });
    }else{
      // Single-page types hide the tab strip.
      search_indicator_parent.setVisibility(View.GONE);
    }
    
  }

  // 标签页切换监听器
  TabPageIndicator.OnTabSelectedListener onTabSelecteListener;
  /**
   * These three fragment fields are reassigned on every buildData call.
   */
  Fragment gameFragment; // 游戏碎片
  Fragment videoFragment; // 视频碎片
  Fragment anchorFragment; // 碎片页面

  /**
   * Builds a new listener on each call; its onTabSelected does nothing.
   */
  private void initOnTabReselectedListener() {
    // ***************************************
    // 切换至标签页时的监听器
    // ***************************************
    onTabSelecteListener = new TabPageIndicator.OnTabSelectedListener() {

      @Override
      public void onTabSelected(int position) {
      }
    };
  }

  @Override
  public void onStop() {
    super.onStop();
    // Runs each time the screen stops, including when it only goes to the background.
    PlayerHelper.getInstance(this).clear();
  }

}
