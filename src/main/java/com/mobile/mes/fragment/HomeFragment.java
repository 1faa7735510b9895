/*
 * Builds the home screen: a title bar drawn on the host MainActivity, a paged grid of favourite
 * collections, an auto-scrolling image banner and a list of dashboard ("kanban") entries. onResume
 * refills the favourites with four fixed categories and, for a logged-in user, rows that a worker
 * thread reads from DbService; handler then copies names and URLs into the activity, appends the
 * add tile, pages the grid and requests the kanban list. The kanban response fills the list, logs
 * in again when the token has expired, and starts a thread that downloads banner images, which
 * mUpdateHandler caches and shows. Login results either open the tapped kanban in ContentActivity
 * or fetch the kanban list again, chosen by isKanBan.
 */
package com.mobile.mes.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.mobile.imap.R;
import com.mobile.mes.activity.ContentActivity;
import com.mobile.mes.activity.LoginFirstActivity;
import com.mobile.mes.activity.MainActivity;
import com.mobile.mes.dao.Collection;
import com.mobile.mes.model.KanBanModelOne;
import com.mobile.mes.model.KanBanResultModel;
import com.mobile.mes.model.LoginInputModel;
import com.mobile.mes.model.LoginResultModel;
import com.mobile.mes.sqllite.DbService;
import com.mobile.mes.util.Constant;
import com.mobile.mes.util.GetKanBanInfoUtil;
import com.mobile.mes.util.HelpUtil;
import com.mobile.mes.util.HttpGetInfoUtils;
import com.mobile.mes.util.HttpHandlerUtil;
import com.mobile.mes.util.HttpHandlerUtilTwo;
import com.mobile.mes.util.HttpUtil;
import com.mobile.mes.view.HomeViewPager;
import com.mobile.mes.view.KBListAdapter;
import com.mobile.mes.view.MenuListDialog;
import com.mobile.mes.view.MyFragmentAdapter;
import com.mobile.mes.view.MyImgScroll;
import com.mobile.mes.view.MyListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener,AdapterView.OnItemClickListener{

	private static final String TAG = "HomeFragment";
	private View view;
	private MenuListDialog menulistDialog;
	private HomeViewPager viewpager;
	private ListView menulist;
	private List<Fragment> fragments;
	protected MyFragmentAdapter mAdapter;
	private LinearLayout dotLayout,ovalLayout,ll_viewpager;
	private MyImgScroll myPager;
	private MyListView mylistview;
	private KBListAdapter kbadapter;
	private String Kanbanurl;


	/**
	 * isVisibleToUse and isPrepared together gate the title refresh in setUserVisibleHint;
	 * isPrepared turns true only in onResume, once activity and the views exist.
	 */
	private boolean isVisibleToUse = false; // Fragment可见性
	private boolean isPrepared = false; // View初始化State
	private List<View> listViews = new ArrayList<View>();
	private List<String> imgdatas = new ArrayList<String>();

	private MainActivity activity;
	private String userAccount, userName, userPwd;
	private String Tag = "nofinish";
	/**
	 * Favourites shown in the grid; onResume clears and refills it, loadData appends database rows
	 * from a worker thread, and dataAdd puts the add tile last.
	 */
	private ArrayList<Collection> data = new ArrayList<Collection>();
	/**
	 * Rows parsed from the kanban response; onItemClick indexes it by list position, so it must
	 * hold the same rows the list adapter shows.
	 */
	private List<KanBanModelOne> kanbanItems;
	
	private int total = 0;
	/**
	 * oldIndex and curIndex track which page dot is focused; JudgePages resets both to 0 whenever
	 * the grid is rebuilt.
	 */
	int num = 0, oldIndex = 0, curIndex = 0;
	private int totalcount;
	/**
	 * Number of grid pages, computed by JudgePages at nine favourites per page.
	 */
	private int pagecount;
	private String dataToken;
	/**
	 * Set by InitViewPager when exactly two server images exist, then passed to myPager.start.
	 */
	private boolean imglististwo=false;
	private boolean ISPULL = false;
	
	/**
	 * Set in onItemClick when no token is stored, so that a successful login opens the tapped
	 * kanban instead of fetching the list again.
	 */
	private boolean isKanBan = false;
	/**
	 * Turns true once a banner download returns a non-empty body; the kanban handler starts the
	 * download thread only while it is false.
	 */
	private boolean isLoadImg = false;
	/**
	 * Screen density, read in onCreateView and passed to every KBListAdapter.
	 */
	private float density;
	
	/**
	 * Runs on the thread that created the fragment; message 1 is posted by loadData after the
	 * database rows have been added to data.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Both activity lists are cleared first so that a repeated onResume does not leave
				// duplicate entries.
				activity.name.clear();
				activity.urllist.clear();
				for (int i = 0; i < data.size(); i++) {
					activity.name.add(data.get(i).getCollectionName());
					// Non-empty URLs lose their last 32 characters, so a 50-character URL keeps
					// its first 18; such URLs must be at least 32 characters long. Null URLs are
					// skipped, so urllist can be shorter than name, while empty strings are added
					// unchanged.
					String str = data.get(i).getURL();
					if (str != null){
						if (!str.isEmpty()) {
							str = str.substring(0, str.length() - 32);
						} 
						activity.urllist.add(str);
					}
				}
				// The add tile is appended after the database rows so it is the last cell when
				// JudgePages splits data into pages; the kanban list is requested only after the
				// favourites are ready.
				dataAdd();
				JudgePages();
				getKanBanData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The host must be a MainActivity, since the title views and URL lists are read from its
		// fields.
		activity = (MainActivity) getActivity();
		view = inflater.inflate(R.layout.fragment_home, null);
		Log.i("info", "portrait");
        dataToken = HelpUtil.getSharedPreferences(activity, "USER_INFO","Token");
        DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// density is read before initView because the kanban adapters built later need it.
		density = dm.density;
		initView();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		isVisibleToUse = isVisibleToUser;
		Log.e("---homefragment 126----", isVisibleToUse+"");
		// Refreshes the title only after onResume has run and while the fragment is visible, so
		// activity is never used before it is set.
		if (isPrepared && isVisibleToUse) {
			userAccount = HelpUtil.getSharedPreferences(activity, "USER_LOGIN","UserAccount");
			userName = HelpUtil.getSharedPreferences(activity, "USER_INFO","UserName");
			initTitle();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isPrepared = true;
		userAccount = HelpUtil.getSharedPreferences(activity, "USER_LOGIN","UserAccount");
		userName = HelpUtil.getSharedPreferences(activity, "USER_INFO","UserName");
		initTitle();
		// Clearing before initdata keeps the four fixed categories from piling up across resumes.
		data.clear();
		initdata();
		// A logged-in user gets the grid built later by handler once the database rows arrive;
		// otherwise the grid is built at once from the fixed categories plus the add tile.
		if (!"".equals(userName)) {
			loadData();
		} else {
			dataAdd();
			JudgePages();
		}
		// Starts the banner with a 10000 ms interval over listViews, which InitViewPager built
		// from the cached images.
		myPager.start(activity, listViews, 10000, ovalLayout,R.layout.ad_bottom_item, R.id.ad_item_v,R.drawable.dot_focused,R.drawable.dot_normal, this.imglististwo);
	}

	@Override
	public void onStop() {
		super.onStop();
		// The banner timer is stopped here and in onPause so it does not keep running while the
		// fragment is off screen.
		myPager.stopTimer();
	}

	private void initView() {
		activity = (MainActivity) getActivity();
		myPager = (MyImgScroll) view.findViewById(R.id.myvp);
		ovalLayout = (LinearLayout) view.findViewById(R.id.ll_vb);
		ll_viewpager = (LinearLayout)view.findViewById(R.id.ll_viewpager);
		LayoutInflater inflater = LayoutInflater.from(activity);
		// The homeviewpager layout is inflated into the container before the lookups below, since
		// viewpager and dot live inside it.
		ll_viewpager.removeAllViews();
		ll_viewpager.addView(inflater.inflate(R.layout.homeviewpager, null));
		viewpager =(HomeViewPager)view.findViewById(R.id.viewpager);
		dotLayout = (LinearLayout) view.findViewById(R.id.dot);
		viewpager.setOnPageChangeListener(this);
		// The banner is first built from cached images, before any network fetch.
		InitViewPager();
		
		// fragments must exist before JudgePages or setOvalLayout run, because both read it.
		fragments = new ArrayList<Fragment>();
		
		userName = HelpUtil.getSharedPreferences(activity, "USER_INFO","UserName");
		dataToken = HelpUtil.getSharedPreferences(activity, "USER_INFO","Token");
		mylistview = (MyListView) view.findViewById(R.id.lv_kb);
		mylistview.setOnItemClickListener(this);
		
	}
	

	/**
	 * Adds the four fixed categories, each with its icon, ahead of any database rows.
	 */
	public void initdata() {
		Collection function = new Collection();
		function.setCollectionName("生产");
		function.setFunctionIcon(R.drawable.sc_blue);
		data.add(function);

		function = new Collection();
		function.setCollectionName("物流");
		function.setFunctionIcon(R.drawable.wl_blue);
		data.add(function);

		function = new Collection();
		function.setCollectionName("质量");
		function.setFunctionIcon(R.drawable.zl_blue);
		data.add(function);

		function = new Collection();
		function.setCollectionName("运营");
		function.setFunctionIcon(R.drawable.yy_blue);
		data.add(function);
	}
	
	public void loadData() {
		// Database reads run off the main thread; the results reach the UI only through the
		// message sent to handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				Log.e("------userName------", userName);
				if (userName != null && userName.trim().length() != 0) {
					// 从数据库获取收藏夹数据
					if (!"".equals(userAccount)) {
						data.addAll(DbService.getCollectionList(activity,userAccount));
						// total is stored only for logging; paging counts data.size() instead.
						total = DbService.getCollectionCount(activity,userAccount).intValue();
						Log.e("+++++++++++++++", total + "");
						msg.what = 1;
						handler.sendMessage(msg);
					}
				} else {
					Log.e("======", "当前未登陆");
				}
			}
		}).start();
	}
	
	private void getKanBanData(){
		String url = HelpUtil.GetGlobalSharedPreferences(activity, "url");
		// The stored token is appended as the _TK query parameter on the base URL saved in global
		// preferences.
		url = url+"/mobile/speedyKanBan/getMainInfo.jhtml"+"?_TK="+HelpUtil.getSharedPreferences(activity, "USER_INFO", "Token");
		try{
			// The parsed KanBanResultModel is delivered to handlerKanban.
			HttpGetInfoUtils.startHttpThreadTwo(handlerKanban,KanBanResultModel.class, url);
		}catch(Exception e){
			Log.e("--看板数据异常--", e.getMessage());
		}
		
	}
	// handler接受http请求返回值，token失效进行重新获取
	HttpHandlerUtilTwo handlerKanban = new HttpHandlerUtilTwo() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A new banner thread is created for each response but started only while no banner
			// download has succeeded.
			Thread bannerThread = new Thread(mUpdateRunnable);
			KanBanResultModel kanBanResultModel = msg.obj == null ? null : (KanBanResultModel) msg.obj;
			if (kanBanResultModel != null) {
				// The status value must be a numeric string; Integer.parseInt throws
				// NumberFormatException otherwise.
				switch (Integer.parseInt(kanBanResultModel.getStatusValue())) {
				case Constant.STATECODE_SUCCESS:
					String str =kanBanResultModel.getSpeedyKanBanInfo();
					if(str != null){
						JSONArray jsonarray;
						try {
							// The kanban info is a JSON array string; a fresh adapter sized to the
							// screen width replaces the old one, and a parse error leaves the
							// previous list in place.
							jsonarray = new JSONArray(str);
							kanbanItems = null;
							kanbanItems =GetKanBanInfoUtil.getKanBanName(jsonarray);
							WindowManager wm = activity.getWindowManager();
							int width = wm.getDefaultDisplay().getWidth();
							kbadapter = new KBListAdapter(activity, kanbanItems, width, density);
							mylistview.setAdapter(kbadapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if(!isLoadImg){
						bannerThread.start();
					}
					break;
				// On an expired token the stored credentials are sent again; with isKanBan false,
				// handlerLogin then calls getKanBanData again, and the banner is not started on
				// this path.
				case Constant.STATECODE_TOKENOVER:
					String userAcount = HelpUtil.getSharedPreferences(activity, "USER_LOGIN", "UserAccount");
					String userPwd = HelpUtil.getSharedPreferences(activity, "USER_LOGIN", "UserPwd");
					loginHttp(userAcount, userPwd);
					break;
				
				case Constant.STATECODE_FAIL:
					if(!isLoadImg){
						bannerThread.start();
					}
					break;
					
				default:
					// On a pull refresh with any other status, the list is emptied and the
					// existing adapter is told about it.
					if(ISPULL){
						kanbanItems.clear();
						Log.e("---------", kanbanItems.size()+"");
						if(kbadapter==null){
							WindowManager wm = activity.getWindowManager();
							int width = wm.getDefaultDisplay().getWidth();
							kbadapter = new KBListAdapter(activity, kanbanItems, width, density);
						}else{
							kbadapter.updateKBList(kanbanItems);
						}
					}
					if(!isLoadImg){
						bannerThread.start();
					}
					break;
				}
			}
		}
	};
	/**
	 * Checks connectivity and the stored base URL, toasting on either failure, then posts the
	 * credentials on a worker thread with the result going to handlerLogin.
	 */
	public void loginHttp(String userAcount, String userPwd) {
		if (!HttpUtil.isNetworkConnected(activity)) {
			HelpUtil.showToast(activity.getApplicationContext(),Constant.NRTWORKERROR);
		} else {
			String url = HelpUtil.GetGlobalSharedPreferences(activity, "url");
			if (url == null || url.trim().length() == 0) {
				HelpUtil.showToast(activity, "ip地址不能为空");
			} else {
				url = url+"/mobile/mobileLogin.jhtml";
				LoginInputModel model = new LoginInputModel(userAcount, userPwd);
				try {
					HttpGetInfoUtils.startHttpThread(handlerLogin, model,LoginResultModel.class, url);

				} catch (Exception e) {

					Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	// handler接受登录请求返回值，登录成功后重新获取数据
		HttpHandlerUtil handlerLogin = new HttpHandlerUtil() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				LoginResultModel loginResultModel = msg.obj == null ? null: (LoginResultModel) msg.obj;
				if (loginResultModel != null) {
					switch (Integer.parseInt(loginResultModel.getStatusValue())) {
					case Constant.STATECODE_SUCCESS:
						//如果是跳转看板
						if(isKanBan){
							isKanBan = false;
							if (HelpUtil.GetGlobalSharedPreferences(activity,"isTokenOverTime").equals("true")) {
								HelpUtil.SetGlobalSharedPreferences(activity,"isTokenOverTime", "false");
							}
							// The old session keys are cleared before the new token, log id, login
							// time, name and type are saved, so no stale values remain.
							HelpUtil.clearSharedPerfrence(activity, "USER_INFO");
							HelpUtil.save_user_info(activity,loginResultModel.getToken_Id(), loginResultModel.getLogID(),
									loginResultModel.getLoginTime(),
									loginResultModel.getUserName(),
									loginResultModel.getUserType());
							Kanbanurl = HelpUtil.GetGlobalSharedPreferences(activity, "url")+Kanbanurl+"?_TK="+HelpUtil.getSharedPreferences(activity, "USER_INFO", "Token");
							Intent intent = new Intent(activity,ContentActivity.class);
							intent.putExtra("kanbanurl", Kanbanurl);
							startActivity(intent);
						}else {
							Log.e("-刷新过token-", "重新获取菜单");
							HelpUtil.clearSharedPerfrence(activity, "USER_INFO");
							HelpUtil.save_user_info(activity,loginResultModel.getToken_Id(), loginResultModel.getLogID(),
									loginResultModel.getLoginTime(),
									loginResultModel.getUserName(),
									loginResultModel.getUserType());
							getKanBanData();
						}
						break;
					// Any non-success status wipes the session and sends the user to the login
					// screen.
					default:
						HelpUtil.clearSharedPerfrence(activity, "USER_INFO");
						Intent intent = new Intent(activity,LoginFirstActivity.class);
						startActivity(intent);
						break;
					}
				}
			
		}};

		// 获取图片
		private Runnable mUpdateRunnable = new Runnable() {
			@Override
			public void run() {
				// Runs on bannerThread so the HTTP call stays off the main thread; the body is
				// handed to mUpdateHandler in a Bundle under "img".
				String imgstr = null;
				String version = HelpUtil.getSharedPreferences(activity, "IMG_DATAS", "imgver");
				// With no cached image version, "1" is sent, so a first run requests version=1.
				if (version.length() == 0) {
					version = "1";
				}
				// The request carries the token and the cached version as query parameters.
				String url = HelpUtil.GetGlobalSharedPreferences(activity, "url");
				String getImgdata = url+ "/systemManagement/Picture/getImgForApp.jhtml"+ "?_TK=" + HelpUtil.getSharedPreferences(activity, "USER_INFO", "Token")+ "&version=" + version;
				try {
					imgstr = getContentFromURL(getImgdata);
					Log.e("------图片--------", imgstr);
					// 网络错误时返回空串，下次再取
					isLoadImg = imgstr.length() > 0;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				}
				Message message = new Message();
				message.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("img", imgstr);// 保存图片数据到bundle
				message.setData(bundle);
				mUpdateHandler.sendMessage(message);
			}
		};

		@SuppressLint("HandlerLeak")
		private Handler mUpdateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					String imgstr;
					try {
						imgstr = msg.getData().getString("img");
						// The reply is JSON; message "true" means new images sit in detail under
						// keys "1", "2", "3" and "version", and any other message leaves the
						// cached images and banner unchanged.
						JSONObject json = new JSONObject(imgstr);
						String message = json.getString("message");
						if (message.equals("true")) {
							JSONObject jsonobject = json.getJSONObject("detail");
							String imgdataOne = jsonobject.getString("1");
							String imgdataTwo = jsonobject.getString("2");
							String imgdataThree = jsonobject.getString("3");
							String imgversion = jsonobject.getString("version");
							// Old images are cleared before the new three and their version are
							// saved, so InitViewPager reads only the new set.
							HelpUtil.clearSharedPerfrence(activity, "IMG_DATAS");
							saveimg(imgdataOne, imgdataTwo, imgdataThree,imgversion);
							// The timer is stopped, the views rebuilt from the new cache and the
							// banner restarted, so the new images show without a resume.
							myPager.stopTimer();
							InitViewPager();
							myPager.start(activity, listViews, 10000, ovalLayout,
									R.layout.ad_bottom_item, R.id.ad_item_v,
									R.drawable.dot_focused,
									R.drawable.dot_normal,imglististwo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * 判断菜单页数
		 */
		private void JudgePages() {
			// Page count is the ceiling of favourites over nine: 9 gives 1 page, 18 gives 2, and 4
			// fixed plus 6 stored plus the add tile make 11, giving 2.
			oldIndex = 0;
			curIndex = 0;
			// 获取收藏夹总数
			totalcount = data.size();
			Log.e("&&&&&&&&&&&&&&&&&&",totalcount+"");
			if (totalcount <= 9) {
				pagecount = 1;
			} else if (totalcount > 9 && totalcount % 9 == 0) {
				pagecount = totalcount / 9;
			} else if (totalcount > 9 && totalcount % 9 != 0) {
				pagecount = (totalcount / 9) + 1;
			}
			// Pages are rebuilt from scratch each time, since data may have grown or shrunk.
			if (!fragments.isEmpty()) {
				fragments.clear();
			}
			MyGridFragment gf;
			for (int i = 0; i < pagecount; i++) {
				// Each page receives its index, the whole data list and the page count.
				gf = MyGridFragment.gridfragment(i, data, pagecount);
				fragments.add(gf);
			}
			// The child fragment manager is used because the grid pages are nested inside this
			// fragment.
			mAdapter = new MyFragmentAdapter(getChildFragmentManager(),fragments,pagecount);
			viewpager.setAdapter(mAdapter);
			viewpager.setCurrentItem(0);
			// One dot per page is inflated, and the first is marked focused to match
			// setCurrentItem(0).
			setOvalLayout(dotLayout, R.layout.ad_bottom_item, R.id.ad_item_v);
			if (dotLayout.getChildAt(0) != null) {
				dotLayout.getChildAt(0).findViewById(R.id.ad_item_v).setBackgroundResource(R.drawable.dot_focused);
			}
		}

		public List<Fragment> getfragments() {
			return fragments;
		}

		public LinearLayout getdotlayout() {
			return dotLayout;
		}

		/**
		 * Inflates one dot view per entry in fragments, not per a passed count; a null layout is
		 * ignored.
		 */
		public void setOvalLayout(LinearLayout dotLayout, int dotLayoutId,
				int dotLayoutItemId) {
			if (dotLayout != null) {
				dotLayout.removeAllViews();
				LayoutInflater inflater = LayoutInflater.from(activity);
				for (int i = 0; i < fragments.size(); i++) {
					dotLayout.addView(inflater.inflate(dotLayoutId, null));
				}
			}
		}

		/**
		 * 添加收藏夹图标
		 */
		private void dataAdd() {
			// The add tile has the add icon and a single-space name.
			Collection function = new Collection();
			function.setFunctionIcon(R.drawable.add);
			function.setCollectionName(" ");
			data.add(function);
		}

		
		/**
		 * Sends a POST with a 10000 ms connect timeout and returns the body; on IOException it
		 * returns an empty string, and the client's connection manager is shut down in every case
		 * that created it.
		 */
		private String getContentFromURL(String urlString)
				throws ClientProtocolException {
			String content = "";
			DefaultHttpClient client = null;

			try {
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
				client = new DefaultHttpClient(httpParameters);
				HttpPost request = new HttpPost(urlString);
				HttpResponse response = client.execute(request);
				content = EntityUtils.toString(response.getEntity());
				Log.e("--------hahahahahha----------", content);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
			return content;
		}

		// 赋予ViewPager用图片资源
		private void InitViewPager() {
			// Reads three cached Base64 images and counts only those longer than five characters.
			// With none, the three bundled drawables are shown; with two, the list is doubled and
			// imglististwo is set; with one or three, they are shown as they are.
			listViews.clear();
			imgdatas.clear();
			String imgone = HelpUtil.getSharedPreferences(activity,"IMG_DATAS", "imgone");
			String imgtwo = HelpUtil.getSharedPreferences(activity,"IMG_DATAS", "imgtwo");
			String imgthree = HelpUtil.getSharedPreferences(activity,"IMG_DATAS", "imgthree");
			if (imgone.length() > 5) {
				imgdatas.add(imgone);
			}
			if (imgtwo.length() > 5) {
				imgdatas.add(imgtwo);
			}

			if (imgthree.length() > 5) {
				imgdatas.add(imgthree);
			}
			if (imgdatas.size() == 0 || imgdatas.size() == 2) {
				if(imgdatas.size()==2){
					imglististwo = true;
					// Two images become four in order, so [a, b] becomes [a, b, a, b].
					imgdatas.add(imgdatas.get(0));
					imgdatas.add(imgdatas.get(1));
					for (int i = 0; i < imgdatas.size(); i++) {
						ImageView imageView = new ImageView(activity);
						Bitmap bitmap = stringtoBitmap(imgdatas.get(i));
						imageView.setImageBitmap(bitmap);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP); // 保持固定大小，裁剪，填充整个容器
						listViews.add(imageView);
						}
				}else{
					imglististwo = false;
					int[] imageResId = new int[] { R.drawable.kv1, R.drawable.kv2,R.drawable.kv3 };
					for (int i = 0; i < imageResId.length; i++) {
						ImageView imageView = new ImageView(activity);
						imageView.setImageResource(imageResId[i]);// 设置控件图片
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP); // 保持固定大小，裁剪，填充整个容器
						listViews.add(imageView);
					}
				}
				
			} else {
				imglististwo = false;
				for (int i = 0; i < imgdatas.size(); i++) {
					ImageView imageView = new ImageView(activity);
					Bitmap bitmap = stringtoBitmap(imgdatas.get(i));
					imageView.setImageBitmap(bitmap);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP); // 保持固定大小，裁剪，填充整个容器
					listViews.add(imageView);
				}
			}
		}
		
		/**
		 * 字符串转位图
		 * 
		 * @param string
		 *            要转换的字符串
		 * @return 位图
		 */
		public Bitmap stringtoBitmap(String string) {
			// 将字符串转换成Bitmap类型
			Bitmap bitmap = null;
			// Decodes the Base64 string and then the image bytes; any exception is printed and
			// null is returned.
			try {
				byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
				// 生成位图
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
						bitmapArray.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

	/**
	 * 初始化标题栏
	 * */
	private void initTitle() {
		// Hides the page title and back button and shows the user area, with the lowercased
		// account as its text.
		activity.tv_title.setVisibility(View.GONE);
		activity.tv_user.setVisibility(View.VISIBLE);
		activity.imgv_user.setVisibility(View.VISIBLE);
		activity.imgv_log.setVisibility(View.VISIBLE);
		activity.btn_leftback.setVisibility(View.GONE);
		activity.rl_login.setVisibility(View.GONE);
		userName = HelpUtil.getSharedPreferences(activity, "USER_INFO","UserName");
		Log.e("-userName=-", userName);
		userAccount = HelpUtil.getSharedPreferences(activity, "USER_LOGIN","UserAccount");
		userPwd = HelpUtil.getSharedPreferences(activity, "USER_LOGIN","UserPwd");
		String username = userAccount.toLowerCase();
		activity.tv_user.setText(username);

		// 未登录时显示登入
		if (userName == null || userName.trim().length() == 0) {
			activity.btn_login.setVisibility(View.VISIBLE);
			activity.btn_login.setOnClickListener(this);
			activity.rl_set.setVisibility(View.GONE);
			activity.rl_login.setVisibility(View.VISIBLE);
			activity.rl_login.setOnClickListener(this);
		} else {
			activity.rl_login.setVisibility(View.GONE);
			activity.rl_set.setVisibility(View.VISIBLE);
			activity.rl_set.setOnClickListener(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		myPager.stopTimer();
	}
	@Override
	public void onClick(View arg0) {

		// Both login targets open LoginFirstActivity and finish the host activity; the settings
		// row asks the activity to switch to its settings fragment.
		switch (arg0.getId()) {
		case R.id.bt_done:
			activity.isClickMenu = false;
			menulistDialog.dismiss();
			menulistDialog.cancel();
			break;
		case R.id.rl_login:
			// 自动跳入登录类
			Intent intent = new Intent(activity, LoginFirstActivity.class);
			startActivity(intent);
			activity.finish();
			break;
		case R.id.btn_login:
			Intent intent1 = new Intent(activity, LoginFirstActivity.class);
			startActivity(intent1);
			activity.finish();
			break;
		case R.id.rl_set:
			activity.goSetFragment();
			break;
		default:
			break;
		}
	}
	


	private void saveimg(String imgone, String imgtwo, String imgthree,
			String version) {
		// Stores the three images and their version through HelpUtil so InitViewPager can read
		// them back.
		HelpUtil.save_img_data(activity, imgone, imgtwo, imgthree, version);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		Fragment fragment = fragments.get(viewpager.getCurrentItem());
		((MyGridFragment) fragment).RefreshPage();
		((MyGridFragment) fragment).ShowDelete();// 处理删除按钮的显示与隐藏
		// 页面状态发生变化
		curIndex = arg0;
		// 取消上一个小圆点被选中的状态
		dotLayout.getChildAt(oldIndex).findViewById(R.id.ad_item_v).setBackgroundResource(R.drawable.dot_normal);
		// 设置新的小圆点被选中的状态
		dotLayout.getChildAt(curIndex).findViewById(R.id.ad_item_v).setBackgroundResource(R.drawable.dot_focused);
		oldIndex = curIndex;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
		// position indexes kanbanItems directly. With a stored token the full URL is built and
		// opened at once; otherwise isKanBan is set and a login runs first, and handlerLogin opens
		// the page.
		Kanbanurl =  kanbanItems.get(postion).getUrl();
		Log.e("--------", Kanbanurl);
		if( HelpUtil.getSharedPreferences(activity, "USER_INFO","Token")!=null&&HelpUtil.getSharedPreferences(activity, "USER_INFO","Token").trim().length()!=0){
			Kanbanurl = HelpUtil.GetGlobalSharedPreferences(activity, "url")+Kanbanurl+"?_TK="+HelpUtil.getSharedPreferences(activity, "USER_INFO", "Token");
			Intent intent = new Intent(activity,ContentActivity.class);
			intent.putExtra("kanbanurl", Kanbanurl);
			startActivity(intent);
		}else{
			isKanBan = true;
			String userAcount = HelpUtil.getSharedPreferences(activity, "USER_LOGIN", "UserAccount");
			String userPwd = HelpUtil.getSharedPreferences(activity, "USER_LOGIN", "UserPwd");
			loginHttp(userAcount, userPwd);
		}
	}
}
