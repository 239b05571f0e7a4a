/*
 * Runs a chat screen: a list of stored and live messages above an input bar that switches between
 * text with emoji, a hold-to-talk voice button and a "+" tool panel for picking or taking photos.
 * Outgoing text, picture and voice messages are built in sendMsgHandle, shown at once through the
 * adapter, written to the database and handed to SendRequest. Send results come back as app
 * broadcasts and are matched to messages by serial number. History is paged from the database on a
 * pool thread and posted to mHandler, which also drives the one-second voice countdown and the
 * end-of-recording step. Pictures come from the gallery or camera, then pass a size check in
 * gotoImgPreview and a preview activity before they are sent.
 */
package com.drarano.epccp.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.drarano.epccp.EPCCPApplication;
import com.drarano.epccp.ParentFragment;
import com.drarano.epccp.R;
import com.drarano.epccp.adapter.ChatToolAdapter;
import com.drarano.epccp.adapter.FaceAdapter;
import com.drarano.epccp.adapter.MesageListAdapter;
import com.drarano.epccp.constant.Constant;
import com.drarano.epccp.db.dao.DatabaseDao;
import com.drarano.epccp.handler.SendRequest;
import com.drarano.epccp.ui.LoginActivity;
import com.drarano.epccp.ui.MainFragmentActivity;
import com.drarano.epccp.ui.SamplePictureActivity;
import com.drarano.epccp.ui.widget.ChatVoiceDialog;
import com.drarano.epccp.ui.widget.pulltorefresh.IMPullDownView;
import com.drarano.epccp.ui.widget.pulltorefresh.OnListViewBottomListener;
import com.drarano.epccp.ui.widget.pulltorefresh.OnListViewTopListener;
import com.drarano.epccp.ui.widget.pulltorefresh.OnRefreshAdapterDataListener;
import com.drarano.epccp.util.CurrentDate;
import com.drarano.epccp.util.ExpressionUtil;
import com.drarano.epccp.util.FileUtil;
import com.drarano.epccp.util.ImUtils;
import com.drarano.epccp.util.ImageUtil;
import com.drarano.epccp.util.ThreadUtil;
import com.drarano.epccp.util.ToastUtil;
import com.drarano.epccp.util.Utils;
import com.drarano.epccp.util.VoiceProcess;
import com.drarano.epccp.vo.ChatToolInfo;
import com.drarano.epccp.vo.MsgInfo;
import com.drarano.epccphandle.common.HandleStaticValue;
import com.drarano.epccphandle.util.ValueUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 短信发送fragment
 * 
 */
@SuppressLint("HandlerLeak")
public class MessageFragment extends ParentFragment implements OnTouchListener {
	// message view start

	private static final int FACE_PAGE_SIZE = 21;
	/**
	 * Tools per pager page. toolListener maps a tapped cell to toolList[toolIndexPage * 8 +
	 * position], so this must agree with CHAT_TOOL_SIZE, which is used to count the pages.
	 */
	private static final int CHAT_PAGE_SIZE = 8;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	/**
	 * Float twin of FACE_PAGE_SIZE so the page count divides without truncation: 45 faces give
	 * ceil(45 / 21.0) = 3 pages, where int division would give 2.
	 */
	private static final float FACE_PAGE_SIZE_FLOAT = 21.0f;
	/**
	 * With the two tools from getToolData, ceil(2 / 8.0) = 1 page, which makes createChatToolView
	 * hide the dot indicator.
	 */
	private static final float CHAT_TOOL_SIZE = 8.0f;
	// 语音消息参数
	private static final int voiceMaxLen = 60;
	private static final int hidden_time = 6;
	/**
	 * Seconds left in the current recording. It is reset to voiceMaxLen on each press and on
	 * release, and counted down once per HIDDEN_VOICE message.
	 */
	private static int voiceLengTime = 60;
	private static int recLen = 6;
	/**
	 * Name of the camera output file. It is static, so the value set in takePhotoForCamera is
	 * still there when onActivityResult rebuilds the path for OPEN_CAMERA.
	 */
	private static String fileName = "";
	/**
	 * Request codes for startActivityForResult. onActivityResult also handles 5 for the picture
	 * preview and 7 for location.
	 */
	private static final int OPEN_PHOTO_ALBUM = 1;
	private static final int OPEN_CAMERA = 2;
	/**
	 * mHandler message codes: DELAY_VOICE ends a recording, HIDDEN_VOICE is the one-second
	 * countdown tick, the two upload codes are handled as no-ops and SHOW_ERROR_MSG toasts
	 * msg.obj.
	 */
	private static final int DELAY_VOICE = 20;
	private static final int HIDDEN_VOICE = 100;
	private static final int UPLOAD_PIC_SUCCESS = 101;
	private static final int UPLOAD_VOICE_SUCCESS = 102;
	private static final int SHOW_ERROR_MSG = 103;
	public static final String KEY_PHOTO_PATH = "photo_path";
	// 记录当前页
	private static int CurrentPage = 1;
	/**
	 * Paging state for the database history. PageCount is set by initChatHistory, and CurrentPage
	 * walks down from it on each pull-down refresh; both are static, so every instance of this
	 * fragment shares them.
	 */
	private static int PageCount = 1;

	private EditText chat_edit_sendmessage;// 聊天内容
	private Button chat_btn_send;// 发送聊天内容
	private Button chat_btn_face;// 表情
	private Button btn_show_menu;
	private Button chat_btn_add;// 工具条
	private Button chat_btn_voice;// 语音切换
	private Button chat_btn_speak; // 语音
	private LinearLayout linearLayout_face;// 表情view
	private LinearLayout linearLayout_chat_tool;// 工具条View
	private LinearLayout chat_layout_text;
	private LinearLayout chat_layout_voice;// 语音按钮
	private ListView chat_message_listview;// 聊天listview
	private IMPullDownView imPullDownView;
	private MesageListAdapter adapter;// 短信
	private boolean isFace = true;
	private boolean isShowVoice = true;
	/**
	 * Backing list given to MesageListAdapter in onCreateView. GET_MESSAGE_HISTORY replaces its
	 * contents, REFRESH_MESSAGE_HISTORY prepends older pages, and the send-state broadcasts search
	 * it by serial number.
	 */
	private List<MsgInfo> msgInfoList = new ArrayList<MsgInfo>();
	private InputMethodManager inputMethodManager;
	private View listViewHeadView;// listview顶部view
	// 表情start
	private ViewPager viewPager;//
	private ArrayList<View> pageViews;//
	private ImageView[] imageViews;//
	private ImageView imageView;//
	private ViewGroup chatToolView;//
	private ViewGroup groupView;//
	// 表情end

	// 聊天至工具条start
	private ViewGroup toolGroupView;// 工具条表示按钮容器
	private ArrayList<View> toolPageViews;// 工具条某一页
	private ImageView toolImageView;// 工具条每页按钮
	private ViewPager toolViewPager;// 工具条文件容器
	private ImageView[] toolImageViews;// 工具条每页按钮容器

	private static List<ChatToolInfo> toolList;// 工具条集合
	private int toolIndexPage;// 当前页
	// 聊天至工具条end

	// 语音参数start
	private VoiceProcess voicePro;
	private Timer timer;
	/**
	 * Holds the start second of a recording while it runs, then the measured length in seconds
	 * once DELAY_VOICE computes it, and 0 between recordings.
	 */
	private int voiceLen = 0;
	/**
	 * Serial-number file name of the current recording, without extension. sendMsgHandle(3)
	 * appends .amr to rebuild the path that startRecordVoice was given.
	 */
	private String voiceName = "";
	private int posTemp = -1;
	/**
	 * Bound to the thread that creates the fragment. The pool-thread history loads and the delayed
	 * voice messages land here, so the list and view updates below all run on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted on ACTION_UP. It stops the recorder, then either sends the clip or deletes
			// its file when the finger was dragged up to cancel.
			case DELAY_VOICE:
				stopRecordVoice();
				if (isSendVoice) {
					int time = CurrentDate.getCurrentTime_Second();
					// The second-of-day counter wraps at 86400. A clip started at 86395 and
					// stopped at 5 gives (86400 - 86395) + 5 = 10 seconds; one started at 100 and
					// stopped at 112 gives 12.
					if (voiceLen > time)
						voiceLen = (86400 - voiceLen) + time;
					else
						voiceLen = time - voiceLen;
					// Clips shorter than 1 second or longer than voiceMaxLen are not sent.
					if (voiceLen < 1 || voiceLen > voiceMaxLen) {
						// 长度不在规定范围内，不发送

					} else {
						sendMsgHandle(3);
					}
				} else {
					voicePro.deleteVoiceFile();
				}
				// Resets the per-recording state so the next press starts with sending enabled and
				// no length.
				isSendVoice = true;
				voiceLen = 0;
				posTemp = -1;
				break;
			case HIDDEN_VOICE:
				// Counts down only while the button is held. ACTION_UP clears isCanVoice and
				// removes pending ticks, which ends the chain of one-second reposts.
				if (isCanVoice) {
					voiceLengTime--;
					if (voiceLengTime > 0) {
						Message message = mHandler.obtainMessage(HIDDEN_VOICE);
						mHandler.sendMessageDelayed(message, 1000);
					} else {
						// At zero the recording is cut off and sent as a full voiceMaxLen clip
						// without waiting for the finger to lift. Setting isCanVoice to false
						// stops further ticks.
						if (voiceLengTime == 0) {
							if (voiceDlg != null) { // 隐藏dialog
								voiceDlg.dismiss();
								voiceDlg = null;
							}
							voiceLen = voiceMaxLen; // 一分钟语音
							chat_btn_speak.setText("按住说话");
							stopRecordVoice(); // 停止录音
							sendMsgHandle(3); // 发送语音消息

							isCanVoice = false;
						}
					}
				}
				break;
			case 200:
				ToastUtil.showTextToast(Utils.getInstance().getContext(), "消息发送失败！");
				break;
			// Initial load: the list is replaced with the last page and scrolled to the end. A
			// null result leaves the list untouched.
			case GET_MESSAGE_HISTORY:
				List<MsgInfo> msgList = (List<MsgInfo>) msg.obj;
				if (msgList != null) {
					msgInfoList.clear();
					msgInfoList.addAll(msgList);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						chat_message_listview.setSelection(chat_message_listview.getCount());
					}
				}
				break;
			case REFRESH_MESSAGE_HISTORY:
				List<MsgInfo> historyList = (List<MsgInfo>) msg.obj;
				// null means there is no earlier page, because CurrentPage was already 1 or below.
				// The list stays on position 1, just after the header, and the pull-down view is
				// told it may close.
				if (historyList == null) {
					if (chat_message_listview != null) {
						chat_message_listview.setSelection(1);
					}
					if (imPullDownView != null) {
						imPullDownView.setIsCloseTopAllowRefresh(true);
					}
					return;
				} else {
					if (imPullDownView != null) {
						imPullDownView.setIsCloseTopAllowRefresh(false);
					}
					if (VoiceProcess.player != null) {
						VoiceProcess.player.stop();
						VoiceProcess.player.reset();
					}
					// Older messages go in at index 0. Selecting historyList.size() keeps the view
					// where the prepended page meets the rows already shown: with 10 new rows the
					// selection is position 10, the last new row after the header.
					msgInfoList.addAll(0, historyList);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						chat_message_listview.setSelection(historyList.size());
					}
				}
				break;
			case UPLOAD_PIC_SUCCESS:
				break;
			case UPLOAD_VOICE_SUCCESS:
				break;
			case SHOW_ERROR_MSG:
				if (msg.obj != null) {
					ToastUtil.showTextToast(Utils.getInstance().getContext(), msg.obj.toString());
				}
				break;
			default:
				break;
			}
		};
	};
	// 语音的参数
	private ChatVoiceDialog voiceDlg = null;
	private Boolean isSendVoice = true;
	private int x = 0;
	private int y = 0;
	private int btnY = 0;
	private Boolean isCanVoice = false;

	// Location的参数
	private String locationInfo = "";

	// send pic
	private String picPath = "";
	private String uploadPicPath = "";

	private MsgInfo sendMsgInfo = null;

	private String to = HandleStaticValue.COMPANY_CODE;
	private String tname = "";

	private final int GET_MESSAGE_HISTORY = 201;
	private final int REFRESH_MESSAGE_HISTORY = 202;
	private int PageSize = 10;
	// 用来记录新加载记录数
	private int newDataCount;

	private int indexPage;
	private GestureDetector mGesture = null;
	private int scrolledX;
	private int scrolledY;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_activity, container, false);

		isFace = true;
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// A missing username or a logged-out state sends the user to LoginActivity, closes the
		// app's activities through finishAll and returns a null view, so none of the widgets below
		// are set up.
		if (("".equals(ValueUtils.getInstance().getUsername())) || (!ValueUtils.getInstance().isLogined())) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			EPCCPApplication.getsInstance().finishAll();
			view = null;
		} else {
			initView(view);
			createFaceView(view);// 初始化 表情面板
			createChatToolView(view);// 初始化 工具条面板
			// Caps input at Constant.MESSAGE_MAX_LENGTH characters. The watcher below also swaps
			// the send button with the "+" button as the text empties or fills.
			chat_edit_sendmessage.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Constant.MESSAGE_MAX_LENGTH) });
			chat_edit_sendmessage.addTextChangedListener(new TextWatcher() {
				String messageStr = "";

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Stores the trimmed text for afterTextChanged, which runs after this callback
					// for the same edit.
					messageStr = s.toString().trim();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String content = ImUtils.getFaceString(messageStr);
					// At 20 or more emoji codes after conversion, only the warning is shown and
					// the buttons keep their state. The send button itself allows up to 49.
					if (ExpressionUtil.getExpressionCount(ExpressionUtil.getExpressionPattern(content), new SpannableString(content), 0) >= 20) {
						ToastUtil.showTextToast(Utils.getInstance().getContext(), "表情数量达到上限，请删除！");
					} else if ("".equals(messageStr) || messageStr.length() <= 0) {
						chat_btn_send.setVisibility(View.GONE);
						chat_btn_add.setVisibility(View.VISIBLE);

					} else {
						chat_btn_send.setVisibility(View.VISIBLE);
						chat_btn_add.setVisibility(View.GONE);
						if (s.toString().trim().length() > Constant.MESSAGE_MAX_LENGTH) {
							ToastUtil.showTextToast(Utils.getInstance().getContext(), "输入的字符过长，系统自动截取！");
							chat_btn_face.setEnabled(false);
						} else {
							chat_btn_face.setEnabled(true);
						}
					}
				}
			});

			chat_edit_sendmessage.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Focusing the text box closes both panels and puts the face and "+" buttons
					// back to their default icons.
					if (hasFocus) {
						chat_btn_face.setBackgroundResource(R.drawable.icon_face_selector);
						linearLayout_face.setVisibility(View.GONE);
						linearLayout_chat_tool.setVisibility(View.GONE);
						chat_btn_add.setBackgroundResource(R.drawable.icon_more_selector);
						isFace = true;
					}
				}
			});

			chat_edit_sendmessage.setOnClickListener(this);

			// The header row holds the pull-to-refresh header at position 0, which is why the list
			// positions used below are offset by one. TRANSCRIPT_MODE_NORMAL scrolls to new rows
			// only when the list is already at the bottom.
			adapter = new MesageListAdapter(getActivity(), msgInfoList, EPCCPApplication.mExpressionFetcher);
			listViewHeadView = inflater.inflate(R.layout.pull_to_refresh_list_header, null);
			chat_message_listview.addHeaderView(listViewHeadView);
			chat_message_listview.setAdapter(adapter);
			chat_message_listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			chat_message_listview.setKeepScreenOn(true);
			// Posted so the jump to the last row happens after the list has been laid out with its
			// adapter.
			chat_message_listview.post(new Runnable() {
				@Override
				public void run() {
					if (chat_message_listview != null) {
						chat_message_listview.setSelection(chat_message_listview.getCount());
					}
				}
			});
			registerForContextMenu(chat_message_listview);
			// Wires IMPullDownView to this fragment's refresh, top and bottom callbacks.
			// setIsCloseTopAllowRefresh is later toggled by REFRESH_MESSAGE_HISTORY.
			imPullDownView.setTopViewInitialize(true);
			imPullDownView.setIsCloseTopAllowRefresh(false);
			imPullDownView.setHasbottomViewWithoutscroll(false);
			imPullDownView.setOnRefreshAdapterDataListener(mOnRefreshAdapterDataListener);
			imPullDownView.setOnListViewTopListener(mOnListViewTopListener);
			imPullDownView.setOnListViewBottomListener(mOnListViewBottomListener);
			imPullDownView.setObjectFragment(this);
			imPullDownView.setMessageType(2);// 设置为短信顶部一直可以刷新
			// Set while this screen is shown. onPause clears it and onResume sets it again.
			EPCCPApplication.IN_CHAT_TAG = true;
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The receiver is registered here whatever the login state, and onDestroy unregisters it.
		registerBroadcastReceiver();// 注册广播
		if (!"".equals(ValueUtils.getInstance().getUsername())) {
			// Marks the stored messages as read, then loads the last page on a pool thread.
			DatabaseDao.getInstance(getActivity()).updateMsgInfoToRead();
			initChatHistory();
		}
		// mOnTouchListener feeds every touch on the message list to this detector.
		mGesture = new GestureDetector(Utils.getInstance().getContext(), new GestureListener());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 取消注册广播
		if (mBroadcastReceiver != null) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
		EPCCPApplication.IN_CHAT_TAG = false;
	}

	/**
	 * Only onDown does work: any touch on the list hides the keyboard and both panels. onScroll
	 * returns false and onDown returns the superclass value, so the detector reports the touch as
	 * unhandled and the list still scrolls.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			hideKeyboard();
			linearLayout_face.setVisibility(View.GONE);
			linearLayout_chat_tool.setVisibility(View.GONE);
			chat_btn_face.setBackgroundResource(R.drawable.icon_face_normal);
			chat_btn_add.setBackgroundResource(R.drawable.icon_more_normal);
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

	}

	/**
	 * Binds the widgets from the inflated layout and routes their clicks to onClick. The speak
	 * button also gets this fragment as its touch listener for press-and-hold recording, and the
	 * list gets mOnTouchListener.
	 */
	private void initView(View view) {
		this.chat_btn_send = (Button) view.findViewById(R.id.chat_btn_send);
		this.chat_btn_speak = (Button) view.findViewById(R.id.chat_btn_speak);
		this.chat_edit_sendmessage = (EditText) view.findViewById(R.id.chat_edit_sendmessage);
		this.chat_btn_face = (Button) view.findViewById(R.id.chat_btn_face);
		this.chat_btn_add = (Button) view.findViewById(R.id.chat_btn_add);
		this.chat_btn_voice = (Button) view.findViewById(R.id.chat_btn_voice);
		this.btn_show_menu = (Button)view.findViewById(R.id.btn_show_menu);
		this.linearLayout_face = (LinearLayout) view.findViewById(R.id.linearLayout_face);
		this.linearLayout_chat_tool = (LinearLayout) view.findViewById(R.id.linearLayout_chat_tool);
		this.chat_layout_text = (LinearLayout) view.findViewById(R.id.chat_layout_text);
		this.chat_layout_voice = (LinearLayout) view.findViewById(R.id.chat_layout_voice);
		this.chat_message_listview = (ListView) view.findViewById(R.id.chat_message_listview);
		this.imPullDownView = (IMPullDownView) view.findViewById(R.id.chat_activity_pull_down_view);
		TextView tv_titlename = (TextView) view.findViewById(R.id.chat_titile_text_name);
		tv_titlename.setText(Constant.MENU_TWO);

		this.chat_btn_speak.setOnClickListener(this);
		this.chat_btn_face.setOnClickListener(this);
		this.chat_btn_add.setOnClickListener(this);
		this.chat_btn_voice.setOnClickListener(this);
		this.chat_btn_send.setOnClickListener(this);
		this.chat_btn_speak.setOnTouchListener(this);
		this.btn_show_menu.setOnClickListener(this);
		chat_message_listview.setOnTouchListener(mOnTouchListener);

	}

	// 隐藏键盘
	private void hideKeyboard() {
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(chat_edit_sendmessage.getWindowToken(), 0);
		}
	}

	// 显示键盘
	private void showKeyboard() {
		// Does nothing when the activity has no focused view. Otherwise it toggles the soft
		// keyboard and moves focus to the text box.
		if (getActivity().getCurrentFocus() != null) {
			// 显示键盘
			inputMethodManager.showSoftInputFromInputMethod(chat_edit_sendmessage.getWindowToken(), 0);
			inputMethodManager.toggleSoftInputFromWindow(chat_edit_sendmessage.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
			chat_edit_sendmessage.setFocusable(true);
			chat_edit_sendmessage.setFocusableInTouchMode(true);
			chat_edit_sendmessage.requestFocus();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_show_menu:
			// The host activity must be MainFragmentActivity; under any other activity this cast
			// throws ClassCastException.
			SlidingMenu leftSlidingMenu = ((MainFragmentActivity)getActivity()).getSlidingMenu();
			leftSlidingMenu.toggle();
			hideKeyboard();
			break;
		case R.id.chat_btn_speak:
			// These checks run on the click that follows a press. Clearing isShowVoice makes
			// onTouch ignore later presses of the speak button. A value of 10 or less from
			// ImUtils.getSDSize() counts as too little space.
			if (!ImUtils.checkHaveSDcard()) {
				isShowVoice = false;
				ToastUtil.showTextToast(Utils.getInstance().getContext(), "没有检测到SD卡，不支持语音发送！");

			} else {
				if (ImUtils.getSDSize() <= 10) {
					isShowVoice = false;
					ToastUtil.showTextToast(Utils.getInstance().getContext(), "SD卡空间不足，不支持语音发送！");
					// 如果存储空间不足，要保持toggle状态的一致
					chat_layout_text.setVisibility(View.VISIBLE);
					chat_layout_voice.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.chat_btn_voice:
			hideKeyboard();
			linearLayout_chat_tool.setVisibility(View.GONE);
			linearLayout_face.setVisibility(View.GONE);
			chat_btn_add.setBackgroundResource(R.drawable.icon_more_selector);
			// Toggles between the text row and the hold-to-talk row. Going back to text also
			// reopens the keyboard.
			if (chat_layout_text.getVisibility() == View.VISIBLE) {
				chat_layout_text.setVisibility(View.GONE);
				chat_layout_voice.setVisibility(View.VISIBLE);
			} else {
				chat_layout_text.setVisibility(View.VISIBLE);
				chat_layout_voice.setVisibility(View.GONE);
				showKeyboard();
			}
			break;
		case R.id.chat_btn_face:
			// 是否显示表情库view
			chat_layout_text.setVisibility(View.VISIBLE);
			chat_layout_voice.setVisibility(View.GONE);
			linearLayout_chat_tool.setVisibility(View.GONE);
			chat_btn_add.setBackgroundResource(R.drawable.icon_more_selector);
			// The face button works as a toggle. Opening the panel hides the keyboard and shows
			// the keyboard icon; a second press closes the panel and brings the keyboard back.
			if (linearLayout_face.getVisibility() == View.VISIBLE) {
				showKeyboard();
				linearLayout_face.setVisibility(View.GONE);
				chat_btn_face.setBackgroundResource(R.drawable.icon_face_selector);
			} else {
				hideKeyboard();
				linearLayout_face.setVisibility(View.VISIBLE);
				chat_btn_face.setBackgroundResource(R.drawable.icon_keyword_selector);
			}

			break;
		case R.id.chat_btn_add:
			// 是否显示“+”号的工具条
			chat_layout_text.setVisibility(View.VISIBLE);
			chat_layout_voice.setVisibility(View.GONE);
			chat_btn_face.setBackgroundResource(R.drawable.icon_face_selector);
			// Same toggle pattern for the "+" tool panel, which also closes the face panel when it
			// opens.
			if (linearLayout_chat_tool.getVisibility() == View.GONE) {
				hideKeyboard();
				// 关闭虚拟键盘
				linearLayout_chat_tool.setVisibility(View.VISIBLE);
				linearLayout_face.setVisibility(View.GONE);
				chat_btn_add.setBackgroundResource(R.drawable.icon_more_pressed);
			} else {
				showKeyboard();
				linearLayout_chat_tool.setVisibility(View.GONE);
				chat_btn_add.setBackgroundResource(R.drawable.icon_more_selector);
			}

			break;
		case R.id.chat_btn_send:// 发送消息
			// Counts emoji after ImUtils.getFaceString conversion, and 50 or more blocks sending.
			// sendMsgHandle reads the text box again on its own.
			String content = chat_edit_sendmessage.getText().toString().trim();
			content = ImUtils.getFaceString(content);
			if (ExpressionUtil.getExpressionCount(ExpressionUtil.getExpressionPattern(content), new SpannableString(content), 0) >= 50) {
				ToastUtil.showTextToast(Utils.getInstance().getContext(), "表情数量达到上限，请删除！");
			} else {
				sendMsgHandle(1);
			}
			break;
		case R.id.chat_message_layout:
			break;
		case R.id.chat_edit_sendmessage:
			chat_btn_face.setBackgroundResource(R.drawable.icon_face_selector);
			linearLayout_face.setVisibility(View.GONE);
			linearLayout_chat_tool.setVisibility(View.GONE);
			chat_btn_add.setBackgroundResource(R.drawable.icon_more_selector);
			isFace = true;
			break;
		default:
			linearLayout_face.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * sendMsgHandle 消息处理 发送消息
	 */
	private void sendMsgHandle(int msgType) {
		// 每条消息都需要传递的属性
		String curtime = ImUtils.getCurrHeartTime();
		// msgType picks the payload: 1 is text from the box, 2 is a picture from picPath, 3 is
		// voice from voiceName and voiceLen. For types 1 to 3 the message is shown in the list,
		// scrolled into view and written to the database before SendRequest is called, so it
		// appears even when offline.
		MsgInfo msgInfo = new MsgInfo();
		msgInfo.setSendTime(curtime);// 时间
		msgInfo.setMsgType(msgType);// 消息类型
		msgInfo.setSendType(1);// 发送类型
		msgInfo.setUnRead(1);

		msgInfo.setSendTo(to);// 发送给谁
		msgInfo.setSendToName(tname);
		msgInfo.setMsgContent("");// 文本消息内容
		// The serial number is the key that the send-state and send-failed broadcasts use to find
		// this message in msgInfoList.
		msgInfo.setSerialNum(Utils.getSerialNum(ValueUtils.getInstance().getUsername()));// 序列号
		// Send state is 0 when a network is connected and 1 otherwise. The send-failed broadcast
		// also sets 1, so an offline message starts out in the failed state.
		if (ImUtils.isNetworkConnected(getActivity())) {
			msgInfo.setSendState(0);// 发送状态
		} else {
			msgInfo.setSendState(1);// 发送状态
			ToastUtil.showTextToast(getActivity(), "无网络，消息发送失败！");
		}

		if (msgType == 1) {
			String content = chat_edit_sendmessage.getText().toString().trim();
			content = ImUtils.getFaceString(content);
			msgInfo.setMsgContent(content);
			// Clearing the box fires the TextWatcher, which swaps the send button back to "+".
			chat_edit_sendmessage.setText("");
			adapter.addMessage(msgInfo);
			chat_message_listview.setSelection(chat_message_listview.getCount());
			// 保存到Db
			DatabaseDao.getInstance(getActivity()).executeWriteMsgInfo(msgInfo);
			SendRequest.sendMsgToService(msgInfo);
		} else if (msgType == 2) {
			msgInfo.setPicPath(picPath);
			msgInfo.setMsgContent(uploadPicPath);
			adapter.addMessage(msgInfo);
			chat_message_listview.setSelection(chat_message_listview.getCount());
			// 保存到Db
			DatabaseDao.getInstance(getActivity()).executeWriteMsgInfo(msgInfo);
			SendRequest.SendPicToService(msgInfo, getActivity());
		} else if (msgType == 3) {
			// Rebuilds the path of the file recorded in onTouch: VoiceProcess.FILE_PATH, then the
			// serial name, then .amr.
			String voicePath = VoiceProcess.FILE_PATH + voiceName + ".amr";
			msgInfo.setVoiceLen(voiceLen);
			msgInfo.setVoicePath(voicePath);
			adapter.addMessage(msgInfo);
			chat_message_listview.setSelection(chat_message_listview.getCount());
			// 保存到Db
			DatabaseDao.getInstance(getActivity()).executeWriteMsgInfo(msgInfo);
			SendRequest.SendVoiceToService(msgInfo, getActivity());
		} else if (msgType == 5) {
			msgInfo.setMsgContent(locationInfo);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		EPCCPApplication.IN_CHAT_TAG = false;
		// Stops playback and resets the static VoiceProcess player, animation and icon so nothing
		// plays while the screen is paused. The icon image depends on VoiceProcess.sendType.
		if (VoiceProcess.player != null) {
			VoiceProcess.player.stop();
			VoiceProcess.player.reset();
		}
		if (VoiceProcess.anim != null) {
			VoiceProcess.anim.stop();
		}
		if (VoiceProcess.imageView != null) {
			if (VoiceProcess.sendType == 0) {
				VoiceProcess.imageView.setBackgroundResource(R.drawable.speak_s_03);
			} else {
				VoiceProcess.imageView.setBackgroundResource(R.drawable.speak_r_03);
			}
		}
		if (VoiceProcess.animState != null) {
			VoiceProcess.animState.clear();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets the animation and icon the same way as onPause, but does not touch the player.
		if (VoiceProcess.anim != null) {
			VoiceProcess.anim.stop();
		}
		if (VoiceProcess.imageView != null) {
			if (VoiceProcess.sendType == 0) {
				VoiceProcess.imageView.setBackgroundResource(R.drawable.speak_s_03);
			} else {
				VoiceProcess.imageView.setBackgroundResource(R.drawable.speak_r_03);
			}
		}
		EPCCPApplication.IN_CHAT_TAG = true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the speak button reaches the switch below, and nothing happens once a failed SD
		// card check has cleared isShowVoice. btnY is the screen y of the voice row's top plus the
		// button height, and it is the reference for the cancel gesture.
		if (isShowVoice) {
			int[] location = new int[2];
			chat_layout_voice.getLocationOnScreen(location);
			btnY = location[1] + chat_btn_speak.getHeight();
			switch (v.getId()) {
			case R.id.chat_btn_speak:
				chat_btn_speak.setBackgroundResource(R.drawable.chat_btn_speak_pressed);
				// On press: stop any playback, show the recording dialog, start a new .amr file
				// named by a fresh serial number, record the start second in voiceLen and post the
				// first countdown tick one second later.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (VoiceProcess.player != null) {
						VoiceProcess.player.stop();
						VoiceProcess.player.reset();
					}
					if (VoiceProcess.anim != null) {
						VoiceProcess.anim.stop();
					}
					if (VoiceProcess.imageView != null) {
						if (VoiceProcess.sendType == 0) {
							VoiceProcess.imageView.setBackgroundResource(R.drawable.speak_s_03);
						} else {
							VoiceProcess.imageView.setBackgroundResource(R.drawable.speak_r_03);
						}
					}
					if (VoiceProcess.animState != null) {
						VoiceProcess.animState.clear();
					}
					if (voiceDlg == null) {
						voiceDlg = ChatVoiceDialog.getDialogInstance(getActivity());
					}
					voiceDlg.show();
					chat_btn_speak.setText(getString(R.string.messagefragment_speak_over));
					voiceName = Utils.getSerialNum(ValueUtils.getInstance().getUsername());// 获取语音文件名称
					// 开始录音
					startRecordVoice(voiceName + ".amr");
					voiceLen = CurrentDate.getCurrentTime_Second();
					voiceLengTime = voiceMaxLen;
					isCanVoice = true;
					if (isCanVoice) {
						Message message = mHandler.obtainMessage(HIDDEN_VOICE);
						mHandler.sendMessageDelayed(message, 1000);
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					y = (int) event.getRawY();
					// Dragging more than 240 pixels above btnY marks the clip for cancel. With
					// btnY at 1800, a finger at 1500 gives 300 and cancels, while a finger at 1700
					// gives 100 and keeps sending; moving back down enables sending again.
					if (btnY - y > 240) { // 手指移至说话按钮之上 说明用户想取消发送
						if (voiceDlg != null) {
							voiceDlg.cancelSend();
							isSendVoice = false;
						}
					} else { // 手指移至说话按钮之下，说明用户继续发送
						if (voiceDlg != null) {
							voiceDlg.goonVoice();
							isSendVoice = true;
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					isCanVoice = false;
					// The countdown ends with the press; otherwise a new press within a second would run two.
					mHandler.removeMessages(HIDDEN_VOICE);
					voiceLengTime = voiceMaxLen;
					chat_btn_speak.setText(getString(R.string.messagefragment_speak_start));
					chat_btn_speak.setBackgroundResource(R.drawable.chat_btn_speak_normal);
					// Ending the recording is left to DELAY_VOICE on mHandler, which reads
					// isSendVoice as the last move left it.
					mHandler.sendEmptyMessageDelayed(DELAY_VOICE, 0); // 停止录音
					if (voiceDlg != null) {
						voiceDlg.dismiss();
						voiceDlg = null;
					}
				}
				break;
			}
		}

		// Returning false lets the button handle the event as well, so its click listener still
		// runs after ACTION_UP.
		return false;
	}

	/**
	 * 开始录音
	 * 
	 */
	public void startRecordVoice(String voiceName) {
		// The VoiceProcess is created on first use and kept for later recordings. stopRecordVoice
		// does nothing before then.
		if (voicePro == null) {
			voicePro = new VoiceProcess(getActivity());
		}
		voicePro.startRecordVoice(voiceName);

	}

	public void stopRecordVoice() {
		if (voicePro != null) {
			voicePro.stopRecordVoice();
		}
	}

	private Uri photoUri;

	/**
	 * 选择图片
	 */
	private void pickPhoto() {
		// The result arrives in onActivityResult under OPEN_PHOTO_ALBUM as a content or file URI.
		Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
		pickIntent.setType("image/*");
		startActivityForResult(pickIntent, OPEN_PHOTO_ALBUM);
	}

	/**
	 * 拍照
	 */
	public void takePhotoForCamera() {
		// Creates the chat picture folder if needed, because the camera writes straight to the
		// file given in EXTRA_OUTPUT.
		if (!new File(FileUtil.CHAT_PICTURE_PATH).exists()) {
			FileUtil.createSaveImFile();
		}
		Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		fileName = Utils.getSerialNum(ValueUtils.getInstance().getUsername()); // 采用序列号作为文件名
		fileName += ".jpg";
		// The output file is CHAT_PICTURE_PATH/<serial>.jpg. The name is kept in fileName for the
		// OPEN_CAMERA result.
		photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtil.CHAT_PICTURE_PATH, fileName)));
		startActivityForResult(photoIntent, OPEN_CAMERA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {
			case OPEN_PHOTO_ALBUM:// 选择本地图片
				if (resultCode == Activity.RESULT_OK) {
					// data is read without a null check. A null would throw and end in the catch
					// below, which shows the read-failed toast.
					photoUri = data.getData();
					String photoUriStr = photoUri.toString();
					if (photoUriStr.length() >= 7) {
						if ("file:".equalsIgnoreCase(photoUriStr.substring(0, 5))) {
							picPath = photoUriStr.substring(7);
							gotoImgPreview(picPath);
						} else {
							String[] projection = { MediaStore.Images.Media.DATA };
							Cursor cursor = getActivity().managedQuery(photoUri, projection, null, null, null);
							if (cursor != null) {
								// 获得用户选择的图片路径列的索引值
								int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								// 将光标移至开头，否则容易引起越界
								cursor.moveToFirst();
								// 最后根据索引值获取图片路径
								picPath = cursor.getString(column_index);
								// The cursor from managedQuery is closed by hand only below
								// ICE_CREAM_SANDWICH. From that level on it is left to the
								// activity that manages it.
								if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
									cursor.close();
								}
								gotoImgPreview(picPath);
							}
						}
					} else {
						String[] projection = { MediaStore.Images.Media.DATA };
						Cursor cursor = getActivity().managedQuery(photoUri, projection, null, null, null);
						if (cursor != null) {
							// 获得用户选择的图片路径列的索引值
							int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							// 将光标移至开头，否则容易引起越界
							cursor.moveToFirst();
							// 最后根据索引值获取图片路径
							picPath = cursor.getString(column_index);
							if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								cursor.close();
							}
							gotoImgPreview(picPath);
						}
					}
				}
				break;
			case OPEN_CAMERA:// 拍照
				if (resultCode == Activity.RESULT_OK) {
					// Rebuilds the path from the static fileName set in takePhotoForCamera; the
					// camera's result intent is not read.
					picPath = FileUtil.CHAT_PICTURE_PATH + "/" + fileName;
					gotoImgPreview(picPath);
				}
				break;
			// 7 is the location result and 5 is the preview opened by gotoImgPreviewActivity. The
			// preview signals send with result code 3 and returns the path to use, which may be
			// the compressed copy.
			case 7: // 位置信息
				if (resultCode == Activity.RESULT_OK) {
					locationInfo = data.getExtras().getString("locationInfo");
					sendMsgHandle(5);
				}
				break;
			case 5: // 图片预览
				if (resultCode == 3) {
					picPath = data.getStringExtra("picPath");
					sendMsgHandle(2);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showTextToast(Utils.getInstance().getContext(), "读取本地图片失败，请重试...");
		}
	}

	/**
	 * Files over 10485760 bytes (10 MiB) are refused. Files over 2097152 bytes (2 MiB) are written
	 * as a compressed PNG under THUMB_PICTURE_PATH and that copy is previewed, so a 3 MiB photo
	 * goes to thumb_<serial>.png while a 1 MiB photo is previewed as is. If saving the thumbnail
	 * fails, the original path is used.
	 */
	public void gotoImgPreview(final String picPath) {

		try {
			File file = new File(picPath);
			if (file.exists()) {
				long length = file.length();
				if (length > 10485760L) {
					ToastUtil.showTextToast(Utils.getInstance().getContext(), "图片太大，请选择小于10MB的图片发送!");
				} else {
					String gotoPicPath = picPath;
					// 超过2MB先压缩
					if (length > 2097152L) {
						String photoName = "thumb_" + Utils.getSerialNum(ValueUtils.getInstance().getUsername()) + ".png";
						if (ImageUtil.savePhotoToLocal(ImageUtil.getimage(picPath), photoName, 1)) {
							gotoPicPath = FileUtil.THUMB_PICTURE_PATH + "/" + photoName;
						}
					}
					gotoImgPreviewActivity(gotoPicPath);
				}
			} else {
				ToastUtil.showTextToast(Utils.getInstance().getContext(), "读取本地图片失败，请重试...");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * gotoImgPreviewActivity 跳转到图片的预览界面
	 */
	private void gotoImgPreviewActivity(String gotoPicPath) {
		// Opens the preview with request code 5 and puts in the bundle the path it should show.
		Intent intent = new Intent(getActivity(), SamplePictureActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("picPath", gotoPicPath);
		intent.putExtras(bundle);
		startActivityForResult(intent, 5);
	}

	/**
	 * 获取聊天历史
	 */
	private void initChatHistory() {
		// 数据库操作放入线程中
		ThreadUtil.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				// Pages hold PageSize rows: 25 messages give 25 / 10 + 1 = 3 pages, 30 give 3 and
				// 0 give 0. CurrentPage starts at the last page so the first load shows the newest
				// messages.
				int msgInfoCount = DatabaseDao.getInstance(getActivity()).getMsgInfoCount();
				if (msgInfoCount % PageSize == 0) {
					PageCount = msgInfoCount / PageSize;
				} else {
					PageCount = msgInfoCount / PageSize + 1;
				}

				CurrentPage = PageCount;// 刷新到最后一页
				List<MsgInfo> msgList = DatabaseDao.getInstance(getActivity()).selectMsgInfoList(CurrentPage, PageSize);
				Message msg = new Message();
				msg.what = GET_MESSAGE_HISTORY;
				msg.obj = msgList;
				// Sent to mHandler so the list is changed on the handler's thread rather than on
				// the pool thread.
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 刷新聊天历史记录
	 */
	public void refreshHChatHistory() {
		// 刷新数据库操作放入线程中
		ThreadUtil.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				List<MsgInfo> msgList = new ArrayList<MsgInfo>();
				// Each pull-down steps CurrentPage back by one and loads that page: from page 3 it
				// loads page 2, then page 1. At 1 or below it posts null, which
				// REFRESH_MESSAGE_HISTORY reads as no more history. newDataCount records how many
				// rows were loaded, for refreshData.
				if (CurrentPage <= 1) {
					msgList = null;
					newDataCount = 0;
				} else {
					CurrentPage = CurrentPage - 1;
					msgList = DatabaseDao.getInstance(getActivity()).selectMsgInfoList(CurrentPage, PageSize);
					newDataCount = msgList.size();
				}

				Message msg = new Message();
				msg.what = REFRESH_MESSAGE_HISTORY;
				msg.obj = msgList;
				mHandler.sendMessageDelayed(msg, 0);
				imPullDownView.mHandler.sendEmptyMessageDelayed(0, 0);
			}
		});
	}

	// create faceView start
	/**
	 * 初始化 表情列表
	 */
	private void createFaceView(View view) {
		try {
			// Loads the face list through ImUtils.getFace when it is null or empty. It then
			// builds, per page, one 7-column GridView of up to FACE_PAGE_SIZE faces and one
			// indicator dot, with the first dot selected.
			if (EPCCPApplication.FACE_LIST == null || EPCCPApplication.FACE_LIST.size() == 0) {
				ImUtils.getFace(getActivity());
			} // 表情item总数
			// Example: 100 faces give ceil(100 / 21.0) = 5 pages, the last holding 16.
			int pageCount = (int) Math.ceil(EPCCPApplication.FACE_LIST.size() / FACE_PAGE_SIZE_FLOAT);// ceil对x向上取整
			groupView = (ViewGroup) view.findViewById(R.id.chat_face_viewGroup);// 表情表示符
			viewPager = (ViewPager) view.findViewById(R.id.chat_face_guidePages);// 表情选择器
			pageViews = new ArrayList<View>();
			imageViews = new ImageView[pageCount];// 表情表示符
			LayoutParams mParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mParams.gravity = Gravity.CENTER;
			mParams.rightMargin = 10;
			for (int i = 0; i < pageCount; i++) {
				imageView = new ImageView(getActivity());
				imageView.setLayoutParams(mParams);
				imageViews[i] = imageView;
				if (i == 0) {
					imageViews[i].setBackgroundResource(R.drawable.dot_selected);
				} else {
					imageViews[i].setBackgroundResource(R.drawable.dot_unselected);
				}
				groupView.addView(imageViews[i]);
				GridView facePage = new GridView(getActivity());
				facePage.setAdapter(new FaceAdapter(getActivity(), EPCCPApplication.FACE_LIST, i));
				facePage.setSelector(new BitmapDrawable());
				facePage.setHorizontalSpacing(1);
				facePage.setVerticalSpacing(1);
				facePage.setNumColumns(7);
				// This second setVerticalSpacing replaces the value of 1 set two lines above.
				facePage.setVerticalSpacing(17);
				facePage.setOnItemClickListener(listener);
				pageViews.add(facePage);
			}

			viewPager.setAdapter(new GuidePageAdapter());
			viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public OnItemClickListener listener = new OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
			// Refuses to add a face when the box already holds 20 or more after conversion.
			// Otherwise the faceZWName at FACE_LIST[indexPage * 21 + position] goes in at the
			// cursor, so page 2, cell 4 gives index 46. setText moves the cursor, so it is put
			// back after the inserted name: a cursor at 3 plus a 4-character name gives 7.
			String messageStr = chat_edit_sendmessage.getText().toString().trim();
			String content = ImUtils.getFaceString(messageStr);
			if (ExpressionUtil.getExpressionCount(ExpressionUtil.getExpressionPattern(content), new SpannableString(content), 0) >= 20) {
				ToastUtil.showTextToast(Utils.getInstance().getContext(), "表情数量达到上限...");
			} else {
				String str = EPCCPApplication.FACE_LIST.get(indexPage * FACE_PAGE_SIZE + position).faceZWName;
				int index = chat_edit_sendmessage.getSelectionStart();
				StringBuffer sb = new StringBuffer(chat_edit_sendmessage.getText().toString());
				sb = sb.insert(index, str);
				chat_edit_sendmessage.setText(sb.toString());
				Selection.setSelection(chat_edit_sendmessage.getText(), str.length() + index);
			}
		}
	};

	/**
	 * Serves the prebuilt face pages. instantiateItem attaches the view at that position and
	 * returns it as its own key, which isViewFromObject checks by identity; destroyItem detaches
	 * it, and saveState keeps nothing.
	 */
	private class GuidePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	private class GuidePageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Records the page for the face click listener's index arithmetic, then marks that page's
		 * dot selected and every other dot unselected.
		 */
		@Override
		public void onPageSelected(int position) {
			indexPage = position;
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.dot_selected);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.dot_unselected);
				}
			}
		}
	}

	// create faceView end

	// createChatToolView start
	/**
	 * 初始化聊天工具条数据
	 */
	private void getToolData() {
		// Builds a new static toolList each time createChatToolView runs: a picture-picker entry
		// and a camera entry, each keyed by a Constant that toolHandler switches on.
		toolList = new ArrayList<ChatToolInfo>();
		ChatToolInfo toolInfo = new ChatToolInfo();
		toolInfo.toolName = "图片";
		toolInfo.toolIcon = R.drawable.chat_pl_picture_selector;
		toolInfo.toolKey = Constant.CHAT_TOOL_PHOTO;
		toolList.add(toolInfo);

		ChatToolInfo toolInfo2 = new ChatToolInfo();
		toolInfo2.toolName = "照相";
		toolInfo2.toolIcon = R.drawable.chat_pl_camera_selector;
		toolInfo2.toolKey = Constant.CHAT_TOOL_CAMERA;
		toolList.add(toolInfo2);
	}

	/**
	 * 初始化 聊天至工具条List
	 */
	private void createChatToolView(View view) {
		try {
			getToolData();
			int pageCount = (int) Math.ceil(toolList.size() / CHAT_TOOL_SIZE);// ceil对x向上取整
			toolGroupView = (ViewGroup) view.findViewById(R.id.chat_tool_viewgroup);// 表情表示符
			toolViewPager = (ViewPager) view.findViewById(R.id.chat_tool_guidepages);// 表情选择器
			toolPageViews = new ArrayList<View>();
			toolImageViews = new ImageView[pageCount];// 表情表示符
			// Old dots are removed first, so a rebuilt panel does not keep dots from an earlier
			// pass.
			toolGroupView.removeAllViews();
			LayoutParams mParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mParams.gravity = Gravity.CENTER;
			mParams.rightMargin = 10;
			for (int i = 0; i < pageCount; i++) {

				toolImageView = new ImageView(getActivity());
				toolImageView.setLayoutParams(mParams);
				toolImageViews[i] = toolImageView;
				if (i == 0) {
					toolImageViews[i].setBackgroundResource(R.drawable.dot_selected);
				} else {
					toolImageViews[i].setBackgroundResource(R.drawable.dot_unselected);
				}
				toolGroupView.addView(toolImageViews[i]);
				GridView toolPage = new GridView(getActivity());
				toolPage.setAdapter(new ChatToolAdapter(getActivity(), toolList, i));
				toolPage.setSelector(new BitmapDrawable());
				toolPage.setHorizontalSpacing(1);
				toolPage.setVerticalSpacing(1);
				toolPage.setNumColumns(4);
				// With a single page the dot row is hidden and rows use spacing 15; with more
				// pages the row shows and spacing is 8.
				if (pageCount <= 1) {
					toolGroupView.setVisibility(View.GONE);
					toolPage.setVerticalSpacing(15);
				} else {
					toolPage.setVerticalSpacing(8);
					toolGroupView.setVisibility(View.VISIBLE);
				}
				toolPage.setOnItemClickListener(toolListener);// 监听 工具条某一项被选中
				toolPageViews.add(toolPage);
			}

			toolViewPager.setAdapter(new ToolGuidePageAdapter());
			toolViewPager.setOnPageChangeListener(new ToolGuidePageChangeListener());
		} catch (Exception e) {

		}
	}

	public OnItemClickListener toolListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Same page arithmetic as the face grid but with CHAT_PAGE_SIZE: page 0, cell 1 gives
			// toolList[1], the camera entry.
			toolHandler(toolList.get(toolIndexPage * CHAT_PAGE_SIZE + position).toolKey);
		}
	};

	/**
	 * toolHandler 工具条点击处理事件
	 */
	private void toolHandler(int toolKey) {
		// Picture and camera close the panel and start their activity. Location closes it and
		// shows a toast, video only shows a toast, and any other key does nothing.
		switch (toolKey) {
		case Constant.CHAT_TOOL_LOCATION:
			linearLayout_chat_tool.setVisibility(View.GONE);
			chat_btn_add.setBackgroundResource(R.drawable.icon_more_normal);
			ToastUtil.showTextToast(Utils.getInstance().getContext(), "功能开发中！");
			break;
		case Constant.CHAT_TOOL_PHOTO: // 图片
			linearLayout_chat_tool.setVisibility(View.GONE);
			chat_btn_add.setBackgroundResource(R.drawable.icon_more_normal);
			pickPhoto();
			break;
		case Constant.CHAT_TOOL_VIDEO:
			ToastUtil.showTextToast(Utils.getInstance().getContext(), "功能开发中！");
			break;
		case Constant.CHAT_TOOL_CAMERA: // 照相机
			linearLayout_chat_tool.setVisibility(View.GONE);
			chat_btn_add.setBackgroundResource(R.drawable.icon_more_normal);
			takePhotoForCamera();
			break;
		default:
			break;
		}
	}

	/**
	 * Same pattern as GuidePageAdapter, over toolPageViews.
	 */
	private class ToolGuidePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return toolPageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(toolPageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(toolPageViews.get(position));
			return toolPageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	private class ToolGuidePageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Kept for toolListener's index arithmetic.
			toolIndexPage = position;
			for (int i = 0; i < toolImageViews.length; i++) {
				toolImageViews[position].setBackgroundResource(R.drawable.dot_selected);
				if (position != i) {
					toolImageViews[i].setBackgroundResource(R.drawable.dot_unselected);
				}
			}
		}
	}

	// createChatToolView end

	/**
	 * 注册广播action
	 */
	public void registerBroadcastReceiver() {
		// All three actions are dispatched by mBroadcastReceiver.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.drarano.epccp.broadcast.receiveMessageBroadcast"); // 收到短信
		myIntentFilter.addAction("com.drarano.epccp.broadcast.messageSendStateBroadcast"); // 修改发送状态
		myIntentFilter.addAction("com.drarano.epccp.broadcast.messageSendFaildBroadcast"); // 发送失败
		// Only senders holding the app's signature permission (the app itself) reach this receiver.
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter, Constant.CHAT_BROADCAST_PERMISSION, null);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.drarano.epccp.broadcast.receiveMessageBroadcast".equals(action)) {
				// A received message also becomes the new reply target: to and tname take the
				// sender's from and fname, with null turned into an empty string, so the next
				// outgoing message goes to that sender.
				MsgInfo msgInfo = (MsgInfo) intent.getExtras().getSerializable("reviceMsgInfo");
				to = intent.getExtras().getString("from");
				tname = intent.getExtras().getString("fname");
				to = to == null ? "" : to;
				tname = tname == null ? "" : tname;
				if (adapter != null) {
					adapter.addMessage(msgInfo);
					chat_message_listview.setSelection(chat_message_listview.getCount());
				}
			} else if ("com.drarano.epccp.broadcast.messageSendStateBroadcast".equals(action)) { // 修改发送状态
				String serialNum = intent.getExtras().getString("serialNum");
				int sendState = intent.getExtras().getInt("sendState");
				// Only the first message with a matching serial number is updated, and an unknown
				// serial changes nothing.
				for (MsgInfo msgInfo : msgInfoList) {
					if (msgInfo.getSerialNum().equals(serialNum)) {
						msgInfo.setSendState(sendState);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						break;
					}
				}
			} else if ("com.drarano.epccp.broadcast.messageSendFaildBroadcast".equals(action)) { // 发送失败
				String serialNum = intent.getExtras().getString("serialNum");
				for (MsgInfo msgInfo : msgInfoList) {
					if (msgInfo.getSerialNum().equals(serialNum)) {
						// 1 is the same state sendMsgHandle sets when offline.
						msgInfo.setSendState(1);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						break;
					}
				}
			}
		}
	};

	/**
	 * 下拉刷新
	 * 
	 */
	private OnRefreshAdapterDataListener mOnRefreshAdapterDataListener = new OnRefreshAdapterDataListener() {

		@Override
		public void refreshData() {
			// newDataCount + 1 skips the header. After 10 rows were prepended, position 11 is the
			// message that was first before the load, and it is placed below the header and the
			// pull-down top view. With nothing new, the list goes to position 1.
			if (newDataCount > 0) {
				chat_message_listview.setSelectionFromTop(newDataCount + 1, listViewHeadView.getHeight() + imPullDownView.getTopViewHeight()); // 设置刷新完后开始显示的位置
			} else {

				chat_message_listview.setSelectionFromTop(1, imPullDownView.getTopViewHeight());
			}
		}

	};
	/**
	 * 将listview的触摸事件交给手势监听处理
	 * 
	 */
	private OnTouchListener mOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return mGesture.onTouchEvent(event);
		}
	};

	/**
	 * listview滚动到最下面的监听方法
	 */
	private OnListViewBottomListener mOnListViewBottomListener = new OnListViewBottomListener() {

		@Override
		public boolean getIsListViewToBottom() {
			// True when the last child ends inside the list and the last visible position is the
			// adapter's last. Here getAdapter returns the header-wrapping adapter, so its count
			// includes the header row.
			View lastVisibleItemView = chat_message_listview.getChildAt(chat_message_listview.getChildCount() - 1);
			if (lastVisibleItemView.getBottom() <= chat_message_listview.getHeight()
					&& chat_message_listview.getLastVisiblePosition() == chat_message_listview.getAdapter().getCount() - 1) {
				return true;
			}
			return false;
		}
	};
	/**
	 * listview处理滚动到顶部的逻辑处理
	 */
	private OnListViewTopListener mOnListViewTopListener = new OnListViewTopListener() {

		@Override
		public boolean getIsListViewToTop() {
			// True when the child found at that index has its top at 0 in the list, and false when
			// there is no such child.
			View firstVisibleItemView = chat_message_listview.getChildAt(chat_message_listview.getFirstVisiblePosition());
			if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
				return true;
			}
			return false;
		}
	};

	/**
	 * 返回键处理：先收起表情或工具条面板，已处理返回true
	 */
	public boolean onKeyBack() {
		// Closes at most one panel per call, the face panel first. false tells the caller that
		// neither panel was open.
		boolean handled = false;
		if (linearLayout_face.getVisibility() == View.VISIBLE) {
			linearLayout_face.setVisibility(View.GONE);
			chat_btn_face.setBackgroundResource(R.drawable.icon_face_normal);
			handled = true;
		} else if (linearLayout_chat_tool.getVisibility() == View.VISIBLE) {
			chat_btn_add.setBackgroundResource(R.drawable.icon_more_normal);
			linearLayout_chat_tool.setVisibility(View.GONE);
			handled = true;
		} else {
			handled = false;
		}
		return handled;
	}

}
