/*
 * Click listener that finishes the activity given to its constructor; subclasses can use the
 * protected activity field for other work.
 */
package com.drarano.epccp.widget.actionsheet;

import android.app.Activity;
import android.view.View;

/**
 * 弹出框选项默认的方法类<br>
 */
public class ActionSheetOnClickListener implements View.OnClickListener
{

	/**
	 * 功能:ActionSheetOnClickListener的构造函数<br>
	 * @param activity Activity 为创建的弹出框的调用类
	 */
	public ActionSheetOnClickListener(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * 功能：点击弹出框的选项触发事件<br>
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		// Finishes only the stored activity; if it was null, the click throws.
		activity.finish();
	}

	protected Activity activity; //调入的Activity类实例
}
