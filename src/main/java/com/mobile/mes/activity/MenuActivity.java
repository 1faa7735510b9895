/*
 * Shows a module's menu as a row of tab labels above a pull-to-refresh list. getMenudata requests
 * the menu for the module title passed in the intent, and handlermenu gets the reply. On success
 * it builds the tabs through settitle. On failure it shows an error image in rl_err. On an expired
 * token it calls loginHttp, whose handler stores a fresh token and requests the menu again. The
 * ISPULL flag ties a pull gesture to the reply that ends it. Back and onDestroy null menulist, and
 * both handlers check that field to drop late replies.
 */
package com.mobile.mes.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.imap.R;
import com.mobile.mes.model.LoginInputModel;
import com.mobile.mes.model.LoginResultModel;
import com.mobile.mes.model.MenuResultModelNew;
import com.mobile.mes.pulltorefresh.PullToRefreshLayout;
import com.mobile.mes.pulltorefresh.PullableListView;
import com.mobile.mes.util.Constant;
import com.mobile.mes.util.DialogUtil;
import com.mobile.mes.util.HelpUtil;
import com.mobile.mes.util.HttpGetInfoUtils;
import com.mobile.mes.util.HttpHandlerUtil;
import com.mobile.mes.util.HttpHandlerUtilTwo;
import com.mobile.mes.util.HttpUtil;
import com.mobile.mes.view.ListMenuAdapter;
import com.mobile.mes.view.PopMenu;

import java.util.ArrayList;
import java.util.List;

public class MenuActivity extends Activity implements View.OnClickListener,
		PullToRefreshLayout.OnRefreshListener {
	private Button bt_back, btmore;
	private ListMenuAdapter mlistmenuadapter;
	private ImageView img_err, imgerr;
	private PopMenu popMenu;
	private LinearLayout lltitle, ll_pulllist, rl_err;
	private PullableListView menulist;
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * Top-level menu entries from the last successful reply; settitle prunes this list in place,
	 * and each tab view's id indexes into it.
	 */
	private List<MenuResultModelNew.Body> data;
	/**
	 * Children of the first or clicked tab, handed to the list adapter.
	 */
	private List<MenuResultModelNew.Body.ChildrenList> childrenlist;
	private List<MenuResultModelNew.Body.ChildrenList.ChildrenListTwo> childrenlisttwo;
	/**
	 * Tab label views in the same order as data, so resertOtherText can reset every tab before one
	 * is highlighted.
	 */
	private List<TextView> childrentext;
	private String menuname;
	private String titlename;
	/**
	 * Lets the first of several tabs start highlighted; onResume sets it back to true.
	 */
	private boolean isFirst = true;
	/**
	 * True from a pull gesture until a reply or the no-network path calls refreshFinish; the
	 * expired-token path leaves it set so the repeated menu request finishes the pull.
	 */
	private boolean ISPULL = false;
	private TextView text_title;
	private static final int REFRESH_COMPLETE = 0X110;
	public boolean isClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menuactivitylist);
		titlename = getIntent().getStringExtra("functionname");//传入模块标题名字
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isFirst = true;
		// Clears the click flag and passes it to the adapter, which exists only after settitle has
		// loaded a menu.
		isClick = false;
		if (mlistmenuadapter != null) {
			mlistmenuadapter.upisClick(isClick);
		}
	}

	private void initView() {
		rl_err = (LinearLayout) findViewById(R.id.rl_err);
		lltitle = (LinearLayout) findViewById(R.id.menu_ll_title);
		text_title = (TextView) findViewById(R.id.titlebar);
		if (titlename != null) {
			text_title.setText(titlename);// 设置顶部标题
		}

		ll_pulllist = (LinearLayout) findViewById(R.id.ll_refresh_view);
		LayoutInflater inflater = LayoutInflater.from(this);
		ll_pulllist.addView(inflater.inflate(
				R.layout.menuactivity_pulllistview, null));
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		menulist = (PullableListView) findViewById(R.id.mobile_list_menu);
		// The reply arrives later through handlermenu, after the buttons below are wired.
		getMenudata(titlename);
		bt_back = (Button) findViewById(R.id.btnBack);
		bt_back.setOnClickListener(this);
		popMenu = new PopMenu(this);
		popMenu.setOnClickListener(this);
		btmore = (Button) findViewById(R.id.btnRefresh);
		btmore.setOnClickListener(this);
	}

	/**
	 * Adds one 200 by 200 pixel error image, centred with a 200 pixel top margin; callers empty
	 * rl_err first so images do not pile up.
	 */
	private void adderrimg() {
		if (imgerr != null) {
			imgerr = null;
		}
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				200, 200);
		mLayoutParams.gravity = Gravity.CENTER;
		mLayoutParams.topMargin = 200;
		imgerr = new ImageView(this);
		imgerr.setImageResource(R.drawable.menuerr);
		imgerr.setLayoutParams(mLayoutParams);
		rl_err.addView(imgerr);
	}

	/**
	 * Builds the menu URL from the saved base address, the stored token and the module title, then
	 * starts the fetch with handlermenu as the callback. Without network it shows a toast and ends
	 * any pending pull as FAIL; with an empty base address it only shows a toast.
	 */
	private void getMenudata(String modelname) {
		if (HttpUtil.isNetworkConnected(this)) {
			String url = HelpUtil.GetGlobalSharedPreferences(this, "url");
			if (url == null || url.trim().length() == 0) {
				HelpUtil.showToast(this, "IP地址不能为空");
			} else {
				// 弹出加载数据进度条
				if (!DialogUtil.getInstance().DialogisShowing()){
					// Shown only when no dialog is already up, so a repeat request after re-login
					// or a refresh during loading does not stack dialogs.
					DialogUtil.getInstance().showDialog(this,
							"正在获取数据，请稍后...");
				}
				// 设置获取接口地址
				url = url + "/android/mobileMenu.jhtml?type=iMap" + "&_TK="
						+ HelpUtil.getSharedPreferences(this,"USER_INFO", "Token") + "&module="
						+ titlename;
				try {
					// 获取菜单
					HttpGetInfoUtils.startHttpThreadTwo(handlermenu,MenuResultModelNew.class, url);
				} catch (Exception e) {
					// A failure to start the request shows its message and closes the dialog so
					// the screen is not left blocked.
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG)
							.show();
					DialogUtil.getInstance().dismissDialog();
				}
			}
		} else {
			HelpUtil.showToast(getApplicationContext(), Constant.NRTWORKERROR);
			if(ISPULL){
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				ISPULL = false;
			}
		}

	}

	/**
	 * Receives the parsed MenuResultModelNew in msg.obj from startHttpThreadTwo.
	 */
	HttpHandlerUtilTwo handlermenu = new HttpHandlerUtilTwo() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (menulist == null) {// 已返回或销毁：列表和下拉布局已清空，不再显示返回的菜单
				DialogUtil.getInstance().dismissDialog();
				return;
			}
			MenuResultModelNew model = msg.obj == null ? null
					: (MenuResultModelNew) msg.obj;
			if (model != null) {
				// 当前网络的返回值
				int statuscode = Integer.parseInt(model.getStatusValue());
				// Success with a detail list builds tabs. Success without one, failure and any
				// unknown code all show the error image. An expired token starts a login and
				// leaves the pull open.
				switch (statuscode) {
				case Constant.STATECODE_SUCCESS:// 获取数据成功
					data = model.getDetail();
					if (data!=null) {
						// Drops the error image before settitle rebuilds the tabs and list.
						rl_err.removeAllViews();
						imgerr = null;
						rl_err.setVisibility(View.GONE);
						settitle();
					}else{
						rl_err.removeAllViews();
						adderrimg();
						rl_err.setVisibility(View.VISIBLE);
						lltitle.removeAllViews();
					}
					if(ISPULL){
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						ISPULL = false;
					}
					break;
				case Constant.STATECODE_FAIL:
					lltitle.removeAllViews();
					rl_err.removeAllViews();
					adderrimg();
					rl_err.setVisibility(View.VISIBLE);
					if(ISPULL){
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
						ISPULL = false;
					}
					break;
				case Constant.STATECODE_TOKENOVER:// token过期 重新获取token
					Log.e("-token 失效-", statuscode + " 重新登陆=");
					// Re-login uses the account and password kept under USER_LOGIN, not the token
					// stored under USER_INFO.
					String userAccount = HelpUtil.getSharedPreferences(MenuActivity.this,"USER_LOGIN", "UserAccount");
					String userPwd = HelpUtil.getSharedPreferences(MenuActivity.this,"USER_LOGIN", "UserPwd");
					loginHttp(userAccount, userPwd);
					break;
				default:
					rl_err.removeAllViews();
					adderrimg();
					rl_err.setVisibility(View.VISIBLE);
					lltitle.removeAllViews();
					if(ISPULL){
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
						ISPULL = false;
					}
					break;
				}
				// The dialog is dismissed only when a model arrives (or the screen is gone); a
				// null msg.obj leaves it showing.
				DialogUtil.getInstance().dismissDialog();
			}
		}
	};

	/**
	 * Rebuilds the tab row from data and installs a fresh adapter for the first tab's children.
	 * Entries with no children list are removed first, stepping i back so the element shifted into
	 * slot i is also checked: [A(null), B, C(null)] leaves [B]. A 1 pixel grey view follows every
	 * tab but the last, so three tabs give tab, line, tab, line, tab.
	 */
	private void settitle() {
		lltitle.removeAllViews();
		LinearLayout childrenlayout = new LinearLayout(this);
		childrentext = new ArrayList<TextView>();
		for (int i = 0; i < data.size(); i++) {
			childrenlist = data.get(i).getChildrenList();
			if (childrenlist == null) {
				data.remove(i);
				i--;
			}
		}
		for (int i = 0; i < data.size(); i++) {
			final TextView text = new TextView(this);
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mLayoutParams.setMargins(10, 10, 10, 10);
			text.setText(data.get(i).getMenuName());
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			// The view id is the tab's index in the pruned data, which the click listener uses to
			// find its entry.
			text.setId(i);
			text.setGravity(Gravity.CENTER);
			childrentext.add(text);

			text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Records the tab name, resets all tabs, then highlights this one and swaps
					// its children into the existing adapter.
					menuname = (String) text.getText();
					Log.e("-------", menuname);
					resertOtherText();
					text.setTextColor(0xff0466ca);
					text.setBackgroundResource(R.drawable.name_background);
					childrenlist = data.get(text.getId()).getChildrenList();
					// A tab whose children list is empty empties the list.
					mlistmenuadapter.updateGridView(childrenlist);
				}
			});
			childrenlayout.addView(text, mLayoutParams);
			// A single tab is always highlighted; with several, only the first is, and only while
			// isFirst holds.
			if (i == 0 && data.size() == 1) {
				text.setTextColor(0xff0466ca);
				text.setBackgroundResource(R.drawable.name_background);
			} else if (i == 0 && data.size() > 1) {
				if (isFirst) {
					text.setTextColor(0xff0466ca);
					text.setBackgroundResource(R.drawable.name_background);
				}
				TextView text1 = new TextView(this);
				LinearLayout.LayoutParams linemLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				linemLayoutParams.setMargins(10, 10, 10, 10);
				text1.setWidth(1);
				text1.setBackgroundColor(0xffd1d1d1);
				childrenlayout.addView(text1, linemLayoutParams);

			} else if (i > 0 && i < data.size() - 1) {
				TextView text1 = new TextView(this);
				LinearLayout.LayoutParams linemLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				linemLayoutParams.setMargins(10, 10, 10, 10);
				text1.setWidth(1);
				text1.setBackgroundColor(0xffd1d1d1);
				childrenlayout.addView(text1, linemLayoutParams);
			}
		}

		lltitle.addView(childrenlayout);
		// Only the first tab's children are pruned of entries with no second-level list, again
		// stepping i back after each removal.
		if (data.size() > 0) {
			childrenlist = data.get(0).getChildrenList();
			if (childrenlist != null) {
				for (int i = 0; i < childrenlist.size(); i++) {
					if (childrenlisttwo != null) {
						childrenlisttwo = null;
					}
					childrenlisttwo = childrenlist.get(i).getChildrenList();
					if (childrenlisttwo == null) {
						childrenlist.remove(i);
						i--;
					}
				}
			}
			// Each successful load replaces any previous adapter with a new one.
			mlistmenuadapter = new ListMenuAdapter(this, childrenlist);
			menulist.setAdapter(mlistmenuadapter);
		}else{
			// Every entry was pruned, so the error image is shown instead of a list.
			rl_err.removeAllViews();
			adderrimg();
			rl_err.setVisibility(View.VISIBLE);
		}
		// Closes the loading dialog here too; handlermenu closes it again after its switch.
		DialogUtil.getInstance().dismissDialog();
	}

	private void resertOtherText() {
		for (int i = 0; i < childrentext.size(); i++) {
			TextView text = childrentext.get(i);
			text.setBackgroundResource(R.drawable.name_nomal_background);
			text.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Anchors the pop-up below the tapped button; its refresh and close buttons come back to
	 * onClick.
	 */
	public void openPOP(View view) {
		popMenu.showAsDropDown(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:// 取消
			// Clearing the views and nulling menulist before finish makes the handlers drop any
			// reply still in flight.
			lltitle.removeAllViews();
			ll_pulllist.removeAllViews();
			pullToRefreshLayout = null;
			menulist = null;
			finish();
			break;
		case R.id.btnRefresh:
			openPOP(v);
			break;
		// Manual refresh from the pop-up; ISPULL stays false, so no pull spinner is finished.
		case R.id.btn_refresh:// 刷新菜单数据
			popMenu.dismiss();
			getMenudata(titlename);
			break;
		case R.id.btn_close:// 返回到主页面
			popMenu.dismiss();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			lltitle.removeAllViews();
			ll_pulllist.removeAllViews();
			pullToRefreshLayout = null;
			menulist = null;
			finish();
		}
		// Returning true consumes Back after the same cleanup as the back button; other keys go to
		// the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	// 重新登陆获取Token
	public void loginHttp(String account, String pwd) {
		// Posts the stored credentials to the login endpoint, with handlerLogin taking the
		// LoginResultModel reply; without network only a toast is shown.
		if (!HttpUtil.isNetworkConnected(this)) {
			HelpUtil.showToast(getApplicationContext(), Constant.NRTWORKERROR);
		} else {
			String url = HelpUtil.GetGlobalSharedPreferences(this, "url");
			// 获取登陆地址
			url = url + "/mobile/mobileLogin.jhtml";
			LoginInputModel model = new LoginInputModel(account, pwd);
			try {
				HttpGetInfoUtils.startHttpThread(handlerLogin, model,
						LoginResultModel.class, url);
			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * On success the token and user fields in USER_INFO are replaced before getMenudata runs,
	 * because the menu URL reads Token from there. Any other status shows a toast and ends a
	 * pending pull as FAIL; a null reply or a closed screen is ignored.
	 */
	HttpHandlerUtil handlerLogin = new HttpHandlerUtil() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoginResultModel model = msg.obj == null ? null
					: (LoginResultModel) msg.obj;
			if (model != null && menulist != null) {// 已返回或销毁时不再处理
				// 当前返回值
				int statuscode = Integer.parseInt(model.getStatusValue());
				switch (statuscode) {
				case Constant.STATECODE_SUCCESS:// 登陆成功
					Log.e("-刷新过token-", "重新获取菜单");
					HelpUtil.clearSharedPerfrence(MenuActivity.this,
							"USER_INFO");
					HelpUtil.save_user_info(MenuActivity.this,
							model.getToken_Id(), model.getLogID(),
							model.getLoginTime(), model.getUserName(),
							model.getUserType());
					getMenudata(titlename);
					break;
				default:// 数据请求失败
					Toast.makeText(MenuActivity.this, "网络状态不佳，请稍后重试！",
							Toast.LENGTH_LONG).show();
					if(ISPULL){
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
						ISPULL = false;
					}
					break;
				}
			}
		}
	};

	/**
	 * Runs the same view cleanup as leaving by Back, and nulls menulist so late replies are
	 * dropped.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		lltitle.removeAllViews();
		ll_pulllist.removeAllViews();
		menulist = null;
		rl_err.removeAllViews();
		imgerr = null;			
	}

	/**
	 * Keeps the layout passed in, marks the request as pull-driven and reloads; handlermenu or the
	 * no-network path later calls refreshFinish.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		ISPULL = true;
		getMenudata(titlename);
	}

	/**
	 * Loading more does nothing here.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
