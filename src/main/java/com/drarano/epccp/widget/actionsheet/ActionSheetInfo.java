package com.drarano.epccp.widget.actionsheet;

import java.io.Serializable;
import java.util.List;

/**
 * 弹出框主对象实体数据类<br>
 */
public class ActionSheetInfo implements Serializable
{

	/**
	 * 功能:ActionSheetInfo的构造函数<br>
	 * @param title String 标题内容
	 * @param titleSize float 标题显示的文字大小
	 * @param titleColor  int  标题显示的文字的颜色的res资源，R.color.red
	 * @param parentActivityPath String 调用创建弹出框的Activity的完整包名.类名
	 * @param buttons List<ActionSheetButtonInfo> 按钮列表存储对象
	 * @param titleMarginTop int 标题显示的上边距像素数
	 * @param titleMarginRight int 标题显示的右边距像素数
	 * @param titleMarginBottom int 标题显示的下边距像素数
	 * @param titleMarginLeft int 标题显示的左边距像素数
	 * @param titleVisibility boolean 标题是否显示
	 */
	public ActionSheetInfo(String title, float titleSize, int titleColor, String parentActivityPath, List<ActionSheetButtonInfo> buttons, int titleMarginTop, int titleMarginRight, int titleMarginBottom, int titleMarginLeft, boolean titleVisibility)
	{
		this.title = title;
		this.titleSize = titleSize;
		this.titleColor = titleColor;
		// ActionSheet creates a new instance of this class with its no-argument constructor, not
		// the running activity.
		this.parentActivityPath = parentActivityPath;
		// The list is stored as given, not copied, so later changes by the caller show up here.
		this.buttons = buttons;
		this.titleMarginTop = titleMarginTop;
		this.titleMarginRight = titleMarginRight;
		this.titleMarginBottom = titleMarginBottom;
		this.titleMarginLeft = titleMarginLeft;
		this.titleVisibility = titleVisibility;
	}

	/**
	 * 功能:获取Title<br>
	 * @return String
	 */
	public String getTitle()
	{
		return title;
	}
	
	/**
	 * 功能:设置Title<br>
	 * @param title
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	/**
	 * 功能:返回调用创建弹出框的Activity的完整包名.类名<br>
	 * @return String
	 */
	public String getParentActivityPath()
	{
		return parentActivityPath;
	}
	
	/**
	 * 功能:设置调用创建弹出框的Activity的完整包名.类名<br>
	 * @param activityPath
	 */
	public void setParentActivityPath(String activityPath)
	{
		this.parentActivityPath = activityPath;
	}
	
	/**
	 * 功能:返回按钮列表的存储式列对象<br>
	 * @return List<ActionSheetButtonInfo>
	 */
	public List<ActionSheetButtonInfo> getButtons()
	{
		return buttons;
	}
	
	/**
	 * 功能:设置按钮列表的存储式列对象<br>
	 * @param buttons
	 */
	public void setButtons(List<ActionSheetButtonInfo> buttons)
	{
		this.buttons = buttons;
	}

	public float getTitleSize()
	{
		return titleSize;
	}

	public void setTitleSize(float titleSize)
	{
		this.titleSize = titleSize;
	}

	public int getTitleColor()
	{
		return titleColor;
	}

	public void setTitleColor(int titleColor)
	{
		this.titleColor = titleColor;
	}

	public int getTitleMarginTop()
	{
		return titleMarginTop;
	}

	public void setTitleMarginTop(int titleMarginTop)
	{
		this.titleMarginTop = titleMarginTop;
	}

	public int getTitleMarginRight()
	{
		return titleMarginRight;
	}

	public void setTitleMarginRight(int titleMarginRight)
	{
		this.titleMarginRight = titleMarginRight;
	}

	public int getTitleMarginBottom()
	{
		return titleMarginBottom;
	}

	public void setTitleMarginBottom(int titleMarginBottom)
	{
		this.titleMarginBottom = titleMarginBottom;
	}

	public int getTitleMarginLeft()
	{
		return titleMarginLeft;
	}

	public void setTitleMarginLeft(int titleMarginLeft)
	{
		this.titleMarginLeft = titleMarginLeft;
	}
	
	/**
	 * true shows the title; false removes it from the layout entirely.
	 */
	public boolean isTitleVisibility()
	{
		return titleVisibility;
	}

	public void setTitleVisibility(boolean titleVisibility)
	{
		this.titleVisibility = titleVisibility;
	}

	private String title; //标题内容
	private String parentActivityPath; //调用创建弹出框的Activity的完整包名.类名
	private List<ActionSheetButtonInfo> buttons; //按钮列表存储对象
	private float titleSize; //标题显示的文字大小
	/**
	 * Resolved with getResources().getColor, so it must be a valid color resource id.
	 */
	private int titleColor; //标题显示的文字的颜色的res资源
	private int titleMarginTop; //标题显示的上边距像素数
	private int titleMarginRight; //标题显示的右边距像素数
	private int titleMarginBottom; //标题显示的下边距像素数
	private int titleMarginLeft; //标题显示的左边距像素数
	private boolean titleVisibility; //标题是否显示
}
