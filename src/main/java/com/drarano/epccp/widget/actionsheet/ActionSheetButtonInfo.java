/*
 * Serializable description of one action-sheet button: text, size, color resource, background
 * resource, listener class name and four margins. ActionSheet reads each value once while building
 * the button, so calling a setter after the sheet is shown does not change that button. Instances
 * travel inside ActionSheetInfo as an intent extra, so every field must stay serializable; all
 * current fields are primitives or String.
 */
package com.drarano.epccp.widget.actionsheet;

import java.io.Serializable;

/**
 * 弹出框列表项数据类<br>
 */
public class ActionSheetButtonInfo implements Serializable
{

	/**
	 * 功能:ActionSheetButtonInfo的构造函数<br>
	 * @param buttonText String 按钮显示的文字
	 * @param buttonTextSize float 按钮显示的文字的大小
	 * @param buttonTextColor int 按钮显示的文字的颜色的res资源，R.color.blue
	 * @param buttonStyle int 按钮的背影样式id
	 * @param buttonListenerPath String 按钮的点击事件的完整的包名.类名
	 * @param buttonMarginTop int 按钮的上边距数值
	 * @param buttonMarginRight int 按钮的右边距数值
	 * @param buttonMarginBottom int 按钮的下边距数值
	 * @param buttonMarginLeft int 按钮的左边距数值
	 */
	public ActionSheetButtonInfo(String buttonText, float buttonTextSize, int buttonTextColor, int buttonStyle, String buttonListenerPath, int buttonMarginTop, int buttonMarginRight, int buttonMarginBottom, int buttonMarginLeft)
	{
		this.buttonText = buttonText;
		this.buttonTextSize = buttonTextSize;
		// A color resource id that ActionSheet resolves through getColor, not an ARGB value.
		this.buttonTextColor = buttonTextColor;
		// A drawable resource id that ActionSheet passes to setBackgroundResource.
		this.buttonStyle = buttonStyle;
		// Held as a class name rather than a listener object so the info stays serializable;
		// ActionSheet loads it with Class.forName and calls its first declared constructor with
		// two arguments.
		this.buttonListenerPath = buttonListenerPath;
		// Margins arrive in top, right, bottom, left order, unlike setMargins' left, top, right,
		// bottom; ActionSheet maps each getter to its own slot, so values must not be passed in
		// setMargins order.
		this.buttonMarginTop = buttonMarginTop;
		this.buttonMarginRight = buttonMarginRight;
		this.buttonMarginBottom = buttonMarginBottom;
		this.buttonMarginLeft = buttonMarginLeft;
	}
	
	public String getButtonText()
	{
		return buttonText;
	}

	public void setButtonText(String buttonText)
	{
		this.buttonText = buttonText;
	}

	public int getButtonStyle()
	{
		return buttonStyle;
	}

	public void setButtonStyle(int buttonStyle)
	{
		this.buttonStyle = buttonStyle;
	}

	public String getButtonListenerPath()
	{
		return buttonListenerPath;
	}

	public void setButtonListenerPath(String buttonListenerPath)
	{
		this.buttonListenerPath = buttonListenerPath;
	}

	public float getButtonTextSize()
	{
		return buttonTextSize;
	}

	public void setButtonTextSize(float buttonTextSize)
	{
		this.buttonTextSize = buttonTextSize;
	}

	public int getButtonTextColor()
	{
		return buttonTextColor;
	}

	public void setButtonTextColor(int buttonTextColor)
	{
		this.buttonTextColor = buttonTextColor;
	}

	public int getButtonMarginTop()
	{
		return buttonMarginTop;
	}

	public void setButtonMarginTop(int buttonMarginTop)
	{
		this.buttonMarginTop = buttonMarginTop;
	}

	public int getButtonMarginRight()
	{
		return buttonMarginRight;
	}

	public void setButtonMarginRight(int buttonMarginRight)
	{
		this.buttonMarginRight = buttonMarginRight;
	}

	public int getButtonMarginBottom()
	{
		return buttonMarginBottom;
	}

	public void setButtonMarginBottom(int buttonMarginBottom)
	{
		this.buttonMarginBottom = buttonMarginBottom;
	}

	public int getButtonMarginLeft()
	{
		return buttonMarginLeft;
	}

	public void setButtonMarginLeft(int buttonMarginLeft)
	{
		this.buttonMarginLeft = buttonMarginLeft;
	}
		
	private String buttonText; //按钮显示的文字
	private int buttonStyle; //按钮的背影样式
	private String buttonListenerPath; //按钮的点击事件完整路径
	private float buttonTextSize; //按钮的文字大小
	private int buttonTextColor; //按钮显示的文字的颜色
	private int buttonMarginTop; //按钮的上边距像素数
	private int buttonMarginRight; //按钮的右边距像素数
	private int buttonMarginBottom; //按钮的下边距像素数
	private int buttonMarginLeft; //按钮的左边距像素数
}
