/*
 * Activity that builds a pop-up menu from an ActionSheetInfo passed in the launching intent under
 * the key "actionSheetInfo". onCreate styles the title from that info, then adds one full-width
 * button per ActionSheetButtonInfo and builds each click listener by reflection from a class name.
 * An exception anywhere in that build stops the remaining steps and is only printed, leaving the
 * sheet partly built. A touch that no button consumes closes the activity.
 */
package com.drarano.epccp.widget.actionsheet;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.epccp.R;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * 弹出框使用类<br>
 */
public class ActionSheet extends Activity
{
	/**
	 * 重写方法
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_sheet);
		try
		{
			// Missing extras or a missing or wrong-typed extra throw here or on the next line, so
			// the sheet shows only its bare layout.
			ActionSheetInfo actionSheetInfo = (ActionSheetInfo) getIntent().getExtras().getSerializable("actionSheetInfo");
			List<ActionSheetButtonInfo> buttons = actionSheetInfo.getButtons();
			// 设置主菜单样式
			layout = (LinearLayout) findViewById(R.id.action_sheet_layout);
			title = (TextView) findViewById(R.id.txt_content);
			title.setText(actionSheetInfo.getTitle());
			LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// Adds 15 to the configured top margin; a titleMarginTop of 10 gives a 25-pixel top
			// margin.
			titleLp.setMargins(actionSheetInfo.getTitleMarginLeft(), actionSheetInfo.getTitleMarginTop() + 15, actionSheetInfo.getTitleMarginRight(), actionSheetInfo.getTitleMarginBottom());
			title.setLayoutParams(titleLp);
			// titleColor must be a color resource id, since getColor looks it up as a resource; a
			// raw ARGB value would fail that lookup.
			title.setTextColor(getResources().getColor(actionSheetInfo.getTitleColor()));
			title.setTextSize(actionSheetInfo.getTitleSize());
			if (actionSheetInfo.isTitleVisibility())
			{
				title.setVisibility(View.VISIBLE);
			}
			else
			{
				title.setVisibility(View.GONE);
			}
			
			int buttonNum = buttons.size();
			
			// An empty list adds no buttons; because the try wraps the whole loop, an exception on
			// one button skips every button after it.
			for (int i = 0; i < buttonNum; i ++)
			{
				ActionSheetButtonInfo buttonInfo = buttons.get(i);

				Button button = new Button(this);
				button.setText(buttonInfo.getButtonText());
				button.setTextSize(buttonInfo.getButtonTextSize());
				LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				buttonParams.setMargins(buttonInfo.getButtonMarginLeft(), buttonInfo.getButtonMarginTop(), buttonInfo.getButtonMarginRight(), buttonInfo.getButtonMarginBottom());
				button.setLayoutParams(buttonParams);
				button.setTextColor(getResources().getColor(buttonInfo.getButtonTextColor()));
				button.setBackgroundResource(buttonInfo.getButtonStyle());

				// The name must be a binary class name, so an inner class is written in
				// Outer$Inner form.
				Class<?> clazz = Class.forName(buttonInfo.getButtonListenerPath());

				// Only the first declared constructor is used, with two arguments: a fresh
				// instance of the parent activity class and this sheet. Its parameters must take
				// these two objects in this order. The listeners are inner classes of screens in
				// another package, so the constructor is made accessible first.
				Constructor<?> constructor = clazz.getDeclaredConstructors()[0];
				constructor.setAccessible(true);
				View.OnClickListener buttonOnClickListener = (View.OnClickListener) constructor.newInstance(Class.forName(actionSheetInfo.getParentActivityPath()).newInstance(), this);
				button.setOnClickListener(buttonOnClickListener);

				layout.addView(button);
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 重写方法
	 * 
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Reached for touches outside the buttons, which consume their own; returning true marks
		// the event handled.
		finish();
		return true;
	}
	
	/**
	 * Both fields are assigned in onCreate and stay null before it runs.
	 */
	private LinearLayout layout;//布局对象
	private TextView title; //显示标题内容控件
}
