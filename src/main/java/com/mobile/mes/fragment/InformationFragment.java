/*
 * Shows a paged news list inside MainActivity. The first page loads when the fragment becomes
 * visible after its first resume; a pull-down reloads page 1 and a pull-up appends the next page.
 * Requests go through HttpGetInfoUtils and come back to two handlers: handlerInfo passes list
 * results to setdata, or calls loginHttp when the token has expired. The login handler then either
 * retries the list or opens the article that needed the new token. The ISPULL and ISLOAD flags
 * record which gesture is running, so each outcome finishes the matching refresh or load-more
 * animation.
 */
package com.mobile.mes.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mobile.imap.R;
import com.mobile.mes.activity.ContentActivity;
import com.mobile.mes.activity.LoginFirstActivity;
import com.mobile.mes.activity.MainActivity;
import com.mobile.mes.model.InfoData;
import com.mobile.mes.model.InfoResultModel;
import com.mobile.mes.model.InforInputModel;
import com.mobile.mes.model.LoginInputModel;
import com.mobile.mes.model.LoginResultModel;
import com.mobile.mes.pulltorefresh.PullToRefreshLayout;
import com.mobile.mes.pulltorefresh.PullableListViewNew;
import com.mobile.mes.util.Constant;
import com.mobile.mes.util.DialogUtil;
import com.mobile.mes.util.HelpUtil;
import com.mobile.mes.util.HttpGetInfoUtils;
import com.mobile.mes.util.HttpHandlerUtil;
import com.mobile.mes.util.HttpUtil;
import com.mobile.mes.view.InfoListAdapter;

import java.util.ArrayList;

public class InformationFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {
	private MainActivity activity;
	private PullableListViewNew infolist;
	private PullToRefreshLayout pullToRefreshLayout;
	private RelativeLayout rl_err;
	private ImageView imgerr;
	private InfoListAdapter infoadapter;
	private View view;
	/**
	 * Loading needs both flags. isPrepared is set in onResume and never cleared, so each later
	 * visibility change to true reloads page 1.
	 */
	protected boolean isVisibleToUse = false;
	protected boolean isPrepared = false;
	/**
	 * 1-based page number sent with limit in InforInputModel; onLoadMore advances it and failed
	 * load-mores step it back.
	 */
	private int infopage;
	/**
	 * Total record count from the last successful response; onLoadMore uses it to work out the
	 * page count.
	 */
	private int infototalcounts;
	private int limit = 10;
	private ArrayList<InfoData> data = new ArrayList<InfoData>();// 主数据
	/**
	 * Body of the last successful list response; setdata either appends it or adopts it as data.
	 */
	private ArrayList<InfoData> moredata;// 刷新获取的数据
	/**
	 * infotuid and url are set in onItemClick and read again by handlerLogin after a re-login. url
	 * first holds the item's path, then is overwritten with the full article URL.
	 */
	private String infotuid;
	private String url;
	/**
	 * True while a pull-down or pull-up is in progress. Each is set only by onRefresh or
	 * onLoadMore after they store pullToRefreshLayout, so the layout is only touched while one of
	 * them is true.
	 */
	private boolean ISPULL = false;
	private boolean ISLOAD = false;
	private boolean isSamepage = false;
	/**
	 * Set when the error image is shown; the next successful list response clears the image.
	 */
	private boolean isError = false;
	/**
	 * True when the login was started by an item click, so a successful login opens the article
	 * instead of reloading the list.
	 */
	private boolean isInfo = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_information, container,
				false);
		activity = (MainActivity) getActivity();
		initView();
		return view;
	}

	@SuppressLint("NewApi")
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisibleToUse = isVisibleToUser;
		// Each time the fragment becomes visible after a resume, the list restarts at page 1.
		if (isPrepared && isVisibleToUse) {
			infopage = 1;
			initTitle();
			getInfoData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isPrepared = true;
	}

	/**
	 * 主页面头部
	 */
	private void initTitle() {
		activity.tv_user.setVisibility(View.GONE);
		activity.imgv_log.setVisibility(View.GONE);
		activity.imgv_user.setVisibility(View.GONE);
		activity.rl_login.setVisibility(View.GONE);
		activity.btn_leftback.setVisibility(View.VISIBLE);
		activity.btn_leftback.setOnClickListener(this);
		activity.tv_title.setVisibility(View.VISIBLE);
		activity.tv_title.setText("资讯");
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		((PullToRefreshLayout) view
				.findViewById(R.id.refresh_information)).setOnRefreshListener(this);
		infolist = (PullableListViewNew) view.findViewById(R.id.mobile_list_info);
		infolist.setOnItemClickListener(this);

		rl_err = (RelativeLayout) view.findViewById(R.id.rl_err);
	}

	/**
	 * 加载请求失败图片
	 */
	private void adderrimg() {
		// Callers call removeAllViews on rl_err first so images do not pile up.
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(300, 300);
		mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imgerr = new ImageView(activity);
		imgerr.setImageResource(R.drawable.menuerrnew);
		imgerr.setLayoutParams(mLayoutParams);
		rl_err.addView(imgerr);
	}

	/**
	 * 用户登入请求
	 * 
	 * @param userAccount
	 * @param userPwd
	 */
	private void loginHttp(String userAccount, String userPwd) {
		// With no network, no dialog is shown or request sent; only the running gesture is
		// finished as failed, and a load-more gives its page back.
		if (!HttpUtil.isNetworkConnected(activity)) {
			HelpUtil.showToast(activity, Constant.NRTWORKERROR);
			if (ISPULL) {
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				ISPULL = false;
			}
			if (ISLOAD) {
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
				ISLOAD = false;
				infopage -= 1;
			}
		} else {
			// The dialog is dismissed later by handlerLogin, or by setdata once the retried list
			// arrives.
			DialogUtil.getInstance().showDialog(activity, "正在获取数据，请稍后...");
			String url = HelpUtil.GetGlobalSharedPreferences(activity, "url");
			url = url + "/mobile/mobileLogin.jhtml";
			// 封装用户登录输入参数信息
			LoginInputModel inputModel = new LoginInputModel(userAccount,
					userPwd);
			// If the request cannot be started, only the pull or load state (and its page) is reset
			// here.
			try {
				HttpGetInfoUtils.startHttpThread(handlerLogin, inputModel,
						LoginResultModel.class, url);
			} catch (Exception e) {
				if (ISPULL) {
					pullToRefreshLayout
							.refreshFinish(PullToRefreshLayout.FAIL);
					ISPULL = false;
				}
				if (ISLOAD) {
					pullToRefreshLayout
							.loadmoreFinish(PullToRefreshLayout.FAIL);
					ISLOAD = false;
					infopage -= 1;
				}
			}
		}
	}

	/**
	 * 资讯列表请求
	 */
	private void getInfoData() {
		String url = HelpUtil.GetGlobalSharedPreferences(activity, "url");
		// The saved token rides along as the _TK query parameter.
		url = url + "/mobile/newsArticle/getNewsArticle.jhtml"
				+ "?_TK="
				+ HelpUtil.getSharedPreferences(activity, "USER_INFO", "Token");

		// 封装资讯信息输入参数信息
		InforInputModel inforInput = new InforInputModel(limit, infopage);
		try {
			HttpGetInfoUtils.startHttpThread(handlerInfo, inforInput,
					InfoResultModel.class, url);
		} catch (Exception e) {
			if (ISPULL) {
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				ISPULL = false;
			}
			if (ISLOAD) {
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
				ISLOAD = false;
				infopage -= 1;
			}
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 更新首页资讯的adapter
	 */
	private void setdata() {
		// Load-more appends a field-by-field copy of each new item (five fields) to data. The
		// animation is only finished when an adapter already exists.
		if (ISLOAD) {
			for (int i = 0; i < moredata.size(); i++) {
				InfoData infodata = new InfoData();
				infodata.setPublishTime(moredata.get(i).getPublishTime());
				infodata.setTitle(moredata.get(i).getTitle());
				infodata.setTuid(moredata.get(i).getTuid());
				infodata.setUrl(moredata.get(i).getUrl());
				infodata.setClicks(moredata.get(i).getClicks());
				data.add(infodata);
			}
			if (infoadapter != null) {
				infoadapter.updateListView(data);
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				ISLOAD = false;
			}
		} else {
			// Any other response replaces the whole list, as for page 1.
			data.clear();
			// data is replaced by the server list itself, not copied; later load-more appends go
			// into that same list.
			data = moredata;
			if (data != null && data.size() > 0) {
				infoadapter = new InfoListAdapter(activity, data);// 加入适配器
				infolist.setAdapter(infoadapter);
				if (ISPULL) {
					pullToRefreshLayout
							.refreshFinish(PullToRefreshLayout.SUCCEED);
					ISPULL = false;
				}
			} else {// 显示空视图
				infoadapter = new InfoListAdapter(activity, data);// 加入适配器
				infolist.setAdapter(infoadapter);
				rl_err.removeAllViews();
				adderrimg();
				rl_err.setVisibility(View.VISIBLE);
				DialogUtil.getInstance().dismissDialog();
			}
		}
		DialogUtil.getInstance().dismissDialog();

	}

	/**
	 * 接收用户登入请求结果的handler
	 */
	HttpHandlerUtil handlerLogin = new HttpHandlerUtil() {
		// 处理子线程给我们发送的消息。
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoginResultModel model = msg.obj == null ? null
					: (LoginResultModel) msg.obj;
			if (model != null) {
				// statusValue is parsed as an int, so a non-numeric value throws
				// NumberFormatException here.
				int code = Integer.parseInt(model.getStatusValue());
				switch (code) {
				case Constant.STATECODE_SUCCESS:// 验证登录成功
					// 清空之前的token
					HelpUtil.clearSharedPerfrence(activity, "USER_INFO");
					// 保存新的token
					HelpUtil.save_user_info(activity, model.getToken_Id(),
							model.getLogID(), model.getLoginTime(),
							model.getUserName(), model.getUserType());
					if (isInfo) {// 从资讯列表跳转，现在是在成功请求Token
						isInfo = false;
						DialogUtil.getInstance().dismissDialog();
						// Builds the same URL as onItemClick: stored base + the item's path +
						// ?articleId= + infotuid + &_TK= + the new token. Only the infourl extra
						// is passed on this path.
						url = HelpUtil.GetGlobalSharedPreferences(activity,
								"url")
								+ url
								+ "?articleId="
								+ infotuid
								+ "&_TK="
								+ HelpUtil.getSharedPreferences(activity,
										"USER_INFO", "Token");
						Intent intent = new Intent(activity,
								ContentActivity.class);
						intent.putExtra("infourl", url);
						startActivity(intent);
					} else {
						Log.e("++++++++++++++++++++++++", "============");
						getInfoData();
					}
					break;
				// Any status other than success, such as bad stored credentials, sends the user to
				// LoginFirstActivity.
				default:// 其他返回码，跳转登录页面
					DialogUtil.getInstance().dismissDialog();
					Intent intent = new Intent(activity,
							LoginFirstActivity.class);
					startActivity(intent);
					break;
				}
			}
		}
	};

	/**
	 * 接收资讯请求结果的handler
	 */
	HttpHandlerUtil handlerInfo = new HttpHandlerUtil() {
		// 处理子线程给我们发送的消息。
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			InfoResultModel model = msg.obj == null ? null
					: (InfoResultModel) msg.obj;
			if (model != null) {
				int code = Integer.parseInt(model.getStatusValue());
				switch (code) {
				case Constant.STATECODE_SUCCESS:
					moredata = model.getBody();
					// 没有资讯时（body为空）按空列表处理
					if (moredata == null) {
						moredata = new ArrayList<InfoData>();
					}
					Log.e("-------", moredata.size() + "");
					infototalcounts = model.getRecords(); // 获取到总条目信息
					// A success after an earlier failure removes the error image before the rows
					// are shown.
					if (isError) {
						isError = false;
						imgerr = null;
						rl_err.removeAllViews();
						rl_err.setVisibility(View.GONE);
					}
					setdata();
					break;
				case Constant.STATECODE_TOKENOVER:// Token过期重新获取token
					// Re-logs in with the stored account and password. isInfo is false on this
					// path, so a successful login calls getInfoData again with the same infopage.
					String userAccount = HelpUtil.getSharedPreferences(
							activity, "USER_LOGIN", "UserAccount");
					String userPwd = HelpUtil.getSharedPreferences(activity,
							"USER_LOGIN", "UserPwd");
					loginHttp(userAccount, userPwd);
					break;
				default:
					// 显示空视图
					if (ISPULL) {
						pullToRefreshLayout
								.refreshFinish(PullToRefreshLayout.FAIL);
						ISPULL = false;
						data.clear();
						infoadapter = new InfoListAdapter(activity, data);// 加入适配器
						infolist.setAdapter(infoadapter);
						rl_err.removeAllViews();
						adderrimg();
						rl_err.setVisibility(View.VISIBLE);
						isError = true;
					}
					// A failed load-more keeps the rows already shown and only takes back the page
					// that onLoadMore added.
					if (ISLOAD) {
						pullToRefreshLayout
								.loadmoreFinish(PullToRefreshLayout.FAIL);
						ISLOAD = false;
						infopage -= 1;
					} else {
						data.clear();
						infoadapter = new InfoListAdapter(activity, data);// 加入适配器
						infolist.setAdapter(infoadapter);
						rl_err.removeAllViews();
						adderrimg();
						rl_err.setVisibility(View.VISIBLE);
						isError = true;
					}
					DialogUtil.getInstance().dismissDialog();
					break;
				}
			}
		}
	};

	/**
	 * header左上角返回事件处理
	 */
	@Override
	public void onClick(View view) {
		// The header back button hands control to MainActivity's first fragment.
		activity.goFirstFragment();
	}

	/**
	 * 资讯信息listitem的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// Marks the tapped item as clicked (clicks = 1) and redraws the list before opening it.
		data.get(position).setClicks(1);
		infoadapter.updateListView(data);
		url = data.get(position).getUrl();
		infotuid = data.get(position).getTuid();
		Log.e("-closeMe 清除token之后-", HelpUtil.getSharedPreferences(activity,
				"USER_INFO", "Token"));

		// With no saved token, logs in first; isInfo makes handlerLogin open this article once the
		// new token is stored.
		if (HelpUtil.getSharedPreferences(activity, "USER_INFO", "Token")
				.trim().length() == 0
				|| HelpUtil.getSharedPreferences(activity, "USER_INFO", "Token") == null) {
			isInfo = true;
			String userAccount = HelpUtil.getSharedPreferences(activity,
					"USER_LOGIN", "UserAccount");
			String userPwd = HelpUtil.getSharedPreferences(activity,
					"USER_LOGIN", "UserPwd");
			loginHttp(userAccount, userPwd);
		} else {
			// Example: base "B", path "/a" and tuid "7" give B/a?articleId=7&_TK=<token>.
			url = HelpUtil.GetGlobalSharedPreferences(activity, "url") + url
					+ "?articleId=" + infotuid + "&_TK="
					+ HelpUtil.getSharedPreferences(activity, "USER_INFO", "Token");
			Intent intent = new Intent(activity, ContentActivity.class);
			intent.putExtra("infotuid", infotuid);
			intent.putExtra("infourl", url);
			startActivity(intent);
		}
	}

	/**
	 * 下拉刷新的事件处理
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// The layout is stored so the asynchronous handlers can finish its refresh animation.
		this.pullToRefreshLayout = pullToRefreshLayout;
		ISPULL = true;
		infopage = 1;
		// Any earlier error image is removed before page 1 is requested again.
		rl_err.removeAllViews();
		imgerr = null;
		rl_err.setVisibility(View.GONE);
		getInfoData();
	}

	/**
	 * 上拉加载更多的事件处理
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		ISLOAD = true;
		int totalpages;
		// Ceiling division gives the page count: 25 records with limit 10 give 25/10+1 = 3 pages,
		// and 30 records give exactly 3.
		if (infototalcounts % limit != 0) {
			totalpages = (infototalcounts / limit) + 1;
		} else {
			totalpages = (infototalcounts / limit);
		}
		// Requires infoadapter, which exists only after setdata has run once.
		int counts = infoadapter.getCount();
		// Stops when the rows shown are not a whole number of pages (a short last page, e.g. 25
		// rows) or the current page is already the last one. The gesture is finished as FAIL
		// without changing infopage.
		if (counts % limit != 0 || infopage >= totalpages) {
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
			ISLOAD = false;
		} else {
			// The page is advanced before the request; a failed load-more steps it back.
			infopage += 1;
			getInfoData();
		}
	}

}
