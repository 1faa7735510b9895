/*
 * Requests the menu for the category received as "clickname" and lists its entries. Tapping a row
 * passes the whole response and the row position to SecondchosecollectionActivity. getMenuData
 * builds a request from the stored base "url", the stored token and the category, and sends it
 * with handlermenu as the callback. When the reply status is token-expired, handlermenu calls
 * loginHttp with the saved account and password. On success, handlerLogin saves the new user info
 * and calls getMenuData again. On failure it clears user info and opens LoginFirstActivity. The
 * loading dialog shown by getMenuData stays up across this chain until a path that ends it
 * dismisses it.
 */
package com.mobile.mes.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.mobile.imap.R;
import com.mobile.mes.model.LoginInputModel;
import com.mobile.mes.model.LoginResultModel;
import com.mobile.mes.model.MenuResultModelNew;
import com.mobile.mes.util.Constant;
import com.mobile.mes.util.DialogUtil;
import com.mobile.mes.util.HelpUtil;
import com.mobile.mes.util.HttpGetInfoUtils;
import com.mobile.mes.util.HttpHandlerUtil;
import com.mobile.mes.util.HttpHandlerUtilTwo;
import com.mobile.mes.util.HttpUtil;
import com.mobile.mes.view.FirstMenuListAdapter;

import java.util.List;

public class FirstchosecollectionActivity extends Activity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	/** 标题 */
	private ListView menulist;
	/** 标题适配器 */
	private FirstMenuListAdapter firstmenulistadapter;
	/** 返回按钮 */
	private Button bt_back;
	/** 完成按钮 */
	private Button bt_done;
	/** 菜单返回参数类 */
	private MenuResultModelNew model;
	/** 菜单返回参数详细 */
	private List<MenuResultModelNew.Body> data;
	/** 是否加载成功 */
	private boolean success;
	/**菜单点击项名称*/
	private String clickname;
	/**
	 * Sent as the "tag" extra when re-login fails and the login screen is opened.
	 */
	private String Tag = "nofinish";//用于判断接口返回值归属

	// 获取菜单数据
	HttpHandlerUtilTwo handlermenu = new HttpHandlerUtilTwo(){
        /**
         * 处理菜单接口返回数据
         */
        @SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The response is kept in a field because onItemClick serializes it for the next
            // screen.
            model = msg.obj == null? null : (MenuResultModelNew)msg.obj;
            if(model != null){
				// The status arrives as a string; a non-numeric value makes parseInt throw.
				int code = Integer.parseInt(model.getStatusValue());// 状态码
				switch (code) {
					case Constant.STATECODE_SUCCESS:
						// 得到菜单详细返回值
						data = model.getDetail();
						success = model.getSuccess();
						// A null detail list leaves the previous adapter in place and shows the
						// no-permission toast instead.
						if(data != null){
							firstmenulistadapter = new FirstMenuListAdapter(
									FirstchosecollectionActivity.this, data);
							menulist.setAdapter(firstmenulistadapter);
						}else{
							HelpUtil.showToast(FirstchosecollectionActivity.this,"当前用户无权限");
						}			
						DialogUtil.getInstance().dismissDialog();
						break;
					// 状态码-7004
					case Constant.STATECODE_TOKENOVER:
						// 从偏好设置中获取用户密码，帐号，进行登录
						String userAccount = HelpUtil.getSharedPreferences(FirstchosecollectionActivity.this, "USER_LOGIN","UserAccount");
						String userPwd = HelpUtil.getSharedPreferences(FirstchosecollectionActivity.this, "USER_LOGIN","UserPwd");
						// The loading dialog is not dismissed here; it stays up across the
						// re-login and the repeated menu request (loginHttp dismisses it when the
						// re-login cannot be sent).
						loginHttp(userAccount, userPwd);
						break; 
					case Constant.STATECODE_FAIL:	
						// The previously loaded list is emptied in place and rebound, so the
						// screen shows no rows. If nothing has loaded yet, data is null and the
						// list is left as it is.
						if(data != null){
							data.clear();
							firstmenulistadapter = new FirstMenuListAdapter(
									FirstchosecollectionActivity.this, data);
							menulist.setAdapter(firstmenulistadapter);							
						}	
						DialogUtil.getInstance().dismissDialog();
						HelpUtil.showToast(FirstchosecollectionActivity.this,"当前用户无权限");
						break;
					default:
						if(data != null){
							data.clear();
							firstmenulistadapter = new FirstMenuListAdapter(
									FirstchosecollectionActivity.this, data);
							menulist.setAdapter(firstmenulistadapter);							
						}	
						DialogUtil.getInstance().dismissDialog();
						HelpUtil.showToast(FirstchosecollectionActivity.this,"当前用户无权限");
						break;
				}
            }
        }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firstchosecollectionactivity);
		clickname= this.getIntent().getStringExtra("clickname");
		initView();
		getMenuData(clickname);
	}

	private void initView() {
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		bt_done = (Button) findViewById(R.id.bt_done);
		bt_done.setOnClickListener(this);
		menulist = (ListView) findViewById(R.id.menu_list);
		menulist.setOnItemClickListener(this);
	}

	/**
	 * 获取菜单数据
	 */
	private void getMenuData(String name) {
		// With no network only a toast appears; no dialog has been shown yet, so there is nothing
		// to dismiss.
		if (!HttpUtil.isNetworkConnected(FirstchosecollectionActivity.this)) {
			HelpUtil.showToast(getApplicationContext(), Constant.NRTWORKERROR);
		} else {
			String url = HelpUtil.GetGlobalSharedPreferences(FirstchosecollectionActivity.this, "url");	
			if (url != null && url.trim().length() != 0) {
				DialogUtil.getInstance().showDialog(FirstchosecollectionActivity.this,"正在获取数据，请稍后...");
				// The category is appended without encoding. For example, base B with category
				// "生产" gives B/android/mobileMenu.jhtml?type=iMap&_TK=<token>&module=生产.
				url = url + "/android/mobileMenu.jhtml?type=iMap"+"&_TK="+HelpUtil.getSharedPreferences(this, "USER_INFO","Token")+"&module="+name;
				try {
					// This catch covers only a failure to start the request; status codes in the
					// reply are handled by handlermenu.
					HttpGetInfoUtils.startHttpThreadTwo(handlermenu, MenuResultModelNew.class,url);
				} catch (Exception e) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
					 DialogUtil.getInstance().dismissDialog();
				}
			} else {
				HelpUtil.showToast(FirstchosecollectionActivity.this, "IP地址不能为空");
			}
		}
	}
	
/**登陆方法*/
	public void loginHttp(String userAccount, String userPwd) {
		// Each failure path here dismisses the dialog because loginHttp runs mid-chain, while the
		// dialog from getMenuData is still showing.
		if (!HttpUtil.isNetworkConnected(FirstchosecollectionActivity.this)) {
			HelpUtil.showToast(getApplicationContext(), Constant.NRTWORKERROR);
			DialogUtil.getInstance().dismissDialog();
		} else {
			String url = HelpUtil.GetGlobalSharedPreferences(FirstchosecollectionActivity.this, "url");	
			if (url != null && url.trim().length() != 0) {
				url = url +"/mobile/mobileLogin.jhtml";
			// The saved credentials from preferences are posted to the login endpoint, and the
			// reply goes to handlerLogin.
			LoginInputModel inputModel = new LoginInputModel(userAccount,userPwd);		
			try {
				HttpGetInfoUtils.startHttpThread(handlerLogin, inputModel,LoginResultModel.class, url);
			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
				DialogUtil.getInstance().dismissDialog();
			}
			}else {
				HelpUtil.showToast(FirstchosecollectionActivity.this, "ip地址不能为空");
				DialogUtil.getInstance().dismissDialog();
			}
		}

	}
	
	HttpHandlerUtil handlerLogin = new HttpHandlerUtil() {
		/**
		 * 处理登录接口返回数据
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoginResultModel model = msg.obj == null ? null
					: (LoginResultModel) msg.obj;
			if (model != null) {
				int code = Integer.parseInt(model.getStatusValue());
				switch (code) {
					// 返回成功200
					case Constant.STATECODE_SUCCESS:
						// USER_INFO is cleared before the new token is saved, so the next
						// getMenuData reads only the fresh token.
						HelpUtil.clearSharedPerfrence(FirstchosecollectionActivity.this, "USER_INFO");
						HelpUtil.save_user_info(FirstchosecollectionActivity.this, model.getToken_Id(),model.getLogID(),
								model.getLoginTime(), model.getUserName(), model.getUserType());
						// Repeats the menu request for the same category, and getMenuData shows
						// the loading dialog again.
						getMenuData(clickname);
						break;
					default:
						// Any status other than success, including unknown ones, drops the stored
						// user info and sends the user to log in again.
						HelpUtil.clearSharedPerfrence(FirstchosecollectionActivity.this, "USER_INFO");
						// 账号密码不对，跳转到登陆界面从新登陆
						Intent intent = new Intent(FirstchosecollectionActivity.this, LoginFirstActivity.class);
						intent.putExtra("tag", Tag);
						// If the login screen is already in the task, the screens above it are
						// closed instead of stacking a new one.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						break;
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.bt_back:
			finish();
			break;
		// 完成按钮
		case R.id.bt_done:
			 Intent intent = new Intent();
			 intent.setClass(FirstchosecollectionActivity.this, MainActivity.class);
			 // Returns to the existing main screen and closes the screens above it; finish() also
			 // ends this one explicitly.
			 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivity(intent);
			 //调用主页后关闭当前界面
			 finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(FirstchosecollectionActivity.this,SecondchosecollectionActivity.class);
		Bundle bundle = new Bundle();
		// Only the full response and the position are sent, so the next screen must select the
		// tapped entry from the model itself.
		bundle.putSerializable("modelnew", model);
		bundle.putInt("clickitem", position);
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
