/*
 * Lets the user view and change the company code. onResume fills the field from the stored value,
 * or from HandleStaticValue.COMPANY_CODE when the stored one fails Utils.isNotNull. Saving
 * validates the input, updates that static value, persists it and closes the long-lived
 * connection, and a link opens SetIpPortActivity to change the server address.
 */
package com.drarano.epccp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarano.epccp.ParentFragmentActivity;
import com.drarano.epccp.R;
import com.drarano.epccp.util.SharedPreferencesUtil;
import com.drarano.epccp.util.ToastUtil;
import com.drarano.epccp.util.Utils;
import com.drarano.epccphandle.common.HandleStaticValue;
import com.drarano.epccphandle.handle.ConnectionManager;

/**
 * 设置企业编码页面
 */
public class SetCompanycodeActivity extends ParentFragmentActivity 
{
	private Button btn_Finish; 
	private TextView tv_newSetIpPort; 
	private EditText et_companycode;
	
	private String et_companycodeStr;
	
	private SharedPreferencesUtil sharePre = null;
	
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{ 
				default:
					break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.basics_app_companycode);
		
		dynamicSetHelp("企业编码", this);
		
		btn_Finish = (Button) findViewById(R.id.btn_Finish);
		tv_newSetIpPort = (TextView) findViewById(R.id.tv_newSetIpPort);
		et_companycode = (EditText) findViewById(R.id.et_companycode);
		
		btn_Finish.setOnClickListener(this);
		tv_newSetIpPort.setOnClickListener(this);
		
		sharePre = SharedPreferencesUtil.getInstance(getApplicationContext());
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// Runs on every resume, so unsaved edits are replaced by the stored code when the user
		// returns, for example from SetIpPortActivity.
		String companyCode = sharePre.getSharedString("SHAREDPREFERENCES_KEY_COMPANYCODE");
		if( !Utils.isNotNull(companyCode) )
		{
			companyCode = HandleStaticValue.COMPANY_CODE;
		}
		
		et_companycode.setText(companyCode);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.tv_newSetIpPort://重新设置IP和端口
			{
				Intent intent = new Intent(getApplicationContext(), SetIpPortActivity.class); 
				startActivity(intent);
				
				break;
			}
			
			case R.id.btn_Finish:
			{
				if( checkForm() )
				{
					// et_companycodeStr is filled inside checkForm, so checkForm must run first;
					// the static value feeds later requests, such as the ecode of
					// ResetPwdActivity's 302 protocol.
					HandleStaticValue.COMPANY_CODE = et_companycodeStr;
					
					//存储企业编码
					sharePre.setSharedString("SHAREDPREFERENCES_KEY_COMPANYCODE", et_companycodeStr);
					
					//关闭长连接
					ConnectionManager.getInstance().closeConnection();
					
					// Only the old connection is closed here; this screen starts no new one.
					showToast("修改企业编码成功！");
				}
				
				break;
			}
		}
	}
	
	/**
	 * 判断可输入的企业编码是否为空
	 */
	private boolean checkForm() 
	{
		boolean valid = true;

		// Stores the trimmed input in the field as a side effect, for onClick to save.
		this.et_companycodeStr = et_companycode.getText().toString().trim();
		
		if (Utils.isNull(et_companycodeStr)) 
		{
			ToastUtil.showTextToast(getApplicationContext(), "请输入企业编码！");
			et_companycode.requestFocus();
			valid = false;
		} 
		
		return valid;
	}
}
