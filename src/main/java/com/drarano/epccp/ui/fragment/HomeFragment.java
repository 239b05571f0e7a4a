/*
 * Shows a home screen with a paged message list and an auto-advancing picture gallery, both filled
 * from replies to the "104" request. onActivityCreated starts initChatHistroy, which hands any
 * cached reply to setData and then calls getDataFromService for a fresh first page that is parsed
 * and cached. setData sorts each body entry by its style: style 8 entries feed the gallery and the
 * rest feed the list, and both lists are posted to mHandler, which builds all views on the main
 * thread. Scrolling to the footer posts case 0, and refreshHChatHistory then fetches the entries
 * after msgId and posts case 4 to append them. The paging cursor msgId and the gallery fields are
 * shared between the main thread, executor threads and the gallery Timer thread.
 */
package com.drarano.epccp.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.drarano.epccp.ParentFragment;
import com.drarano.epccp.R;
import com.drarano.epccp.adapter.HomeMesageListAdapter;
import com.drarano.epccp.constant.Constant;
import com.drarano.epccp.db.bean.emessagestyle.EMessageStyle8;
import com.drarano.epccp.db.dao.DatabaseDao;
import com.drarano.epccp.ui.MainFragmentActivity;
import com.drarano.epccp.ui.widget.imageswither.GuideGallery;
import com.drarano.epccp.ui.widget.imageswither.ImageAdapter;
import com.drarano.epccp.util.ImageLoader;
import com.drarano.epccp.util.JsonUtil;
import com.drarano.epccp.util.LogUtils;
import com.drarano.epccp.util.SharedPreferencesUtil;
import com.drarano.epccp.util.ThreadUtil;
import com.drarano.epccp.util.ToastUtil;
import com.drarano.epccp.util.Utils;
import com.drarano.epccp.vo.ADImageInfo;
import com.drarano.epccphandle.common.HandleStaticValue;
import com.drarano.epccphandle.handle.UserActionImpl;
import com.drarano.epccphandle.protocol.Protocol;
import com.drarano.epccphandle.request.Request104;
import com.drarano.epccphandle.util.JSONUtils;
import com.drarano.epccphandle.util.ValueUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own list's scrolling to detect when the user reaches the footer row and another
 * page should be loaded.
 */
public class HomeFragment extends ParentFragment implements
		AbsListView.OnScrollListener {

	/** 显示菜单按钮 */
	public static Button btn_show_menu;
	private ListView home_message_listview=null;
	private static int CurrentPage = 1;
	private static int PageCount = 1;
	/**
	 * Footer row placed after the messages. Its visibility doubles as the "page loading" flag:
	 * onScrollStateChanged shows it before a refresh, and case 4 hides it again or removes it when
	 * a page comes back empty.
	 */
	private View listViewFooterView;
	/**
	 * Index of the last visible row, footer included, kept by onScroll. It equals
	 * messageList.size() exactly when the footer row is on screen.
	 */
	private int lastItem;

	private HomeMesageListAdapter homeMessageListAdapter;
	/** 存放消息数组的 */
	private List<String> messageList = new ArrayList<String>();
	/** 用于放置图片滑动的数据 */
	private List<String> galleryMsgList = new ArrayList<String>();
	/** 滑动的图片Gallery */
	public GuideGallery images_ga;
	/** 滑动的图片集合 */
	public List<String> urls;
	/** 当前选中的point位置 */
	private int pointPosition = 0;


	Intent intent;
	Uri uri;

	/** 线程控制 */
	private Thread timeThread = null;

	public boolean timeFlag = true;

	private boolean isExit = false;
	/** 轮询的 线程任务 */
	public ImageTimerTask timeTask = null;

	/**
	 * Next gallery index computed on the Timer thread and passed to case 2 in the message's "pos"
	 * extra.
	 */
	int galleryPosition = 0;

	/**
	 * Paging cursor. It holds the model id of the last element of the most recent reply and is
	 * sent as msg_id by refreshHChatHistory.
	 */
	private long msgId = 0;
	private int PageSize = 10;

	/**
	 * Replaced by InitGuideGalleryHandle each time the gallery is rebuilt, so onDestroy only has
	 * to cancel the current instance.
	 */
	Timer autoGallery = new Timer();

	/**
	 * Runs on the main thread. Every case touches views, so background code must post here and
	 * never touch views directly. Any exception in a case is logged and goes no further, so a bad
	 * payload or a detached fragment leaves the screen unchanged.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			try {
				switch (msg.what) {

				// Posted by onScrollStateChanged. The network request itself runs on the executor.
				case 0: // 刷新
					refreshHChatHistory();
					break;

				case 1: // 首页消息列表

					// obj is the messageList built by setData. An empty page keeps whatever
					// adapter is already set, starting with the one from onCreateView.
					List<String> list = (List<String>) msg.obj;
					if (list.size() != 0) {
						homeMessageListAdapter = new HomeMesageListAdapter(getActivity().getApplicationContext(),list);
						home_message_listview.setAdapter(homeMessageListAdapter);
						home_message_listview.requestLayout();
						homeMessageListAdapter.notifyDataSetChanged();
					}
					break;
				case 2:// 控制 图片的 播放的 case
					
					// pos is the selected index plus one, computed on the Timer thread.
					images_ga.setSelection(msg.getData().getInt("pos"));
					break;

				case 3: // 滑动的图片的 接受 信息
					List<String> glist = (List<String>) msg.obj;
					// No style 8 entry in the reply: the gallery is hidden and a single bundled
					// default picture is shown instead.
					if(glist.size() == 0){
						
						getView().findViewById(R.id.home_layout_gallery).setVisibility(View.GONE);
						getView().findViewById(R.id.home_layout_onepic).setVisibility(View.VISIBLE);
						ImageView imageAD = (ImageView)getView().findViewById(R.id.home_image_onepic);
						imageAD.setImageResource(R.drawable.default_ad);
						break;
					}
					// Only the first style 8 entry is used; any later ones in the same reply are
					// ignored.
					String style8Json = glist.get(0);
					EMessageStyle8 eMessageStyle8 = JsonUtil.getJsonUtil().getGson().fromJson(style8Json, EMessageStyle8.class);
					List<ADImageInfo> adImageList = new ArrayList<ADImageInfo>();
					if (eMessageStyle8 != null) {
						
						// Up to five slots are read, and a slot is kept only if its picture path
						// is non-empty. A null path would throw here and be logged by the outer
						// catch.
						if(!eMessageStyle8.getPic1().equals("")){
							ADImageInfo adImage = new ADImageInfo();
							adImage.setPicSrc(eMessageStyle8.getPic1());
							adImage.setPicTitle(eMessageStyle8.getTitle1());
							adImage.setPicContent(eMessageStyle8.getContent1());
							adImage.setPicURL(eMessageStyle8.getUrl1());
							adImageList.add(adImage);
						}
						if(!eMessageStyle8.getPic2().equals("")){
							ADImageInfo adImage = new ADImageInfo();
							adImage.setPicSrc(eMessageStyle8.getPic2());
							adImage.setPicTitle(eMessageStyle8.getTitle2());
							adImage.setPicContent(eMessageStyle8.getContent2());
							adImage.setPicURL(eMessageStyle8.getUrl2());
							adImageList.add(adImage);
						}
						if(!eMessageStyle8.getPic3().equals("")){
							ADImageInfo adImage = new ADImageInfo();
							adImage.setPicSrc(eMessageStyle8.getPic3());
							adImage.setPicTitle(eMessageStyle8.getTitle3());
							adImage.setPicContent(eMessageStyle8.getContent3());
							adImage.setPicURL(eMessageStyle8.getUrl3());
							adImageList.add(adImage);
						}
						if(!eMessageStyle8.getPic4().equals("")){
							ADImageInfo adImage = new ADImageInfo();
							adImage.setPicSrc(eMessageStyle8.getPic4());
							adImage.setPicTitle(eMessageStyle8.getTitle4());
							adImage.setPicContent(eMessageStyle8.getContent4());
							adImage.setPicURL(eMessageStyle8.getUrl4());
							adImageList.add(adImage);
						}
						if(!eMessageStyle8.getPic5().equals("")){
							ADImageInfo adImage = new ADImageInfo();
							adImage.setPicSrc(eMessageStyle8.getPic5());
							adImage.setPicTitle(eMessageStyle8.getTitle5());
							adImage.setPicContent(eMessageStyle8.getContent5());
							adImage.setPicURL(eMessageStyle8.getUrl5());
							adImageList.add(adImage);
						}
					}
					// Exactly one usable slot shows a static picture. Zero or two or more slots
					// take the gallery branch, so a null parse result builds a gallery with no
					// points.
					if (adImageList.size() == 1) {
						
						getView().findViewById(R.id.home_layout_gallery).setVisibility(View.GONE);
						getView().findViewById(R.id.home_layout_onepic).setVisibility(View.VISIBLE);
						ImageView imageAD = (ImageView)getView().findViewById(R.id.home_image_onepic);
						TextView textTitle = (TextView)getView().findViewById(R.id.home_one_title);
						ImageLoader imageLoader = new ImageLoader(getActivity());
						imageLoader.setStub_id(R.drawable.top_add_default);
						
						final ADImageInfo adImageInfo = adImageList.get(0);
						String picPath = Utils.getDownloadPath(adImageInfo.getPicSrc());
						imageLoader.DisplayImage(picPath, imageAD, true);
						
						// A title that is blank after trimming hides the title view; otherwise the
						// trimmed text is shown.
						if(!"".equals(adImageInfo.getPicTitle().trim())){
							textTitle.setVisibility(View.VISIBLE);
							textTitle.setText(adImageInfo.getPicTitle().trim());
						}else{
							textTitle.setVisibility(View.GONE);
						}
						// The info travels on the view's tag so the click listener can read it
						// back from the clicked view.
						imageAD.setTag(adImageInfo);
						imageAD.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ADImageInfo adImage = (ADImageInfo)v.getTag();
								if(adImage!=null){
									String url = adImage.getPicURL();
									if(!"".equals(url.trim()) && url.length()>7 && (url.startsWith("http://") || url.startsWith("https://"))){
										Intent it = new Intent(Intent.ACTION_VIEW,
						            			Uri.parse(url));
										getActivity().startActivity(it);
									}
								}else{
									ToastUtil.showTextToast(Utils.getInstance().getContext(), "没有连接地址...");
								}
							}
						});
					} else {
						// One point is created per picture, and the gallery timer is restarted.
						InitGuideGalleryHandle(getView(),adImageList.size());
						ImageAdapter imageAdapter = new ImageAdapter(HomeFragment.this, adImageList);
						images_ga.setAdapter(imageAdapter);
					}
					break;

				case 4:// 刷新界面的 消息 主线程
					List<String> msgList = (List<String>) msg.obj;
					// Removing the footer also stops paging for good: with the footer gone,
					// lastItem can reach at most messageList.size() - 1, so onScrollStateChanged
					// never matches again.
					if (msgList.size() == 0) {
						ToastUtil.showTextToast(Utils.getInstance().getContext(), "没有更多数据...");
						home_message_listview.removeFooterView(listViewFooterView);
					} else {
						// Hiding the footer re-arms the trigger in onScrollStateChanged for the
						// next page.
						listViewFooterView.setVisibility(View.GONE);
						// The new rows appear because the adapter was built over the list object
						// that messageList refers to.
						messageList.addAll(msgList);
						homeMessageListAdapter.notifyDataSetChanged();
					}
					break;

				case 1024: // 未读消息
					// obj is the boxed count posted by getUnRead; it is turned back into an int
					// through its string form.
					int unReadNum = Integer.parseInt(msg.obj.toString());
					if (unReadNum > 0) {
						btn_show_menu.setBackgroundResource(R.drawable.slide_unreadbtn_selector);
					} else {
						btn_show_menu.setBackgroundResource(R.drawable.slide_btn_selector);
					}
					break;

				}

			} catch (Exception e) {
				Log.e("HomeFragment", "handle message " + msg.what + " error:", e);
			}

		};

	};

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	/**
	 * Loads the first page on a new thread of its own, not on the executor. It is started from
	 * initChatHistroy after any cached reply has been handed to setData.
	 */
	private void getDataFromService() {
		Thread thread = new Thread() {
			@Override
			public void run() {

				// Resets the paging cursor before the request. setData then moves it to the last
				// id in the reply.
				msgId = 0;

				try {
					String username;
					// A blank username falls back to "anonymous" for building the request serial.
					if ("".equals(ValueUtils.getInstance().getUsername())) {
						username = "anonymous";
					} else {
						username = ValueUtils.getInstance().getUsername();
					}
					Protocol protocol = new Protocol();
					protocol.setSerial(Utils.getSerialNum(username));
					protocol.setIcode("104");
					protocol.setEcode(HandleStaticValue.COMPANY_CODE);
					protocol.setData("");
					protocol.setRcode("");
					protocol.setRmsg("");
					Request104 request = new Request104();
					// msg_id 0 matches the cursor value that was just reset above.
					request.setMsg_id(0);
					request.setCount(10);
					protocol.setData(JSONUtils.toJSON(request));
					
					String result = UserActionImpl.getInstance().obtainHomeData(protocol);

					// A null reply skips both parsing and caching, so the previous cache stays in
					// place.
					if (result != null) {
						setData(result);
						
						// Saved only after setData returns. initChatHistroy reads this key on the
						// next start, so the screen fills before the network answers.
						SharedPreferencesUtil.getInstance(getActivity()).setSharedString("HOME_FRAMGMENT_MESSAGE_KEY", result);
					}

				} catch (XMPPException e) {
					e.printStackTrace();
				} catch (Exception e) {
					Log.e("HomeFragment", "request 104 error:", e);
				}

			}
		};
		thread.start();
	}

	/**
	 * 第一次生成页面时，会调用此方法
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_activity, container, false);
		btn_show_menu = (Button) view.findViewById(R.id.btn_show_menu);
		btn_show_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Assumes the host activity is a MainFragmentActivity; any other host fails with a
				// ClassCastException on click.
				SlidingMenu leftSlidingMenu = ((MainFragmentActivity)getActivity()).getSlidingMenu();
				leftSlidingMenu.toggle();
			}
		});

		home_message_listview = (ListView) view.findViewById(R.id.home_message_listview);

		// The footer is added before setAdapter, which older Android releases require for footer
		// views.
		listViewFooterView = inflater.inflate(R.layout.pull_to_refresh_loading_view, null);
		home_message_listview.addFooterView(listViewFooterView);

		homeMessageListAdapter = new HomeMesageListAdapter(getActivity(),messageList);
		home_message_listview.setAdapter(homeMessageListAdapter);
		// With normal transcript mode the list scrolls to the bottom on data changes only when the
		// last row is already visible.
		home_message_listview.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		listViewFooterView.setVisibility(View.GONE);
		
		home_message_listview.setKeepScreenOn(true);
		
		// Posted so that it runs after the first layout, when getCount includes the footer.
		home_message_listview.post(new Runnable(){
			@Override
			public void run() {
				if(home_message_listview!=null) home_message_listview.setSelection(home_message_listview.getCount());
			}
		});

		registerForContextMenu(home_message_listview);
		home_message_listview.setOnScrollListener(this);
		
		TextView tvTitle = (TextView)view.findViewById(R.id.tv_home_title);
		tvTitle.setText(Constant.COMPANY_NAME);
		
		if(LeftSlideMenuFragment.tv_nickname != null){
			LeftSlideMenuFragment.tv_nickname.setFocusable(true);
			LeftSlideMenuFragment.tv_nickname.setFocusableInTouchMode(true);
		}
		
		return view;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 5 and visibleItemCount 6 give lastItem 10. With 10 messages,
		// the footer sits at index 10, so a refresh becomes possible.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A refresh starts only when scrolling stops with the footer in view, and not while the
		// footer still shows an earlier page loading. It goes through the handler, so the request
		// is always started from the main thread.
		if (lastItem == messageList.size()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& listViewFooterView.getVisibility() != View.VISIBLE) {
			listViewFooterView.setVisibility(View.VISIBLE);
			mHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Nothing reads timeFlag; onResume only clears the flag and refreshes the unread badge.
		timeFlag = false;
		// Refreshes the unread badge on every resume.
		getUnRead();
	}

	// 暂停的时候，置定时器任务的执行条件为false
	@Override
	public void onPause() {
		super.onPause();
		// This only lowers a flag on the task. The gallery timer itself runs on until onDestroy
		// cancels it.
		if (timeTask != null) {
			timeTask.timeCondition = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer ends its thread, so no gallery post arrives after destruction.
		autoGallery.cancel();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Shows the cached reply first, then the network reply; the argument is not read.
		initChatHistroy(0);
		// The network check only warns the user; the load runs either way.
		if (!Utils.isNetworkConnected(Utils.getInstance().getContext())) {
			ToastUtil.showTextToast(Utils.getInstance().getContext(), "网络异常,请检查您的网络连接!");
		}
	}
	
	/**
	 * Counts unread messages off the main thread and posts the count as case 1024. With a blank
	 * username nothing is posted, so the badge keeps its last state.
	 */
	private void getUnRead(){
		ThreadUtil.getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				if(!"".equals(ValueUtils.getInstance().getUsername())){
					int unReadNum = DatabaseDao.getInstance(getActivity())
							.getUnReadMsgInfoCount();
					Message msg = new Message();
					msg.what = 1024;
					msg.obj = unReadNum;
					mHandler.sendMessage(msg);
				}
				
			}
		});
	}
	/**
	 * 拆分 json字符串
	 * 
	 * @param content
	 *            json 数组字符串
	 */
	public void setData(final String content) {
		try {
			// Parsed before the lists are reset, so malformed content leaves the earlier lists
			// untouched.
			JSONArray arr = new JSONArray(content);
			galleryMsgList = new ArrayList<String>();
			messageList = new ArrayList<String>();
			if(arr.length()>0){
				String lastJson = arr.getString(arr.length()-1);
				JSONObject tempL = new JSONObject(lastJson);
				JSONObject modelJsonL = new JSONObject(tempL.getString("model"));
				setMsgId(modelJsonL.getLong("id"));
			}
			
			for (int i = 0; i < arr.length(); i++) {
				String oneJson = arr.getString(i);
				JSONObject temp = new JSONObject(oneJson);
				JSONObject modelJson = new JSONObject(temp.getString("model"));
				int ttype = modelJson.getInt("ttype");
				// Body errors for one element are swallowed so that the remaining elements are
				// still read. Only ttype 1 elements contribute entries.
				try {
					String bodys = modelJson.getString("body");
					if (ttype == 1) {
						getBody(bodys);
					}
				} catch (Exception e) {
				}

			}
			
			// A zero delay queues the message like sendMessage. The gallery message is queued
			// first, so case 3 runs before case 1.
			Message galleryMsg = new Message(); // 发送图片的 主线程的 数据
			galleryMsg.what = 3;
			galleryMsg.obj = galleryMsgList;
			mHandler.sendMessageDelayed(galleryMsg, 0);

			Message msg = new Message(); // 发送消息列表的主线程的 数据
			msg.what = 1;
			msg.obj = messageList;
			mHandler.sendMessageDelayed(msg, 0);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * body is itself a JSON array string. Entries are added in order, so a malformed element stops
	 * the loop there and keeps the entries added before it.
	 */
	private void getBody(String bodys) {
		try {
			JSONArray bodyArr = new JSONArray(bodys);
			for (int j = 0; j < bodyArr.length(); j++) {
				JSONObject bodyJson = new JSONObject(bodyArr.getString(j));
				int style = bodyJson.getInt("style");
				// style 8 为图片轮播消息
				if (style == 8) {
					// The raw element string is stored; case 3 later parses it with Gson as
					// EMessageStyle8.
					galleryMsgList.add(bodyArr.getString(j));
				} else {
					messageList.add(bodyArr.getString(j));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 进入界面时，初始化消息历史记录
	 */
	private void initChatHistroy(final int type) {
		ThreadUtil.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				String homeContent = SharedPreferencesUtil
						.getInstance(getActivity()).getSharedString(
								"HOME_FRAMGMENT_MESSAGE_KEY");
				// Runs setData on this executor thread, which posts the cached lists to the
				// handler before the network request starts.
				if (!"".equals(homeContent)) {
					setData(homeContent);
				}
				
				// Starts another thread; this executor task finishes without waiting for it.
				getDataFromService();
			}
		});
	}

	/**
	 * 向下刷新
	 */
	public void refreshHChatHistory() {
		ThreadUtil.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				List<String> refList = new ArrayList<String>();
				try {
					String username;
					if ("".equals(ValueUtils.getInstance().getUsername())) {
						username = "anonymous";
					} else {
						username = ValueUtils.getInstance().getUsername();
					}
					Protocol protocol = new Protocol();
					protocol.setSerial(Utils.getSerialNum(username));
					protocol.setIcode("104");
					protocol.setEcode(HandleStaticValue.COMPANY_CODE);
					protocol.setData("");
					protocol.setRcode("");
					protocol.setRmsg("");
					Request104 request = new Request104();
					request.setMsg_id(getMsgId());
					request.setCount(10);
					protocol.setData(JSONUtils.toJSON(request));
					
					String result = UserActionImpl.getInstance().obtainHomeData(protocol);

					if (result != null) {
						LogUtils.lizp("msgID:"+getMsgId()+"刷新到的数据："+result);
						
						JSONArray arr = new JSONArray(result);
						if(arr.length()>0){
							String lastJson = arr.getString(arr.length()-1);
							JSONObject tempL = new JSONObject(lastJson);
							JSONObject modelJsonL = new JSONObject(tempL.getString("model"));
							setMsgId(modelJsonL.getLong("id"));
						}
						// Unlike setData, any parse error here ends the whole loop. Rows collected
						// before the error are still posted by the finally block.
						for (int i = 0; i < arr.length(); i++) {
							String oneJson = arr.getString(i);
							JSONObject temp = new JSONObject(oneJson);
							JSONObject modelJson = new JSONObject(temp.getString("model"));
							int ttype = modelJson.getInt("ttype");
							String bodys = modelJson.getString("body");
							if (ttype == 1) {
								JSONArray bodyArr = new JSONArray(bodys);
								for (int j = 0; j < bodyArr.length(); j++) {
									JSONObject bodyJson = new JSONObject(bodyArr.getString(j));
									int style = bodyJson.getInt("style");
									if (style != 8) {
										refList.add(bodyArr.getString(j));
									}
								}
							}
						}

					}
				} catch (XMPPException e) {
					e.printStackTrace();
				} catch (Exception e) {
					Log.e("HomeFragment", "request 104 error:", e);
				} finally{
					// Always posted, even after a null reply or a failure. An empty refList makes
					// case 4 show "no more data" and remove the footer, which ends paging for this
					// view.
					Message msg = new Message();
					msg.what = 4;
					msg.obj = refList;
					mHandler.sendMessageDelayed(msg, 0);
				}
			}
		});
	}

	/**
	 * Shows the gallery layout and rebuilds the point row. Each call also restarts the timer, so
	 * the cached and the fresh reply leave only one timer advancing the gallery.
	 */
	private void InitGuideGalleryHandle(View view, int imageCount)
			throws ParseException {
		view.findViewById(R.id.home_layout_gallery).setVisibility(View.VISIBLE);
		view.findViewById(R.id.home_layout_onepic).setVisibility(View.GONE);
		
		//图片集合
		images_ga = (GuideGallery) view.findViewById(R.id.image_wall_gallery);
		images_ga.setHomeFragment(this);

		LinearLayout pointLinear = (LinearLayout) view.findViewById(R.id.gallery_point_linear);
		// Cleared first because this runs once for the cached reply and again for the fresh one,
		// and the point row must match the newest picture count.
		pointLinear.removeAllViews();
		for (int i = 0; i < imageCount; i++) {
			ImageView pointView = new ImageView(getActivity());
			// The first point starts as current, matching the gallery's initial selection.
			if (i == 0) {
				pointView.setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				pointView.setBackgroundResource(R.drawable.feature_point);
			}
			pointLinear.addView(pointView);
		}
		images_ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Same link rule as the single-picture click in case 3.
				ADImageInfo adImage = (ADImageInfo)view.getTag();
				if(adImage!=null){
					String url = adImage.getPicURL();
					if(!"".equals(url.trim()) && url.length()>7 && (url.startsWith("http://") || url.startsWith("https://"))){
						Intent it = new Intent(Intent.ACTION_VIEW,
		            			Uri.parse(url));
						getActivity().startActivity(it);
					}
				}else{
					ToastUtil.showTextToast(Utils.getInstance().getContext(), "没有连接地址...");
				}
			}
		});

		// 初始化定时器，自动切换到下一张图片
		timeTask = new ImageTimerTask();
		// A cancelled Timer rejects new tasks with IllegalStateException, so a new Timer is
		// created instead of reusing the old one.
		autoGallery.cancel();
		autoGallery = new Timer();
		autoGallery.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {

				try {
					// Each run sleeps 4 s inside a 4 s fixed-rate schedule. The first run starts
					// at 4 s and posts at 8 s; the next is already due, so it runs at once and
					// posts at 12 s, then 16 s, and so on.
					Thread.sleep(4 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The next index is the selected one plus one; case 2 applies it on the main
				// thread.
				galleryPosition = images_ga.getSelectedItemPosition() + 1;
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("pos", galleryPosition);
				msg.setData(data);
				msg.what = 2;
				mHandler.sendMessage(msg);

			}
		}, 4 * 1000, 4 * 1000);

	}

	/**
	 * 改变point圆点按钮
	 * 
	 * @param cur
	 */
	public void changePointView(int cur) {
		// Moves the "current" drawable from the point at pointPosition to the point at cur. For
		// example, pointPosition 0 and cur 2 reset point 0, mark point 2 and store 2. If either
		// index has no child, getChildAt returns null and nothing changes.
		LinearLayout pointLinear = (LinearLayout) getActivity().findViewById(R.id.gallery_point_linear);
		View view = pointLinear.getChildAt(pointPosition);
		View curView = pointLinear.getChildAt(cur);
		if (null != view && null != curView) {
			ImageView pointView = (ImageView) view;
			ImageView curPointView = (ImageView) curView;
			pointView.setBackgroundResource(R.drawable.feature_point);
			curPointView.setBackgroundResource(R.drawable.feature_point_cur);
			pointPosition = cur;
		}
	}

	/**
	 * Computes the next gallery position, but nothing schedules it. timeCondition is only
	 * written, in onPause, and never read.
	 */
	public class ImageTimerTask extends TimerTask {

		// 定时器 线程执行的条件 ,volatile 这个属性使用是为了确保timeCondition 的可见性
		public volatile boolean timeCondition = true;

		@Override
		public void run() {
			try {
				// The same index step as the Timer task in InitGuideGalleryHandle, without the
				// sleep.
				galleryPosition = images_ga.getSelectedItemPosition() + 1;
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("pos", galleryPosition);
				msg.setData(data);
				msg.what = 2;
				mHandler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
