/*
 * Shows the company name, link, phone and installed version taken from Constant and Utils, lets
 * the user dial the shown phone number, and runs a manual Umeng update check. The update listener
 * registered in onCreate reports the outcome of forceUpdate, with a dialog when an update exists
 * or a toast for no update or a timeout.
 */
package com.drarano.epccp.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarano.epccp.ParentFragmentActivity;
import com.drarano.epccp.R;
import com.drarano.epccp.constant.Constant;
import com.drarano.epccp.ui.widget.PhoneWidget;
import com.drarano.epccp.util.Utils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 关于我们
 */
public class SettingAboutActivity extends ParentFragmentActivity 
{
	/**
	 * The field initializer runs during construction, so this holds the activity for use inside
	 * the update listener.
	 */
	private Context mContext = SettingAboutActivity.this;
	
	private TextView tv_company_name,tv_company_url,curVersion;
	private Button feedback_phone,setting_updateVer_btn;//设置版本更新Btn
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.setting_about);
		
		dynamicSetHelp("关于", this);
		
		tv_company_name = (TextView) findViewById(R.id.tv_company_name);
		tv_company_url = (TextView) findViewById(R.id.tv_company_url);
		feedback_phone = (Button) findViewById(R.id.feedback_phone);
		setting_updateVer_btn  = (Button) findViewById(R.id.setting_updateVer_btn);
		curVersion  = (TextView) findViewById(R.id.curVersion);
	     
		feedback_phone.setOnClickListener(this);
		setting_updateVer_btn.setOnClickListener(this);
	     
		tv_company_name.setText(Constant.COMPANY_NAME);
		tv_company_url.setText(Constant.COMPANY_URL);
		feedback_phone.setText(Constant.COMPANY_PHONE);
	     
		String curVersionStr = "当前版本(" + Utils.getInstance().getLocalVersionName()+ "):";
		curVersion.setText(curVersionStr);
	     
	     
	    UmengUpdateAgent.setAppkey(Constant.UMENG_APPKEY);
	    // Registered in onCreate, before any button press, so the result of forceUpdate has a
	    // receiver; status values other than 0, 1 and 3 produce no feedback.
	    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener()
	    {
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) 
			{
				switch (updateStatus) 
				{
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
						break;
						
					case 1: // has no update
						showToast("当前已是最新版！");
						break;
						
					case 3: // time out
						showToast("连接超时，请稍候重试！");
						break;
				}
			}
	    });
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.setting_updateVer_btn:
			{
				UmengUpdateAgent.forceUpdate(mContext);
				
				break;
			}
				
			case R.id.feedback_phone:
			{
				// Dials the number shown on the button, which onCreate set from
				// Constant.COMPANY_PHONE.
				String mobile = feedback_phone.getText().toString();
				PhoneWidget.callPhone(this, mobile,"企客通客服");
				
				break;
			}
		}
	}
}
