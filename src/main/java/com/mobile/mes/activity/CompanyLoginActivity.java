/*
 * Lets the user pick or type a server address and stores it, with a location label, in global
 * preferences behind a password prompt. init fills the input and label from the stored "url" and
 * "IPname", writing default values first when nothing is stored. initData loads paired address and
 * name arrays from resources. The arrow opens a popup list of those addresses, and picking a row
 * fills both the input and the label. The commit button opens a password dialog, and a correct
 * password saves the values and closes the screen.
 */
package com.mobile.mes.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.imap.R;
import com.mobile.mes.util.HelpUtil;
import com.mobile.mes.view.CustomInputDialog;
import com.mobile.mes.view.SelectListAdapter;

import java.util.ArrayList;

/**
 * 输入公司
 *
 */
public class CompanyLoginActivity extends Activity implements View.OnClickListener,SelectListAdapter.OnItemClickListener, PopupWindow.OnDismissListener{
	public Button loginbtn;
	private ImageButton mArrow;
	private EditText mInput;
	private PopupWindow mSelectWindow;
	private RelativeLayout mInputLayout;
	private ArrayList<String> mAddresses;
	private ArrayList<String> mAddressNames;
	private LayoutInflater mInflater;
	private String serverUrl = "";
	private TextView tv_IPlocation;
	/**
	 * Set only when a popup row is picked; the dialog's confirm step stores whatever this holds at
	 * that moment.
	 */
	private String IPName;
	private CustomInputDialog customInputDialog;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companylogin);
		init();
		initData();
	}
	
	
	public void init() {
		loginbtn = (Button) findViewById(R.id.commit_btn);
		loginbtn.setOnClickListener(this);
		mInputLayout = (RelativeLayout) findViewById(R.id.company_ly);
		mArrow = (ImageButton) findViewById(R.id.input_arrow);
		mInput = (EditText) findViewById(R.id.input_et);
		tv_IPlocation = (TextView) findViewById(R.id.tv_IPLocation);
		
		String Ipname = HelpUtil.GetGlobalSharedPreferences(CompanyLoginActivity.this, "IPname");
		if (Ipname != "") {
			tv_IPlocation.setText(Ipname);
		}else {
			tv_IPlocation.setText("惠山PRL");
			HelpUtil.SetGlobalSharedPreferences(CompanyLoginActivity.this, "IPname", "惠山PRL");
		}
		
		String url = HelpUtil.GetGlobalSharedPreferences(CompanyLoginActivity.this, "url");
		if (url != "") {
			mInput.setText(url);
		}else {
			mInput.setText("https://api.example/AndWebServer");
			HelpUtil.SetGlobalSharedPreferences(CompanyLoginActivity.this, "url", mInput.getText().toString());
		}
//		直接选中IP地址
		mInput.selectAll();

	}
	
	private void initData(){
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		Resources res = getResources();
		
		mAddresses = new ArrayList<String>();
		String[] IPLocation = res.getStringArray(R.array.IPLocations);
		// mAddresses and mAddressNames are paired by index; the two string arrays must have equal length
		// or onItemClicked can read past the end of mAddressNames.
		for (int i = 0, len = IPLocation.length; i < len; i++) {
			mAddresses.add(IPLocation[i]);
		}
		
		mAddressNames = new ArrayList<String>();
		String[] IPName = res.getStringArray(R.array.IPNames);
		for(int i = 0,len = IPName.length;i < len; i++){
			mAddressNames.add(IPName[i]);
		}
	}
	
	public void onDownArrowClicked(View view){
		// With no addresses loaded, the popup is not shown and the arrow keeps its down state.
		if (mAddresses.size() == 0) {
			return;
		}
		mArrow.setBackgroundResource(R.drawable.arrow_up);
		showAddressChoiceWindow();
	}
	
	/** 显示下拉地址列表*/
	private void showAddressChoiceWindow(){
		View view = mInflater.inflate(R.layout.input_selectlist, null);
		RelativeLayout contentview = (RelativeLayout)view.findViewById(R.id.input_select_listlayout);
		ListView addressList = (ListView)view.findViewById(R.id.input_select_list);
		addressList.setDividerHeight(0);
		SelectListAdapter adapter = new SelectListAdapter(this, mAddresses,mAddressNames);
		adapter.setOnItemClickListener(this);
		addressList.setAdapter(adapter);
		
		// The popup takes the input row's measured width so it lines up under it. The final true
		// makes it focusable.
		mSelectWindow = new PopupWindow(contentview,mInputLayout.getMeasuredWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT,true);
		mSelectWindow.setBackgroundDrawable(getResources().
				getDrawable(R.drawable.bg_input_bottom_normal));
		
		// Outside touches dismiss the popup, and the dismiss triggers onDismiss, which restores
		// the down arrow.
		mSelectWindow.setOutsideTouchable(true);
		mSelectWindow.setFocusable(true);
		mSelectWindow.setOnDismissListener(this);
		mSelectWindow.showAsDropDown(mInputLayout,0,0);
		mArrow.setBackgroundResource(R.drawable.arrow_up);
	}
	
	@Override
	public void onItemClicked(int position) {
		// Dismissing first fires onDismiss, so the arrow turns back down before the fields change.
		mSelectWindow.dismiss();
		// The same position indexes both lists. For example, row 2 puts the third address in the
		// input and the third name in the label.
		mInput.setText(mAddresses.get(position));
		IPName = mAddressNames.get(position);		
		tv_IPlocation.setText(IPName);	
	}

	@Override
	public void onDismiss() {
		mArrow.setBackgroundResource(R.drawable.arrow_down);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.commit_btn:
				// The address is captured here, so the confirm step saves this value rather than
				// reading the input again.
				serverUrl = mInput.getText().toString();
				
				// getText().toString() does not return null, so in practice only an empty input
				// reaches the toast.
				if (serverUrl == null || serverUrl.equals("")) {
					HelpUtil.showToast(getApplicationContext(), "请输入地址");
				}else {
					openDialog();
				}			
				break;
		}
	}
	
	/**
	 * 显示输入的dialog
	 */
	public void openDialog() {
		// The dialog is created once and reused. The setText call after each show resets its
		// title, labels and buttons.
		if (customInputDialog == null) {
			customInputDialog = CustomInputDialog.createDialog(this);
		}
		customInputDialog.show();
		customInputDialog.setText("请输入密码", "密码", "", "", "", "确定", "取消", "changip");
		customInputDialog.setInputcontentHidden();
		// 取消按钮
		Button cancel_btn = (Button) customInputDialog.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (customInputDialog != null) {
					customInputDialog.dismiss();
				}
			}
		});
		// 确定按钮
		Button make_btn = (Button) customInputDialog.findViewById(R.id.makesure_btn);
		make_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nameStr = customInputDialog.getNameText();//获取密码
				// Blank or whitespace-only input only gets the prompt toast. Any other input is
				// compared exactly, without trimming, so surrounding spaces count as a mismatch.
				if (nameStr != null && nameStr.trim().length() != 0) {
					if (!nameStr.equals("PASSWORD_PLACEHOLDER")) {
						// On a mismatch the dialog stays open, so the user can try again.
						Toast.makeText(CompanyLoginActivity.this, "密码输入错误！", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(CompanyLoginActivity.this, "修改成功！", Toast.LENGTH_LONG).show();//修改成功，把值放到url里面
						if (customInputDialog != null) {
							customInputDialog.dismiss();
						}
						// Both preferences are written only after a match, and then the screen
						// closes.
						HelpUtil.SetGlobalSharedPreferences(CompanyLoginActivity.this, "url", serverUrl);
						HelpUtil.SetGlobalSharedPreferences(CompanyLoginActivity.this, "IPname", IPName);
						CompanyLoginActivity.this.finish();
					}
				} else {
					Toast.makeText(CompanyLoginActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
	}

}
