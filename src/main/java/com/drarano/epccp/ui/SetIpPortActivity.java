/*
 * Edits the server IP and port. onResume shows the stored values or the HandleStaticValue
 * defaults; saving validates them, writes them into HandleStaticValue, persists them, closes the
 * current connection and opens LoginActivity. checkForm both validates and fills et_ipStr and
 * et_portStr, which onClick then reads, so it must run first.
 */
package com.drarano.epccp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drarano.epccp.ParentFragmentActivity;
import com.drarano.epccp.R;
import com.drarano.epccp.util.SharedPreferencesUtil;
import com.drarano.epccp.util.ToastUtil;
import com.drarano.epccp.util.Utils;
import com.drarano.epccphandle.common.HandleStaticValue;
import com.drarano.epccphandle.handle.ConnectionManager;

/**
 * 设置Ip、端口号
 */
public class SetIpPortActivity extends ParentFragmentActivity 
{
	private Button btn_Finish; 
	private EditText et_ip;
	private EditText et_port;
	
	private String et_ipStr;
	private String et_portStr;
	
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
		
		setContentView(R.layout.basics_app_ipport);
		
		dynamicSetHelp("端口和IP", this);
		
		btn_Finish = (Button) findViewById(R.id.btn_Finish);
		
		et_ip = (EditText) findViewById(R.id.et_ip);
		et_port = (EditText) findViewById(R.id.et_port);
		
		btn_Finish.setOnClickListener(this);
		
		sharePre = SharedPreferencesUtil.getInstance(getApplicationContext());
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		String ip = sharePre.getSharedString("SHAREDPREFERENCES_KEY_SERVER_IP");
		if( !Utils.isNotNull(ip) )
		{
			ip = HandleStaticValue.SERVER_IP;
		}
		
		// A stored port of 0 is taken as unset; checkForm rejects 0, so a port saved here is never
		// 0.
		int port = sharePre.getSharedInt("SHAREDPREFERENCES_KEY_SERVER_PORT");
		if( port == 0 )
		{
			port = HandleStaticValue.SERVER_PORT;
		}
		
		et_ip.setText(ip);
		et_port.setText(port+"");
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.btn_Finish:
			{
				if( checkForm() )
				{
					// checkForm has accepted only a port of 1-65535, so parseInt cannot throw here.
					int port = Integer.parseInt(et_portStr);
					
					HandleStaticValue.SERVER_IP = et_ipStr;
					HandleStaticValue.SERVER_PORT = port;
					
					//存储IP和端口号
					sharePre.setSharedString("SHAREDPREFERENCES_KEY_SERVER_IP", et_ipStr);
					sharePre.setSharedInt("SHAREDPREFERENCES_KEY_SERVER_PORT", port);
					
					//关闭长连接
					ConnectionManager.getInstance().closeConnection();
					
					//跳入登录页面
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class); 
					// This screen is not finished, so it stays on the back stack after
					// LoginActivity starts.
					startActivity(intent);
				}
				
				break;
			}
		}
	}
	
	/**
	 * 判断可输入的IP和端口号是否为空、端口号是否有效
	 */
	private boolean checkForm() 
	{
		// Starts false and becomes true only when every check passes; the first failing check
		// shows its toast and moves focus to its field.
		boolean valid = false;

		this.et_ipStr = et_ip.getText().toString().trim();
		this.et_portStr = et_port.getText().toString().trim();
		
		// The IP is only checked for being empty; its format is not examined.
		if (Utils.isNull(et_ipStr)) 
		{
			ToastUtil.showTextToast(getApplicationContext(), "请输入IP！");
			et_ip.requestFocus();
		} 
		else if (Utils.isNull(et_portStr)) 
		{
			ToastUtil.showTextToast(getApplicationContext(), "请输入端口！");
			et_port.requestFocus();
		} 
		else if (!et_portStr.matches("\\d{1,5}") || Integer.parseInt(et_portStr) < 1 || Integer.parseInt(et_portStr) > 65535) 
		{
			// The regex is tested first, so parseInt only sees one to five digits and cannot
			// overflow: "70000" matches but exceeds 65535, "0" fails the lower bound, and "080" is
			// accepted as 80.
			ToastUtil.showTextToast(getApplicationContext(), "请输入有效的端口！");
			et_port.requestFocus();
		} 
		else 
		{
			valid = true;
		}
		return valid;
	}
}
