/*
 * Shows the first menu level as rows, each with a title and a nested MyMenuListView backed by
 * ChildListMenuAdapter. A tap on a nested entry takes its menu url and drops the last 32
 * characters. It then opens a page built from the saved base url, that path and the saved token.
 * With no token saved, it first logs in with the saved account and password; handlerLogin opens
 * the page on success or sends the user to the login screen otherwise. The fields name and menuurl
 * carry the tapped entry from the click to ToWeb, and isClick blocks further taps meanwhile.
 */
package com.mobile.mes.view;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.imap.R;
import com.mobile.mes.activity.ContentActivity;
import com.mobile.mes.activity.LoginFirstActivity;
import com.mobile.mes.activity.PQIAContentActivity;
import com.mobile.mes.model.LoginInputModel;
import com.mobile.mes.model.LoginResultModel;
import com.mobile.mes.model.MenuResultModelNew;
import com.mobile.mes.model.MenuResultModelNew.Body.ChildrenList.ChildrenListTwo;
import com.mobile.mes.util.Constant;
import com.mobile.mes.util.HelpUtil;
import com.mobile.mes.util.HttpGetInfoUtils;
import com.mobile.mes.util.HttpHandlerUtil;
import com.mobile.mes.util.HttpUtil;

import java.util.List;

// 菜单界面第一层list的adapter
public class ListMenuAdapter extends BaseAdapter {

	private Context context;
	private List<MenuResultModelNew.Body.ChildrenList> childrendata;
	/**
	 * Set to the trimmed path by a click, then overwritten by ToWeb with the full address, so each
	 * click re-reads it from the model.
	 */
	private String menuurl;
	private List<ChildrenListTwo> childrendatatwo;
	private String name;
	private LayoutInflater mInflater;
	public static class ViewHolder {
		TextView text;
		MyMenuListView list;

	}

	public ListMenuAdapter(Context context,
			List<MenuResultModelNew.Body.ChildrenList> childrendata) {
		this.context = context;
		this.childrendata = childrendata;
		mInflater = LayoutInflater.from(context);
	}
	public void updateGridView(List<MenuResultModelNew.Body.ChildrenList> childrendata) {
		this.childrendata = childrendata;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return childrendata == null ? 0 : childrendata.size();
	}

	@Override
	public Object getItem(int position) {
		return childrendata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.menuactivitylistitem, null);
			viewholder.text = (TextView) convertView.findViewById(R.id.textname);
			viewholder.list = (MyMenuListView) convertView.findViewById(R.id.new_menu_list);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.text.setText(childrendata.get(position).getMenuName());
		childrendatatwo = childrendata.get(position).getChildrenList();
		ChildListMenuAdapter childadapter = new ChildListMenuAdapter(context,
				childrendatatwo);
		viewholder.list.setAdapter(childadapter);
		// The row position is stored on the nested list, and the listener reads it back from this
		// tag.
		viewholder.list.setTag(position);
		// 下面的代码不能单独拿出去，因为需要传递参数到OnItemClick方法中
		final ViewHolder holder = viewholder;
		// The listener is replaced on every bind, so a recycled row does not keep the previous
		// row's listener.
		viewholder.list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition,
					long id) {
				// isClick stays true after a click that opens a page or the login screen, until
				// upisClick(false) is called from outside; a click that opens nothing clears it.
				if (!isClick) {// 防止重复点击
					isClick = true;
					int position = (Integer) holder.list.getTag();
					// Re-read by the tag position because the field may have been set by a later
					// bind of another row.
					childrendatatwo = childrendata.get(position)
							.getChildrenList();
					name = childrendatatwo.get(itemPosition).getMenuName();
					menuurl = childrendatatwo.get(itemPosition).getMenuUrl();
					// A value shorter than 32 characters makes substring throw.
					if (menuurl == null || menuurl.equals("null") || menuurl == ""
							|| menuurl.trim().length()<=0) {
							isClick = false;
							return;
					}
					// 去除menuurl末尾的32位
					menuurl = menuurl.substring(0, menuurl.length() - 32);
					String token = HelpUtil.getSharedPreferences(context,
							"USER_INFO", "Token");
					// An empty or blank token means logging in first; ToWeb then runs from
					// handlerLogin and reads the name and menuurl set here.
					if (token == null || token.trim().length()==0) {
						String account = HelpUtil.getSharedPreferences(context,
								"USER_LOGIN", "UserAccount");
						String pwd = HelpUtil.getSharedPreferences(context,
								"USER_LOGIN", "UserPwd");
						loginHttp(account, pwd);
					} else {
						ToWeb();
					}
				}			
			}
			
		});

		return convertView;
	}

	/**
	 * Joins base url, trimmed path and token with no separator; example: base "B", path "/p",
	 * token "T" give "B/pT". An address containing "PQIA" opens PQIAContentActivity without the
	 * name, and any other opens ContentActivity with it.
	 */
	private void ToWeb() {
		String url = HelpUtil.GetGlobalSharedPreferences(context, "url") ;
		menuurl = url
				+ menuurl
				+ HelpUtil.getSharedPreferences(context, "USER_INFO", "Token");

		if (menuurl.contains("PQIA")) {
			Intent intent = new Intent(context, PQIAContentActivity.class);
			intent.putExtra("menuurl", menuurl);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context, ContentActivity.class);
			intent.putExtra("name", name);
			intent.putExtra("menuurl", menuurl);
			context.startActivity(intent);
		}
	}

	private boolean isClick = false;

	public void upisClick(boolean isclick) {
		this.isClick = isclick;
	}

	/*
	 * 用户登录
	 */
	HttpHandlerUtil handlerLogin = new HttpHandlerUtil() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoginResultModel loginResult = null;
			// A null result opens nothing, so it only clears isClick.
			if (msg.obj == null) {
				isClick = false;
			} else {
				loginResult = (LoginResultModel) msg.obj;
			}
			if (loginResult != null) {
				// 登陆成功statusValue是200，其他值失败
				int code = Integer.parseInt(loginResult.getStatusValue());
				switch (code) {
				// On success, USER_INFO is replaced with the new token before ToWeb, which reads
				// Token from it.
				case Constant.STATECODE_SUCCESS:
					Log.e("-刷新过token-", "重新获取菜单");

					// 清空持久化
					HelpUtil.clearSharedPerfrence(context, "USER_INFO");
					// 重新存储最新的user_info
					HelpUtil.save_user_info(context,
							loginResult.getToken_Id(), loginResult.getLogID(),
							loginResult.getLoginTime(), loginResult.getUserName(),
							loginResult.getUserType());
					ToWeb();
					break;
				// Any other code wipes USER_INFO and opens LoginFirstActivity with
				// FLAG_ACTIVITY_CLEAR_TOP; isClick stays true.
				default:
					HelpUtil.clearSharedPerfrence(context, "USER_INFO");
					// 登录不成功后，跳转到登录界面
					Intent intent = new Intent(context, LoginFirstActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
					break;
				}
			}
		}
	};

	/*
	 * 登录
	 */
	public void loginHttp(String user, String pwd) {
		// Each early exit clears isClick so the menu accepts taps again.
		if (!HttpUtil.isNetworkConnected(context)) {
			HelpUtil.showToast(context, Constant.NRTWORKERROR);
			isClick = false;
		} else {
			String url = HelpUtil.GetGlobalSharedPreferences(context, "url");
			if (url == null || url.trim().length() == 0) {
				HelpUtil.showToast(context, "ip地址不能为空");
				isClick = false;
				return;
			}
			// The login path is appended to the saved base url.
			url = url + "/mobile/mobileLogin.jhtml";
			LoginInputModel login = new LoginInputModel(user, pwd);
			try {
				HttpGetInfoUtils.startHttpThread(handlerLogin,
						login, LoginResultModel.class,
						url);
			} catch (Exception e) {
				Toast.makeText(context, e.getMessage(),
						Toast.LENGTH_LONG).show();
				isClick = false;
			}
		}
	}
}
