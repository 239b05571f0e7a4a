/*
 * A confirmation popup built from the popup_dialog layout, with a title, a content text and yes/no
 * buttons. getsInstance hands out a fresh instance after dismissing the dialog of the previous
 * one. The title, content and button fields are null until showDialog runs. After that, callers
 * fill in the texts, hide a button or call dismissDialog on the same object.
 */
package com.drarano.epccp.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.epccp.R;
import com.drarano.epccp.ui.MainFragmentActivity;
import com.drarano.epccp.util.LogUtils;

/**
 * @Description ： 提示窗
 */
public class PopupDialog{
	/**
	 * Replaced by every showDialog call; dismissDialog and disableCancel act on the latest one
	 * only.
	 */
	public Dialog popDialog;
	/**
	 * These four views stay null until showDialog inflates the layout, so callers set texts on
	 * them after showing.
	 */
	public TextView title;
    public TextView content;
    public TextView btn_yes;
    public TextView btn_no;
    public Context context;
    public static PopupDialog sInstance;
	
	public PopupDialog(Context context) {
		this.context = context;
	}
	/**
	 * Each call creates a new instance rather than reusing the old one; dismissing the previous
	 * dialog first keeps at most one dialog from this factory on screen.
	 */
	public static PopupDialog getsInstance(Context context) {
		if (sInstance != null) {
			sInstance.dismissDialog();
		}
		sInstance = new PopupDialog(context);
		return sInstance;
	}
	/**
	 * 弹出提示窗
	 */
	public void showDialog(View.OnClickListener yesOnClickListener,View.OnClickListener noOnClickListener){
		try {
			// A null context falls back to the main activity instance before inflating.
			if (context == null) {
				context = MainFragmentActivity.getsInstance();
			}
			popDialog = new Dialog(context, R.style.popdialog);
			LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_dialog, null);
			title  = (TextView) root.findViewById(R.id.pop_title);
			content = (TextView) root.findViewById(R.id.pop_content);
			btn_yes = (TextView) root.findViewById(R.id.pop_yes);
			btn_no  = (TextView) root.findViewById(R.id.pop_no);
			// A null listener leaves that button with no click handler.
			if(yesOnClickListener!=null){
				btn_yes.setOnClickListener(yesOnClickListener);
			}
			if(noOnClickListener!=null){
				btn_no.setOnClickListener(noOnClickListener);
			}
			
			popDialog.setContentView(root);
			// Back and outside touches can't close it, so the caller must close it through
			// dismissDialog, typically from a button listener.
			popDialog.setCancelable(false);
			popDialog.show();
		} catch (Exception e) {
			LogUtils.saveLog("弹出提示框失败："+e.getMessage(), true);
		}
		
	}
	/**
	 * 弹出提示窗
	 */
	public void showDialog(View.OnClickListener yesOnClickListener,View.OnClickListener noOnClickListener,String btnLeftText){
		// Unlike the first overload, this one has no context fallback and no exception catch, and
		// it keeps the dialog's default cancelable setting. A non-empty btnLeftText replaces the
		// yes button's label.
		popDialog = new Dialog(context, R.style.popdialog);
		LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_dialog, null);
		title  = (TextView) root.findViewById(R.id.pop_title);
		content = (TextView) root.findViewById(R.id.pop_content);
		btn_yes = (TextView) root.findViewById(R.id.pop_yes);
		btn_no  = (TextView) root.findViewById(R.id.pop_no);
		if(yesOnClickListener!=null){
			btn_yes.setOnClickListener(yesOnClickListener);
		}
		if(noOnClickListener!=null){
			btn_no.setOnClickListener(noOnClickListener);
		}
		if(btnLeftText!=null && !"".equals(btnLeftText)){
			btn_yes.setText(btnLeftText);
		}
		popDialog.setContentView(root);
		popDialog.show();
	}
	
	/**
	 * Before showDialog there is no dialog, so this does nothing.
	 */
	public void disableCancel(){
		if(popDialog!=null){			
			popDialog.setCancelable(false);
		}
	}
	/**
	 * Does nothing when no dialog exists or it is already hidden.
	 */
	public void dismissDialog(){
		if(popDialog != null&&popDialog.isShowing()){
			popDialog.dismiss();
		}
	}
	
	/**
	 * Works only after showDialog; before it the buttons are null and the call has no effect.
	 */
	public void removeBtn_yes(){
		if(btn_yes!=null){
			btn_yes.setVisibility(View.GONE);  
		}
	}
	public void removeBtn_No(){
		if(btn_no!=null){
			btn_no.setVisibility(View.GONE);  
		}
	}
	
	
}
