/*
 * Shows a searchable contact list held in one ContactsFragment inside a pager, with a letter side
 * bar for jumping through it. Every change to the search text reruns filerData, which filters the
 * static ContactsFragment.contactsList into the fragment's adapter and toggles an empty-result
 * hint. The side bar is hidden while the layout is shrunk, as by an open soft keyboard.
 */
package com.selnomex.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.adapter.ContactsAdapter;
import com.selnomex.adapter.MyFragmentPagerAdapter;
import com.selnomex.pojo.ContactsInfo;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.ui.fragment.ContactsFragment;
import com.selnomex.util.PinyinComparator;
import com.selnomex.widget.MGViewPager;
import com.selnomex.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

public class ContactsAty extends BaseLoadingAty {
	private MGViewPager mPager; 	//页卡内容
	private ArrayList<Fragment> fragmentsList; // Tab页面列表
	private ImageView clearButton;
	private EditText editText;
	public PinyinComparator comparator = new PinyinComparator(); // 根据拼音来排列ListView里面的数据类
	private SideBar sideBar;
	private TextView dialogTxt;
	private LinearLayout ll_tip;
	private ContactsAdapter contactsAdapter;
	private ContactsFragment contactsFragment;
	private View rootView;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		View vs = View.inflate(that, R.layout.activity_contacts_aty, null);
		return vs;
	}

	@Override
	public void initView() {
		setTitle(getResources().getString(R.string.title_contacts));
		rootView = findViewById(R.id.root_view);
		// Compares the window height with this layout's height on each layout pass; for example,
		// 1920 minus 1100 gives 820, which is above 300 pixels, so the side bar hides. The
		// callback reads sideBar, which is assigned further down, so it must not run before
		// initView ends.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					public void onGlobalLayout() {
						int heightDiff = rootView.getRootView().getHeight()
								- rootView.getHeight();
						if (heightDiff > 300) { // keyboard is shown
							sideBar.setVisibility(View.GONE);
						} else {
							sideBar.setVisibility(View.VISIBLE);
						}
					}
				});
		clearButton = (ImageView) findViewById(R.id.iv_content_clear);
		editText = (EditText) findViewById(R.id.search_contacts_edit);
		editText.addTextChangedListener(mTextWatcher);
		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/ui/ContactsAty$2", "onClick",
						"onClick(Landroid/view/View;)V");
				// Clearing the text fires mTextWatcher, so filerData runs with an empty string and
				// the full list comes back.
				editText.setText("");
			}
		});
		sideBar = (SideBar) findViewById(R.id.sild_bar);
		dialogTxt = (TextView) findViewById(R.id.txt_dialog);
		sideBar.setmTextDialog(dialogTxt);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The adapter is read from the fragment on each touch. A position of -1 means no
				// contact starts with that letter, so the list stays where it is.
				contactsAdapter = contactsFragment.getContactsAdapter();
				// 该字母首次出现的位置
				int position = contactsAdapter.getPositionForSection(s.charAt(0));
				// 列表头部使位置向下偏移两位
				if (position != -1) {
					contactsAdapter.notifyDataSetChanged();
					contactsFragment.getListView().setSelection(position + 2);
				}
			}
		});

		// 初始化ViewPager
		mPager = (MGViewPager) findViewById(R.id.contactsPager);
		// initData adds this fragment to the pager, so initData must run after initView.
		fragmentsList = new ArrayList<Fragment>(); // 创建Fragment数组，这里用ArrayList
		contactsFragment = new ContactsFragment();
		ll_tip = (LinearLayout) findViewById(R.id.back_hint);
	}

	@Override
	public void initData() {
		fragmentsList.add(contactsFragment);
		mPager.setAdapter(new MyFragmentPagerAdapter<Fragment>(
				getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);

	}

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 当文字变化时调用
			filerData(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// INVISIBLE rather than GONE keeps the button's space in the layout when the box is
			// empty.
			if (editText.getText().toString() != null && !editText.getText().toString().equals("")) {
				clearButton.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filerData(String filterStr) {
		List<ContactsInfo> fSortModels = new ArrayList<ContactsInfo>();
		contactsAdapter = contactsFragment.getContactsAdapter();
		// An empty filter hands over the static list itself, not a copy. Otherwise a contact
		// matches when its nickname starts with the text, or its nickpy starts with the text as
		// typed or upper-cased, so "zh" matches a nickpy beginning "ZH". Both fields must be
		// non-null.
		if (TextUtils.isEmpty(filterStr)) {
			fSortModels = ContactsFragment.contactsList;
		} else {
			fSortModels.clear();
			for (ContactsInfo sortModel : ContactsFragment.contactsList) {
				String namepy = sortModel.nickpy;
				String name = sortModel.nickname;
				if (name.startsWith(filterStr.toString()) || namepy.startsWith(filterStr.toString())
						|| namepy.startsWith(filterStr.toUpperCase().toString())) {
					fSortModels.add(sortModel);
				}
			}
		}
		contactsAdapter.updateListView(fSortModels);
		// An empty result, including one from an empty source list, shows ll_tip.
		if (fSortModels.size() == 0) {
			ll_tip.setVisibility(View.VISIBLE);
		} else {
			ll_tip.setVisibility(View.GONE);
		}

	}

}
