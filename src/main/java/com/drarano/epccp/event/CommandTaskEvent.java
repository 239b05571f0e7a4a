/*
 * Runs a BasicUIEvent command through the CommandTask lifecycle. onPreExecute shows a loading
 * dialog with the tips text on whichever host was given, doInBackground passes the command id and
 * parameter to the event, and onPostExecute closes that dialog. A null tips value skips both the
 * dialog and its teardown.
 */
package com.drarano.epccp.event;

import com.drarano.epccp.ParentFragment;
import com.drarano.epccp.ParentFragmentActivity;

/**(UI 事件)异步执行耗时操作<br>
 * */
public final class CommandTaskEvent extends CommandTask<Object, Object,	Object> {
	private BasicUIEvent uiEvent;
	/**这里用的Fragment的方式，在执行完任务时<br>
	 *需要调用{@link ParentFragment#destroyDialog()}*/
	private ParentFragment parentFragment=null;
	/**这里用的Activity的方式，在执行完任务时<br>
	 *需要调用{@link ParentFragmentActivity#destroyDialog()}*/
	private ParentFragmentActivity parentActivity=null;
	private String tips;
	
	/**
	 * Each constructor sets only one of parentFragment or parentActivity, so at most one of the
	 * dialog branches below runs.
	 */
	public CommandTaskEvent(BasicUIEvent event,ParentFragment fragment,String loadInfo) {
		uiEvent=event;
		parentFragment=fragment;
		this.tips=loadInfo;
	}
	
	public CommandTaskEvent(BasicUIEvent event,ParentFragmentActivity activity,String loadInfo) {
		uiEvent=event;
		parentActivity=activity;
		this.tips=loadInfo;
	}
	@Override
	public Object doInBackground(Object... params) {
		// params[0] is the command id as text, as UICore.eventTask passes it, so "7" becomes 7;
		// params[1] may be null. The result is always null.
		uiEvent.execute(Integer.parseInt(params[0].toString()), params[1]);
		return null;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		if (tips!= null&&parentFragment!=null)
			parentFragment.loading(tips);
		if (tips!= null&&parentActivity!=null)
			parentActivity.loading(tips);
	}

	@Override
	public void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (tips!= null&&parentFragment!=null)
			parentFragment.destroyDialog();
		if (tips!= null&&parentActivity!=null)
			parentActivity.destroyDialog();
	}
	
	

}
