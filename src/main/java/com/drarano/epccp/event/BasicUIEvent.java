package com.drarano.epccp.event;

/**
 * UI事件接口<br>
 * 建议将耗时的UI事件 在这里实现，通过 工具类 UICore.eventTask调用<br>
 * 方便集中事件，及管理。
 * @see UICore#eventTask(BasicUIEvent, ParentFragmentActivity, int, String, Object)
 * @see UICore#eventTask(BasicUIEvent, ParentFragmentActivity, int, int, Object)
 */
public interface BasicUIEvent {
	/**
	 * @param commandId 命令id 为自定义的常量 
	 * @param param 参数 可以为null
	 */
	public void execute(int commandId,Object param);
}
