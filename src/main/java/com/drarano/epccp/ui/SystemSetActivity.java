/*
 * Settings screen. Three check boxes read and write boolean preferences, the delete-messages entry
 * opens an ActionSheet activity for confirmation, the clean-cache entry only shows a toast, and
 * log out asks through a managed dialog. Confirming log out clears the saved session values and
 * the logged-in flag, resets the start tab, and stops the heartbeat, three services, the
 * connection and the database helper. It then finishes all screens through the application and
 * opens LoginActivity. Clicks on the buttons and text views all go through onClick.
 */
package com.drarano.epccp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.drarano.epccp.EPCCPApplication;
import com.drarano.epccp.ParentFragmentActivity;
import com.drarano.epccp.R;
import com.drarano.epccp.db.dao.DatabaseDao;
import com.drarano.epccp.service.ChatService;
import com.drarano.epccp.service.HeartbeatManager;
import com.drarano.epccp.service.HeartbeatService;
import com.drarano.epccp.service.InitializeService;
import com.drarano.epccp.ui.fragment.LeftSlideMenuFragment;
import com.drarano.epccp.ui.fragment.UserFragment;
import com.drarano.epccp.util.FileUtil;
import com.drarano.epccp.util.SharedPreferencesUtil;
import com.drarano.epccp.util.ToastUtil;
import com.drarano.epccp.util.Utils;
import com.drarano.epccp.widget.actionsheet.ActionSheet;
import com.drarano.epccp.widget.actionsheet.ActionSheetButtonInfo;
import com.drarano.epccp.widget.actionsheet.ActionSheetInfo;
import com.drarano.epccp.widget.actionsheet.ActionSheetOnClickListener;
import com.drarano.epccphandle.handle.ConnectionManager;
import com.drarano.epccphandle.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemSetActivity extends ParentFragmentActivity
{
	    
    /**
     * Id used with showDialog and onCreateDialog. The framework builds the exit dialog on the
     * first request and reuses it afterwards.
     */
    private static final int EXIT_DIALOG = 1;
	private Button btn_log_out;
	private Button btn_back;
	private CheckBox setting_voice_CheckBox;
	private CheckBox setting_shock_CheckBox;
	private CheckBox setting_showOverMsg_CheckBox;
    private TextView tv_systemset_cleanCache;
    private TextView tv_systemset_delMsg;
	/**
	 * Preference helper used by all three check box listeners. It is set in onCreate before any
	 * listener is attached.
	 */
	private SharedPreferencesUtil sharePre=null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_systemset);
		btn_log_out =(Button) findViewById(R.id.btn_log_out);
		btn_back=(Button) findViewById(R.id.btn_back);
		setting_voice_CheckBox=(CheckBox) findViewById(R.id.setting_voice_CheckBox);
		setting_shock_CheckBox=(CheckBox)findViewById(R.id.setting_shock_CheckBox);
		setting_showOverMsg_CheckBox=(CheckBox)findViewById(R.id.setting_showOverMsg_CheckBox);
        tv_systemset_cleanCache=(TextView)findViewById(R.id.tv_systemset_cleanCache);
        tv_systemset_delMsg=(TextView)findViewById(R.id.tv_systemset_delMsg);
		
		// This activity is the click listener, and onClick dispatches on the view id.
		btn_log_out.setOnClickListener(this);
		btn_back.setOnClickListener(this);
        tv_systemset_cleanCache.setOnClickListener(this);
        tv_systemset_delMsg.setOnClickListener(this);
	
		sharePre=SharedPreferencesUtil.getInstance(getApplicationContext());
		// The boxes are set from stored values before their listeners attach, so loading the state
		// does not write it back.
		setting_voice_CheckBox.setChecked(sharePre.getSharedBoolean("SHAREDPREFERENCES_KEY_SETTING_VOICE"));
		setting_shock_CheckBox.setChecked(sharePre.getSharedBoolean("SHAREDPREFERENCES_KEY_SETTING_SHOCK"));
		setting_showOverMsg_CheckBox.setChecked(sharePre.getSharedBoolean("SHAREDPREFERENCES_KEY_SETTING_SHOWOVERMSG"));
		
		setting_voice_CheckBox.setOnCheckedChangeListener(voiceListener);
		setting_shock_CheckBox.setOnCheckedChangeListener(shockListener);
		setting_showOverMsg_CheckBox.setOnCheckedChangeListener(showOverMsgListener);
	}
    
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_systemset_delMsg://清除消息
		    deleteCacheHandle();
		    break;
		case R.id.tv_systemset_cleanCache://清除缓存
			// No cache is cleared here; the entry only reports that there is nothing to clear.
			showToast("当前没数据可以清空！");
			break;
		case R.id.btn_log_out:
		    // Managed dialog, built by onCreateDialog for EXIT_DIALOG.
		    showDialog(EXIT_DIALOG);
			break;
		default:
			break;
		}
	}

	/**
	 * Each box writes its own key on every change, so the stored value follows the box.
	 */
	private CompoundButton.OnCheckedChangeListener voiceListener= new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) 
		{
			sharePre.setSharedBoolean("SHAREDPREFERENCES_KEY_SETTING_VOICE", isChecked);
			
		}		
	};
	
	private CompoundButton.OnCheckedChangeListener shockListener=new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) 
		{
			sharePre.setSharedBoolean("SHAREDPREFERENCES_KEY_SETTING_SHOCK", isChecked);			
		}		
	};
	
	private CompoundButton.OnCheckedChangeListener showOverMsgListener=new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) 
		{
			sharePre.setSharedBoolean("SHAREDPREFERENCES_KEY_SETTING_SHOWOVERMSG", isChecked);			
		}		
	};
	 @Override
	 protected Dialog onCreateDialog(int id) {
	        
	        Dialog dialog;
	        switch (id) {
	            
	            case EXIT_DIALOG:
	                dialog = new AlertDialog.Builder(this).setTitle("提示")
	                        .setIcon(android.R.drawable.ic_dialog_alert)
	                        .setMessage("确认退出系统？")
	                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
	                            
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {

	                                // On confirm, the stored session strings are blanked before
	                                // the flag, tab, heartbeat and services below are reset.
	                                ValueUtils.getInstance().setUsername("");
	                                ValueUtils.getInstance().setPassword("");
	                                ValueUtils.getInstance().setUser("");
	                                ValueUtils.getInstance().setServiceName("");
	                                ValueUtils.getInstance().setNkname("");

	                                //清空是否登录成功
	                                ValueUtils.getInstance().setLogined(false);

	                                // 设置切换后当前界面为消息界面（默认）
	                                SharedPreferencesUtil.getInstance(getApplicationContext()).setSharedInt("DEFAULT_CURRENT_TAB", 0);

	                                // 停止心跳线程
	                                HeartbeatManager.getInstance().shutdown();

	                                //退出时关掉初始化的服务
	                                stopService(new Intent(getApplicationContext(), InitializeService.class));
	                                stopService(new Intent(getApplicationContext(), HeartbeatService.class));
	                                stopService(new Intent(getApplicationContext(), ChatService.class));
	                                // The connection closes and the database helper is destroyed
	                                // only after the heartbeat and the services have been stopped.
	                                ConnectionManager.getInstance().closeConnection();
	                                DatabaseDao.getInstance(getApplicationContext()).DestroyDBHelper();

	                                // 关闭所有界面
	                                EPCCPApplication.getsInstance().finishAll();

	                                // LoginActivity starts after finishAll has been asked to close
	                                // the open screens, this one included.
	                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
	                                startActivity(intent);
	                            }
	                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                            
	                            // Cancel does nothing beyond the dialog's own dismissal.
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                            }
	                        }).create();
	                break;
	            default:
	                // Other ids fall back to the framework's handling.
	                dialog = super.onCreateDialog(id);
	        }
	        return dialog;
	    }
	 
    private void deleteCacheHandle()
    {
        // Two buttons, confirm first and cancel second, both with text size 18 and white text.
        List<ActionSheetButtonInfo> buttons = new ArrayList<ActionSheetButtonInfo>();

        // Handlers are named by class rather than passed as instances, because the whole
        // ActionSheetInfo goes into the Intent as a Serializable extra.
        ActionSheetButtonInfo button1 = new ActionSheetButtonInfo("确认清空", 18.0F, 
                R.color.white, R.drawable.main_btn_selector, 
                Utils.getClassName(DelteCacgeClickListener.class), 10, 
                20, 10, 
                20);

        ActionSheetButtonInfo button2 = new ActionSheetButtonInfo("取消", 18.0F, 
                R.color.white, R.drawable.action_sheet_button_cancel_selector, 
                Utils.getClassName(CancelClickListener.class), 10, 
                20, 10, 
                20);

        buttons.add(button1);
        buttons.add(button2);

        // The header warns that all messages, images and voice clips in the message list will be
        // cleared; the sheet also carries this activity's class name.
        ActionSheetInfo actionSheetInfo = new ActionSheetInfo("将清空消息栏所有消息、图片、语音等", 18.0F, 
                R.color.white, Utils.getClassName(com.drarano.epccp.ui.SystemSetActivity.class), 
                buttons, 10, 15, 
                10, 15, true);

        Intent intent = new Intent(this, ActionSheet.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("actionSheetInfo", actionSheetInfo);

        intent.putExtras(bundle);

        // Opens the sheet as its own activity and returns at once; the chosen listener does the
        // work.
        startActivity(intent);
    }
    
    /**
     * Confirm handler for the delete sheet. It deletes message records and the app's SD-card
     * cache, then resets the unread markers on the menu.
     */
    class DelteCacgeClickListener extends ActionSheetOnClickListener
    {

        public DelteCacgeClickListener(Activity activity)
        {
            super(activity);
        }
        
        @Override
        public void onClick(View v)
        {   
            try {
                DatabaseDao.getInstance(SystemSetActivity.this).deleteMsgInfo();
                //删除相关缓存
                FileUtil.clearAppSDCache();
                // Both static views are checked for null before use. The menu button gets its
                // plain background back and the unread count is hidden.
                if( UserFragment.btn_show_menu != null){
                	UserFragment.btn_show_menu.setBackgroundResource(R.drawable.slide_btn_selector);
                }
                if( LeftSlideMenuFragment.tv_unread_num != null){
                	LeftSlideMenuFragment.tv_unread_num.setVisibility(View.GONE);
                }
                ToastUtil.showTextToast(activity, "消息相关记录清空完成！");
            } catch (Exception e) {
                // An exception in any step above shows the failure toast instead; steps already
                // done are not undone.
                ToastUtil.showTextToast(activity, "消息相关记录清空失败,请稍后重试！");
            }
            // Base handling runs in both outcomes, after the toast.
            super.onClick(v);
        }
    }
    
    /**
     * 取消窗口的事件
     */
    class CancelClickListener extends ActionSheetOnClickListener
    {
        public CancelClickListener(Activity activity)
        {
            super(activity);
        }
        
        @Override
        public void onClick(View v)
        {
            // Cancel does only what the base listener does.
            super.onClick(v);
        }
    }
}
