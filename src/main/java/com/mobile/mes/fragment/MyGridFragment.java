/*
 * Shows one page of a paged home grid of collection entries, nine entries per page. The
 * gridfragment factory stores the page index, the full list and the page count as arguments, and
 * onCreateView slices this page's entries into templist and binds them to a HomeGridAdapter. Taps
 * are routed by page count, page index and position: they open a main menu, a web page for a
 * collection (logging in again first when the stored token is marked expired), a login screen or
 * the collection chooser, or they delete an entry while delete mode is on. The MainActivity flags
 * isShowDelete (delete mode) and isClickMenu (click lock) are shared with the parent, and delete
 * can drop the last page from the parent HomeFragment.
 */
package com.mobile.mes.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mobile.imap.R;
import com.mobile.mes.activity.ChoseCollectionActivity;
import com.mobile.mes.activity.ContentActivity;
import com.mobile.mes.activity.LoginFirstActivity;
import com.mobile.mes.activity.MainActivity;
import com.mobile.mes.activity.MenuActivity;
import com.mobile.mes.activity.PQIAContentActivity;
import com.mobile.mes.dao.Collection;
import com.mobile.mes.model.LoginInputModel;
import com.mobile.mes.model.LoginResultModel;
import com.mobile.mes.sqllite.DbService;
import com.mobile.mes.util.Constant;
import com.mobile.mes.util.HelpUtil;
import com.mobile.mes.util.HttpGetInfoUtils;
import com.mobile.mes.util.HttpHandlerUtil;
import com.mobile.mes.util.HttpUtil;
import com.mobile.mes.view.HomeGridAdapter;
import com.mobile.mes.view.LineGridView;
import com.mobile.mes.view.MenuListDialog;

import java.util.ArrayList;
import java.util.List;

public class MyGridFragment extends Fragment implements
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private View view;
	/**
	 * Position within this page. It is set just before ClickMainModel or ClickCollModel, which
	 * both read templist at it.
	 */
	private int clickposition;
	private LineGridView linegridview;
	/**
	 * Full list of entries across all pages, read from the arguments; page slices and deletions
	 * index into it with index * 9 + position.
	 */
	private List<Collection> functionlist;
	private MainActivity activity;
	private HomeGridAdapter gridadapter;
	private List<Fragment> myfragments;
	private int num = 0;
	private String Tag = "nofinish";
	/**
	 * Number of pages; delete and RefreshPage refresh it from the size of the parent's fragment
	 * list.
	 */
	private int pageaccount;
	/**
	 * Own copy of this page's slice, at most nine entries, used for click handling and given to
	 * the adapter.
	 */
	private ArrayList<Collection> templist;
	/**
	 * Zero-based page number; this page shows functionlist entries index * 9 through index * 9 +
	 * 8.
	 */
	private int index;
	private MenuListDialog menulistDialog;
	private String functionUrl;
	private String functionName;
	private String userName;
	private LinearLayout dotlay;

	// Fragment的实例化方法
	public static MyGridFragment gridfragment(int index,
			ArrayList<Collection> list, int pageacount) {
		// Values go into the arguments Bundle rather than fields so the framework restores them
		// when it recreates the fragment.
		MyGridFragment gridfragment = new MyGridFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		bundle.putInt("pageaccount", pageacount);
		bundle.putParcelableArrayList("functionlist", list);
		gridfragment.setArguments(bundle);
		return gridfragment;
	}

	// 调用setArguments后可以再getArguments中去拿到数据进行使用
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached and reused. On later calls it is detached from its old
		// parent first, because adding a view that still has a parent throws
		// IllegalStateException.
		if (view == null) {
			Bundle bundle = getArguments();
			index = bundle.getInt("index");
			pageaccount = bundle.getInt("pageaccount");
			functionlist = bundle.getParcelableArrayList("functionlist");
			activity = (MainActivity) getActivity();
			List<Collection> newfunctionmodellist;
			// 每页显示9项
			if (index * 9 + 9 > functionlist.size()) {
				newfunctionmodellist = functionlist.subList(index * 9,
						functionlist.size());
			} else {
				newfunctionmodellist = functionlist.subList(index * 9, index
						* 9 + 9);
			}
			view = inflater.inflate(R.layout.gridfragment, null);

			// subList returns a view backed by functionlist, so the entries are copied into a
			// separate list for this page.
			templist = new ArrayList<Collection>();
			templist.addAll(newfunctionmodellist);
			linegridview = (LineGridView) view.findViewById(R.id.mFenYeGridView);
			linegridview.setOnItemLongClickListener(this);
			linegridview.setOnItemClickListener(this);
			// Touching an empty area of the grid leaves delete mode and releases the click lock;
			// returning false does not consume the touch.
			linegridview
					.setOnTouchInvalidPositionListener(new LineGridView.OnTouchInvalidPositionListener() {

						@Override
						public boolean onTouchInvalidPosition(
								int motionEvent) {
							if (activity.isShowDelete == true) {
								activity.isShowDelete = false;
							}
							gridadapter
									.setIsShowDelete(activity.isShowDelete);
							activity.isClickMenu = false;
							return false;
						}
					});
			// The touch listener above reads gridadapter only when it fires, and by then this
			// assignment has run.
			gridadapter = new HomeGridAdapter(activity, templist, index,
					pageaccount);
			linegridview.setAdapter(gridadapter);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();

			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	// GridView长按时的响应
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Only long presses on a real entry toggle delete mode; positions past templist are
		// ignored. Returning true consumes the long press.
		if (arg2 < templist.size()) {
			if (activity.isShowDelete == true) {
				activity.isShowDelete = false;
			} else {
				activity.isShowDelete = true;
			}
			gridadapter.setIsShowDelete(activity.isShowDelete);
		}
		return true;
	}

	// 点击主菜单方法
	private void ClickMainModel() {
		// 获取点击项功能的名称
		String functionName = templist.get(clickposition).getCollectionName();
		// 菜单功能
		Intent intent = new Intent(activity, MenuActivity.class);
		// The name tells MenuActivity which main function's menu to show.
		intent.putExtra("functionname", functionName);
		startActivity(intent);
	}

	// 点击收藏菜单方法
	private void ClickCollModel() {
		// The stored URL carries a 32-character suffix that is cut off here, and ToWeb appends the
		// current token instead, so a non-blank URL must have at least 32 characters. Example: a
		// 40-character URL keeps its first 8 characters.
		functionUrl = templist.get(clickposition).getURL();
		// 添加的功能
		functionName = templist.get(clickposition).getCollectionName();
		if (functionUrl != "" && !functionUrl.equals("null")
				&& functionUrl.trim().length() > 0) {
			functionUrl = functionUrl.substring(0, functionUrl.length() - 32);
			// 获取判断常量类在全局表中的值
			if (HelpUtil
					.GetGlobalSharedPreferences(this.activity, "isTokenOverTime")
					.equals("true")) {
				String userAccount = HelpUtil.getSharedPreferences(
						this.activity, "USER_LOGIN",
						"UserAccount");
				String userPwd = HelpUtil.getSharedPreferences(this.activity,
						"USER_LOGIN", "UserPwd");
				Log.e("-收藏菜单重新获取Token-", "-收藏菜单重新获取Token-");
				loginHttp(userAccount, userPwd);
			} else {
				ToWeb();
			}
		} else {// 没有网址，不打开网页，解除点击锁
			activity.isClickMenu = false;
		}
	}

	/** 进入网页 **/
	private void ToWeb() {
		// Final address is the global server base URL, then the trimmed path, then the Token saved
		// in USER_INFO.
		functionUrl = HelpUtil.GetGlobalSharedPreferences(this.activity,
				"url")
				+ functionUrl
				+ HelpUtil.getSharedPreferences(this.activity,
						"USER_INFO", "Token");
		// Any URL containing "PQIA" opens in PQIAContentActivity; all others open in
		// ContentActivity.
		if (functionUrl.contains("PQIA")) {
			Intent intent = new Intent(this.activity,
					PQIAContentActivity.class);
			intent.putExtra("functionUrl", functionUrl);
			this.startActivity(intent);
		} else {
			Intent intent = new Intent(this.activity, ContentActivity.class);
			intent.putExtra("url", "");
			intent.putExtra("functionname", functionName);
			intent.putExtra("functionUrl", functionUrl);
			startActivity(intent);
		}
	}

	/** 登录的http请求 **/
	public void loginHttp(String name, String pwd) {
		// Each early exit and each failure clears isClickMenu so the grid accepts taps again.
		boolean isNetWorkConnected = HttpUtil.isNetworkConnected(activity);
		if (!isNetWorkConnected) {
			HelpUtil.showToast(activity, Constant.NRTWORKERROR);
			activity.isClickMenu = false;
			return;
		} else {
			String url = HelpUtil.GetGlobalSharedPreferences(activity, "url");
			if (url == null || url.trim().length() == 0) {
				HelpUtil.showToast(activity, "ip地址不能为空");
				activity.isClickMenu = false;
				return;
			}
			// The login endpoint is the server base URL plus a fixed path; the parsed
			// LoginResultModel is delivered to handlerLogin.
			url = url + "/mobile/mobileLogin.jhtml";
			LoginInputModel inputModel = new LoginInputModel(name, pwd);
			try {
				HttpGetInfoUtils.startHttpThread(handlerLogin, inputModel,
						LoginResultModel.class, url);
			} catch (Exception e) {
				Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG)
						.show();
				activity.isClickMenu = false;
			}
		}
	}

	/** 登录业务 **/
	HttpHandlerUtil handlerLogin = new HttpHandlerUtil() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			/** 判断token是否过期 **/
			LoginResultModel model = msg.obj == null ? null
					: (LoginResultModel) msg.obj;
			if (model == null) {// 没有结果，不打开网页，解除点击锁
				activity.isClickMenu = false;
			}
			if (model != null) {
				// The status value must be numeric, or parseInt throws NumberFormatException.
				int code = Integer.parseInt(model.getStatusValue());
				switch (code) {
				case Constant.STATECODE_SUCCESS:
					// New user info is saved before ToWeb runs, because ToWeb reads the Token from
					// USER_INFO.
					Log.e("-刷新过token-", "重新进入网页");
					if (HelpUtil.GetGlobalSharedPreferences(activity,
							"isTokenOverTime").equals("true")) {
						HelpUtil.SetGlobalSharedPreferences(activity,
								"isTokenOverTime", "false");
					}
					/******* 保存获取到的用户信息 *******/
					HelpUtil.clearSharedPerfrence(activity,
							"USER_INFO");
					HelpUtil.save_user_info(activity, model.getToken_Id(),
							model.getLogID(), model.getLoginTime(),
							model.getUserName(), model.getUserType());
					ToWeb();
					break;
				default:
					Toast.makeText(activity, "当前网络状态不佳，请稍后重试！",
							Toast.LENGTH_LONG).show();
					activity.isClickMenu = false;
					break;
				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// An empty or missing user name is treated as not logged in.
		userName = HelpUtil.getSharedPreferences(activity,
				"USER_INFO", "UserName");
		// 常态下点击相应
		if (activity.isClickMenu == false) {
			activity.isClickMenu = true;
			if (activity.isShowDelete == false) {
				// On a single page, positions 0 to 3 are main functions, the last entry opens the
				// chooser, and the positions between are collections.
				switch (pageaccount) {
				case 1:
					if (userName == null || userName.trim().length() == 0) {
						//未登录用户
						if (position < 4) {
							String functionName = templist.get(position)
									.getCollectionName();
							String functionUrl = "";
							Intent intent = new Intent(activity,
									LoginFirstActivity.class);
							intent.putExtra("functionName", functionName);
							intent.putExtra("functionUrl", functionUrl);
							startActivity(intent);
							activity.finish();
						} else if (position == 4) {
							Intent intent = new Intent(activity,
									LoginFirstActivity.class);
							startActivity(intent);
							activity.finish();
						} else {
							activity.isClickMenu = false;
						}
					} else {
						//已登录用户
						if (position < 4) {
							clickposition = position;
							ClickMainModel();
						} else if (position > 3
								&& position < templist.size() - 1) {
							clickposition = position;
							ClickCollModel();
						} else if (position == templist.size() - 1) {
							Intent intent = new Intent(activity,
									ChoseCollectionActivity.class);
							intent.putStringArrayListExtra("name", activity.name);
							intent.putStringArrayListExtra("urllsit",
									activity.urllist);
							startActivity(intent);
						} else {
							activity.isClickMenu = false;
						}
					}
					break;
				case 2:
					// With two pages, every position from 4 up on page 0 is a collection, and the
					// last entry of page 1 opens the chooser.
					if (index == 0) {
						if (position < 4) {
							clickposition = position;
							ClickMainModel();
						} else {
							clickposition = position;
							ClickCollModel();
						}
					} else if (index == 1) {
						if (position < templist.size() - 1) {
							clickposition = position;
							ClickCollModel();
						} else if (position == templist.size() - 1) {
							Intent intent = new Intent(activity,
									ChoseCollectionActivity.class);
							intent.putStringArrayListExtra("name", activity.name);
							intent.putStringArrayListExtra("urllsit",
									activity.urllist);
							startActivity(intent);
						} else {
							activity.isClickMenu = false;
						}

					}
					break;
				default:
					// With three or more pages, middle pages hold only collections. Example: with
					// pageaccount 3, page 1 is a middle page and page 2 is the last one.
					if (index == 0) {
						if (position < 4) {
							clickposition = position;
							ClickMainModel();
						} else {
							clickposition = position;
							ClickCollModel();
						}
					} else if (index > 0 && index < pageaccount - 1) {
						clickposition = position;
						ClickCollModel();
					} else if (index == pageaccount - 1) {
						if (position < templist.size() - 1) {
							clickposition = position;
							ClickCollModel();
						} else if (position == templist.size() - 1) {
							Intent intent = new Intent(activity,
									ChoseCollectionActivity.class);
							intent.putStringArrayListExtra("name", activity.name);
							intent.putStringArrayListExtra("urllsit",
									activity.urllist);
							startActivity(intent);
						} else {
							activity.isClickMenu = false;
						}
					}
					break;
				}
			} else if (activity.isShowDelete == true) {
				switch (pageaccount) {
				case 1:
					if (position < 4) {
						activity.isShowDelete = false;
						gridadapter.setIsShowDelete(activity.isShowDelete);
						activity.isClickMenu = false;
					} else if (position > 3
							&& position < templist.size() - 1) {
						delete(position);
					} else if (position == templist.size() - 1) {
						activity.isShowDelete = false;
						gridadapter.setIsShowDelete(activity.isShowDelete);
						activity.isClickMenu = false;
						Intent intent = new Intent(activity,
								ChoseCollectionActivity.class);
						intent.putStringArrayListExtra("name", activity.name);
						intent.putStringArrayListExtra("urllsit",
								activity.urllist);
						startActivity(intent);
					} else if (position > templist.size() - 1) {
						activity.isShowDelete = false;
						gridadapter.setIsShowDelete(activity.isShowDelete);
						activity.isClickMenu = false;
					}
					break;
				case 2:
					if (index == 0) {
						if (position < 4) {
							activity.isShowDelete = false;
							gridadapter.setIsShowDelete(activity.isShowDelete);
							activity.isClickMenu = false;
						} else if (position > 3
								&& position < templist.size()) {
							delete(position);
						}
					} else if (index == 1) {
						if (position < templist.size() - 1) {
							delete(position);
						} else if (position == templist.size() - 1) {
							activity.isShowDelete = false;
							gridadapter.setIsShowDelete(activity.isShowDelete);
							activity.isClickMenu = false;
							Intent intent = new Intent(activity,
									ChoseCollectionActivity.class);
							intent.putStringArrayListExtra("name", activity.name);
							intent.putStringArrayListExtra("urllsit",
									activity.urllist);
							startActivity(intent);
						} else if (position > templist.size() - 1) {
							activity.isShowDelete = false;
							gridadapter.setIsShowDelete(activity.isShowDelete);
							activity.isClickMenu = false;
						}
					}
					break;
				default:
					if (index == 0) {
						if (position < 4) {
							activity.isShowDelete = false;
							gridadapter.setIsShowDelete(activity.isShowDelete);
							activity.isClickMenu = false;
						} else if (position > 3
								&& position < templist.size()) {
							delete(position);
						}
					} else if (index > 0 && index < pageaccount - 1) {
						delete(position);
					} else if (index == pageaccount - 1) {
						if (position < templist.size() - 1) {
							delete(position);
						} else if (position == templist.size() - 1) {
							activity.isShowDelete = false;
							gridadapter.setIsShowDelete(activity.isShowDelete);
							activity.isClickMenu = false;
							Intent intent = new Intent(activity,
									ChoseCollectionActivity.class);
							intent.putStringArrayListExtra("name", activity.name);
							intent.putStringArrayListExtra("urllsit",
									activity.urllist);
							startActivity(intent);
						} else if (position > templist.size() - 1) {
							activity.isShowDelete = false;
							gridadapter.setIsShowDelete(activity.isShowDelete);
							activity.isClickMenu = false;
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * The position is relative to this page and is turned into a list index. Example: page 1,
	 * position 2 removes functionlist element 11 from the database and then from the list.
	 */
	public void delete(int position) {
		// 删除实际的数据，删除数据库表中的对应数据
		DbService.delCollectionByUID(activity,
				functionlist.get(index * 9 + position).getUID());
		functionlist.remove(index * 9 + position);
		Log.e("--------------", functionlist.size() + "");
		// A size that is a multiple of nine means the last page is now empty, so its fragment is
		// removed and the dots are rebuilt with this page highlighted. Example: going from 19
		// entries to 18 drops page 2. A size of 0 also matches.
		if (functionlist.size() % 9 == 0) {

			Log.e("------------", pageaccount + "");
			// 跟新页数索引
			HomeFragment home = (HomeFragment) this.getParentFragment();
			myfragments = home.getfragments();
			myfragments.remove(pageaccount - 1);
			pageaccount = myfragments.size();
			home.mAdapter.notifyDataSetChanged();
			dotlay = home.getdotlayout();
			home.setOvalLayout(dotlay, R.layout.ad_bottom_item,
					R.id.ad_item_v);
			dotlay.getChildAt(index)
					.findViewById(R.id.ad_item_v)
					.setBackgroundResource(R.drawable.dot_focused);
			// The parent's current and previous page indexes are set to this page so its dot
			// tracking matches the highlighted dot.
			home.curIndex = index;
			home.oldIndex = home.curIndex;

		}

		// 更新GridView 数据
		List<Collection> Templist = new ArrayList<Collection>();
		if (index * 9 + 9 > functionlist.size()) {
			Templist = functionlist.subList(index * 9, functionlist.size());
		} else {
			Templist = functionlist.subList(index * 9, index * 9 + 9);
		}
		templist.clear();
		templist.addAll(Templist);

		List<Collection> temp = new ArrayList<Collection>();
		temp.addAll(Templist);
		activity.name.clear();
		activity.urllist.clear();
		// Rebuilds the activity's name and URL lists, which are passed to ChoseCollectionActivity,
		// from every entry except the final one.
		for (int i = 0; i < functionlist.size() - 1; i++) {
			activity.name.add(functionlist.get(i).getCollectionName());
			activity.urllist.add(functionlist.get(i).getURL());
		}
		// The adapter receives its own copy, separate from templist.
		gridadapter.updateGridView(temp, pageaccount);
		linegridview.invalidate();
		activity.isClickMenu = false;

	}

	// 显示删除文字
	public void ShowDelete() {
		// Pushes the activity's current delete-mode flag to the adapter, for when the flag was
		// changed outside this fragment.
		gridadapter.setIsShowDelete(activity.isShowDelete);
	}

	/**
	 * Re-slices this page from functionlist and reads the page count from the parent's fragment
	 * list, without touching the database.
	 */
	public void RefreshPage() {

		List<Collection> Templist = new ArrayList<Collection>();
		if (index * 9 + 9 > functionlist.size()) {
			Templist = functionlist.subList(index * 9, functionlist.size());
		} else {
			Templist = functionlist.subList(index * 9, index * 9 + 9);
		}
		templist.clear();
		templist.addAll(Templist);

		List<Collection> text = new ArrayList<Collection>();
		text.addAll(Templist);

		// 跟新页数索引
		HomeFragment home = (HomeFragment) this.getParentFragment();
		myfragments = home.getfragments();
		pageaccount = myfragments.size();
		Log.e("$$$$$$$$$$$$", pageaccount + "");
		gridadapter.updateGridView(text, pageaccount);

	}

	public int pageIndex() {
		return index;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The done button releases the click lock and closes the menu dialog.
		case R.id.bt_done:
			activity.isClickMenu = false;
			menulistDialog.dismiss();
			menulistDialog.cancel();
			break;
		}

	}
}
