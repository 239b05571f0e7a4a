/*
 * Hosts the app's main screen: a sliding left menu plus one content fragment, chosen from the
 * stored tab index, and the flow for changing the user's head picture. UserFragment hands over its
 * avatar view through onMyButtonClick, which opens an action sheet. Its result leads to the
 * gallery or the camera, then to a 150x150 crop. The cropped bitmap is written to a file and
 * uploaded on a worker thread, guarded by a 20-second Timer. The worker and the timer report back
 * through mHandler, which shares picPath, fileName, picBitmap, timer and progDialog with the other
 * steps.
 */
package com.drarano.epccp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lidroid.xutils.BitmapUtils;
import com.drarano.epccp.EPCCPApplication;
import com.drarano.epccp.R;
import com.drarano.epccp.constant.Constant;
import com.drarano.epccp.process.UpdatePerInfoThread;
import com.drarano.epccp.ui.fragment.HomeFragment;
import com.drarano.epccp.ui.fragment.LeftSlideMenuFragment;
import com.drarano.epccp.ui.fragment.MessageFragment;
import com.drarano.epccp.ui.fragment.UserFragment;
import com.drarano.epccp.ui.widget.RoundImageView;
import com.drarano.epccp.util.FileUtil;
import com.drarano.epccp.util.HttpUtil;
import com.drarano.epccp.util.ImageUtil;
import com.drarano.epccp.util.LogUtils;
import com.drarano.epccp.util.SharedPreferencesUtil;
import com.drarano.epccp.util.ToastUtil;
import com.drarano.epccp.util.Utils;
import com.drarano.epccp.widget.actionsheet.ActionSheet;
import com.drarano.epccp.widget.actionsheet.ActionSheetButtonInfo;
import com.drarano.epccp.widget.actionsheet.ActionSheetInfo;
import com.drarano.epccp.widget.actionsheet.ActionSheetOnClickListener;
import com.drarano.epccphandle.util.ValueUtils;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainFragmentActivity extends SlidingFragmentActivity implements
		UserFragment.OnMyButtonClickListener {
	
	protected SlidingMenu leftSlidingMenu;//左抽屉MENU
	/**
	 * Fragment currently shown in fl_content; set at startup and by switchContent, and cast to
	 * MessageFragment by onKeyDown when the stored tab is 1.
	 */
	private Fragment mContent;

	private Fragment leftFrag;

	/**
	 * Tab read from the DEFAULT_CURRENT_TAB preference: 0 shows HomeFragment, 1 MessageFragment, 2
	 * UserFragment.
	 */
	private int tabIndex;

	/*实例化*/
	public static MainFragmentActivity mMainContext;
	/**
	 * Request codes 11, 12 and 13 are distinct; 11 and 12 also serve as the result codes the
	 * action sheet returns under request code 6.
	 */
	private final static int PHOTO_CUT = 13; 

	/**
	 * Handler message codes; code 1 is the upload timeout posted by OutTimeTask.
	 */
	private static final int UPLOAD_PIC_SUCCESS = 101;
	private static final int SHOW_ERROR_MSG = 103;

	/**
	 * Starts at 0, so the first back press always gives a gap above 2000 ms and only shows the
	 * toast.
	 */
	private long exitTime = 0;// 记录两次点击按钮的时长,后退退出
	private Timer timer;
	private OutTimeTask outTimeTask;
	private RoundImageView headPic;
	private Bitmap picBitmap;
	/**
	 * Path of the file being uploaded; it is set only after the cropped image was saved, and reset
	 * to "" after a successful upload.
	 */
	private String picPath;
	private BitmapUtils headUtils;
	private ProgressDialog progDialog = null;
	/**
	 * Set when the gallery or camera is opened, then reused for the camera output file, the saved
	 * crop and picPath, so it must survive until the crop result arrives.
	 */
	private String fileName = "";

	private static final int OPEN_PHOTO_ALBUM = 11;
	private static final int OPEN_CAMERA = 12;
	/**
	 * Same value as Activity.RESULT_OK.
	 */
	private static final int RESULT_OK = -1;

	/**
	 * Built with the activity, so messages from the timer thread and the upload thread are handled
	 * on the thread that created the activity. Each message first dismisses the progress dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings({ "deprecation", "static-access" })
		public void handleMessage(Message msg) {
			if (progDialog != null) {
				progDialog.dismiss();
			}
			switch (msg.what) {
			// Timeout from OutTimeTask. Retry shows the old dialog, then uploadHeadPic replaces
			// it; it only re-uploads when picPath is not "".
			case 1:// 修改头像超时，提示用户重新上传。
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MainFragmentActivity.getsInstance());
					builder.setTitle("提示");
					builder.setMessage("网络不给力,请重新上传头像");
					builder.setNeutralButton("重试",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									progDialog.show();
									if (!"".equals(picPath)) {
										uploadHeadPic();
									}
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder.create().show();
				} catch (Exception e) {
					LogUtils.saveLog("修改头像弹出框异常：" + e.getMessage(), true);
				}
				break;

			case UPLOAD_PIC_SUCCESS: // 头像上传成功
				String headUrl = (String) msg.obj;
				// The server's reply string is stored as the avatar URL and passed, with the
				// avatar view and the left menu fragment, to UpdatePerInfoThread.
				ValueUtils.getInstance().setAvatar(headUrl);
				new Thread(new UpdatePerInfoThread(MainFragmentActivity.this,
						headPic,leftFrag, picBitmap, headUrl, headUtils)).start();
				
				if (picPath!=null && !picPath.equals("")) {
					File file = new File(picPath);
					if (file != null && file.exists()) {
						file.delete();
					}
				}
				
				// 重置状态
				picPath = "";
				fileName = "";
				picBitmap = null;
				// 取消超时定时器
				if (timer != null) {
					timer.cancel();
				}
				break;
			case SHOW_ERROR_MSG:
				String errorMsg = (String) msg.obj;
				ToastUtil.showTextToast(getApplicationContext(), errorMsg);
				// Error text comes from UploadHeadImgToServer.
				if (timer != null) {
					timer.cancel();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The menu's fragment transactions are committed before setContentView; commit() only
		// schedules them, so fl_content exists by the time they run.
		initLeftSlidingMenu();// 初始化左抽屉---
		
		// 设置content view
		setContentView(R.layout.activity_main);
		
		/*配置修改头像*/
		headUtils = new BitmapUtils(Utils.getInstance().getContext());
		
		
		// Called here and again in takePhotoForCamera when CHAT_PICTURE_PATH is missing.
		FileUtil.createSaveImFile();
		
		// A static counter, so the update check runs only on the first onCreate while the class
		// stays loaded; every onCreate increments it, so later ones skip the check.
		if(Constant.PROMPT_UPMSGINT==0){
			UmengUpdateAgent.update(this);// 自动更新
			UmengUpdateAgent.setUpdateOnlyWifi(true);// 只在wifi网络下自动更新
			UmengUpdateAgent.setUpdateAutoPopup(true);// 有更新时自动弹出提示
			UmengUpdateAgent.setDownloadListener(null);//删除之前设置的下载监听器
			UmengUpdateAgent.setDialogListener(null);//不设置对话框监听
			UmengUpdateAgent.setUpdateListener(null);//不需要监听更新返回。
		}
		Constant.PROMPT_UPMSGINT++;
	}
	
	/**
	 * Returns the instance last registered in onResume; before any onResume it constructs one
	 * directly. The timeout dialog uses it as its context.
	 */
	public static MainFragmentActivity getsInstance() {
		if (mMainContext == null) {
			mMainContext = new MainFragmentActivity();
		}
		return mMainContext;
	}

	/**
	 * 初始化左抽屉
	 */
	private void initLeftSlidingMenu() {
		tabIndex = SharedPreferencesUtil.getInstance( getApplicationContext()).getSharedInt(
				"DEFAULT_CURRENT_TAB");
		switch (tabIndex) {
		case 0:
			mContent = new HomeFragment();
			break;
		case 1:
			mContent = new MessageFragment();
			break;
		case 2:
			mContent = new UserFragment();
			break;
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_content, mContent).commit();// 显示当前选中的页面
		// leftFrag is kept so a successful upload can pass it to UpdatePerInfoThread.
		setBehindContentView(R.layout.slidemenu_main_left);
		FragmentTransaction leftFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		leftFrag = new LeftSlideMenuFragment();
		leftFragementTransaction.replace(R.id.fl_menu_left, leftFrag);
		leftFragementTransaction.commit();
	
		// customize the SlidingMenu
		leftSlidingMenu = getSlidingMenu();
		leftSlidingMenu.setMode(SlidingMenu.LEFT);// 设置显示左菜单
		leftSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		leftSlidingMenu.setFadeDegree(0.35f);// 设置菜单的渐变程度
		leftSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);// 只有屏幕边缘可以拖动打开菜单
		leftSlidingMenu.setFadeEnabled(true);//FadeEnable 当左右打开菜单或者关闭菜单的时候，content view会慢褪色、  
		leftSlidingMenu.setBehindScrollScale(0.333f);//设置 menu的拉伸程度  
	}

	/*返回键提示*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores the auto-repeat events of a held key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (leftSlidingMenu.isMenuShowing()) {// 左菜单显示，则关闭菜单
				leftSlidingMenu.toggle();
			} else {
				int tabPos = SharedPreferencesUtil.getInstance( getApplicationContext()).getSharedInt(
						"DEFAULT_CURRENT_TAB");
				
				switch (tabPos) {
				case 0:// 首页判断是否退出
					break;
				case 1:// 消息页面，按返回键是判断是否退出
					// Message tab: MessageFragment may consume the back press; true ends handling
					// without the exit prompt.
					if(((MessageFragment) mContent).onKeyBack()){
						return true;
					}
					break;
				case 2:// “设置”首页判断是否退出
					break;
				default:
					// Any stored tab outside 0 to 2 swallows the back press.
					return true;
				}

				// Example: the first press at t=10000 gives a gap above 2000, shows the toast and
				// stores 10000; a press at 11500 gives 1500 and closes the activities through
				// finishAll.
				if (System.currentTimeMillis() - exitTime > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次后台运行企客通", Toast.LENGTH_SHORT)
							.show();
					exitTime = System.currentTimeMillis();
				} else {
					/*2秒内再次按下则退出*/
					EPCCPApplication.getsInstance().finishAll();
				}
			}
			// 返回true，成功监听到返回键，一直有效
			return true;
		}
		// Other keys and repeated back events keep the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this instance for getsInstance.
		MainFragmentActivity.mMainContext = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Does not write DEFAULT_CURRENT_TAB, which onKeyDown reads; showContent closes the menu after
	 * the swap.
	 */
	public void switchContent(Fragment fragment) {
		mContent = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_content, fragment).commit();
		getSlidingMenu().showContent();
	}

	/*
	    修改头像弹出界面
	*/
	private void initChangeHeadPop() {
		String album = "从相册选取";
		float albumTextSize = 18.0f;
		int albumTextColor = R.color.black;
		int albumBackgroundId = R.drawable.action_sheet_button_replace_selector;
		// Listeners are named by class, not passed as objects, because the whole ActionSheetInfo
		// travels in the Intent as a Serializable extra. Buttons are added as album, camera,
		// cancel.
		String albumClassName = Utils
				.getClassName(PickPhotoClickListener.class);
		int albumMarginTop = 25;
		int albumMarginRight = 20;
		int albumMarginBottom = 10;
		int albumMarginLeft = 20;

		String camera = "拍照";
		float cameraTextSize = 18.0f;
		int cameraTextColor = R.color.black;
		int cameraBackgroundId = R.drawable.action_sheet_button_replace_selector;
		String cameraClassName = Utils
				.getClassName(TakePhotoForCameraClickListener.class);
		int cameraMarginTop = 10;
		int cameraMarginRight = 20;
		int cameraMarginBottom = 15;
		int cameraMarginLeft = 20;

		String cancel = "取消";
		float cancelTextSize = 18.0f;
		int cancelTextColor = R.color.white;
		int cancelBackgroundId = R.drawable.action_sheet_button_cancel_selector;
		String cancelClassName = Utils
				.getClassName(CancelClickListener.class);
		int cancelMarginTop = 5;
		int cancelMarginRight = 20;
		int cancelMarginBottom = 10;
		int cancelMarginLeft = 20;

		String title = "";
		float titleTextSize = 18.0f;
		int titleTextColor = R.color.white;
		int titleMarginTop = 10;
		int titleMarginRight = 20;
		int titleMarginBottom = 10;
		int titleMarginLeft = 20;

		String parentClassName = Utils.getClassName(MainFragmentActivity.class);

		ArrayList<ActionSheetButtonInfo> buttons = new ArrayList<ActionSheetButtonInfo>();
		ActionSheetButtonInfo buttonInfo1 = new ActionSheetButtonInfo(album,
				albumTextSize, albumTextColor, albumBackgroundId,
				albumClassName, albumMarginTop,
				albumMarginRight, albumMarginBottom,albumMarginLeft);
		ActionSheetButtonInfo buttonInfo2 = new ActionSheetButtonInfo(camera,
				cameraTextSize, cameraTextColor, cameraBackgroundId,
				cameraClassName, cameraMarginTop,
				cameraMarginRight, cameraMarginBottom,cameraMarginLeft);
		ActionSheetButtonInfo buttonInfo3 = new ActionSheetButtonInfo(cancel,
				cancelTextSize, cancelTextColor, cancelBackgroundId,
				cancelClassName, cancelMarginTop, cancelMarginRight,
				cancelMarginBottom,cancelMarginLeft);
		buttons.add(buttonInfo1);
		buttons.add(buttonInfo2);
		buttons.add(buttonInfo3);
		ActionSheetInfo actionSheetInfo = new ActionSheetInfo(title,
				titleTextSize, titleTextColor, parentClassName, buttons,
				titleMarginTop, titleMarginRight, titleMarginBottom,
				titleMarginLeft, false);

		Intent intent = new Intent(getApplicationContext(),ActionSheet.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("actionSheetInfo", actionSheetInfo);
		intent.putExtras(bundle);
		// Request code 6 is matched in onActivityResult.
		startActivityForResult(intent, 6);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 6:
			// Request code 6 is the action sheet. Its result code is the value that
			// PickPhotoClickListener or TakePhotoForCameraClickListener passed to setResult.
			if (resultCode == OPEN_PHOTO_ALBUM) {// 从相册选取
				selectPhotoFromGallery();
			} else if (resultCode == OPEN_CAMERA) {// 拍照
				takePhotoForCamera();
			}
			break;
		case OPEN_PHOTO_ALBUM:
			if (resultCode == RESULT_OK) {
				// The picked image's URI goes straight to the crop step.
				Uri uri = data.getData();
				startPhotoZoom(uri);
			} else {
				return;
			}
			break;
		case OPEN_CAMERA:// 拍照
			// 保存照片
			if (resultCode == RESULT_OK) {
				// The camera wrote to this path through the output extra set in
				// takePhotoForCamera; fileName still holds that name.
				File temp = new File(FileUtil.HEAD_PICTURE_PATH + "/" + fileName);
				startPhotoZoom(Uri.fromFile(temp));
			} else {
				return;
			}
			break;
		case PHOTO_CUT:
			// The result code is not checked here; setPicToView returns quietly when the data, its
			// extras or the bitmap is null.
			setPicToView(data);
			break;
		}
	}

	//从相册选取头像
	public void selectPhotoFromGallery() {
		String serialNum = Utils.getSerialNum(ValueUtils.getInstance().getUsername());
		// The name comes from the username's serial number, which includes the current time, so
		// each pick gets a new file name.
		fileName = serialNum+".png";
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// Any image type is accepted; the result comes back under OPEN_PHOTO_ALBUM.
		intent.setType("image/*");
		startActivityForResult(intent, OPEN_PHOTO_ALBUM);
	}

	//拍照头像
	public void takePhotoForCamera() {
		// 目录不存在则创建
		if (!new File(FileUtil.CHAT_PICTURE_PATH).exists()) {
			FileUtil.createSaveImFile();
		}
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		String serialNum = Utils.getSerialNum(ValueUtils.getInstance().getUsername());
		fileName = serialNum+".png";
		// "output" is the MediaStore.EXTRA_OUTPUT key, so the camera writes the image to this file
		// and onActivityResult reads it back.
		intent.putExtra("output", Uri.fromFile(new File(FileUtil.HEAD_PICTURE_PATH, fileName)));
		startActivityForResult(intent, OPEN_CAMERA);
	}

	/*剪切逻辑*/
	public void startPhotoZoom(Uri uri) {  
	     Intent intent = new Intent("com.android.camera.action.CROP");  
	     intent.setDataAndType(uri, "image/*");  
	     // crop为true是设置在开启的intent中设置显示的view可以剪裁  
	     intent.putExtra("crop", "true");  
	    // aspectX aspectY 是宽高的比例  
	     intent.putExtra("aspectX", 1);  
	     intent.putExtra("aspectY", 1);  

	    // outputX,outputY 是剪裁图片的宽高
	     intent.putExtra("outputX", 150);  
	     intent.putExtra("outputY", 150);  
	     // return-data makes the crop return the bitmap in the result extras under "data", which
	     // setPicToView reads.
	     intent.putExtra("return-data", true);  
	     startActivityForResult(intent, PHOTO_CUT);
	} 

	//系统返回后的设置
	private void setPicToView(Intent picdata) {
		if (picdata!=null) {
			Bundle extras = picdata.getExtras();
			if (extras!=null) {
				Bitmap photo = extras.getParcelable("data");
				if (photo!=null) {
					try {
						File file = new File(FileUtil.HEAD_PICTURE_PATH);
						if (!file.exists()) {
							file.mkdirs();
						}
						// The file lives in HEAD_PICTURE_PATH, named by fileName from the gallery
						// or camera step; the directory is created first if it is missing.
						File headFile =   new File(FileUtil.HEAD_PICTURE_PATH + "/" + fileName);
						if (!headFile.exists()) {
							headFile.createNewFile();
						}
						OutputStream stream = new FileOutputStream(headFile.getAbsolutePath());
						photo = ImageUtil.getRoundedCornerBitmap(photo, 12);
						picBitmap = photo;
						// The rounded bitmap is kept in picBitmap for UpdatePerInfoThread after
						// the upload.
						picBitmap.compress(Bitmap.CompressFormat.JPEG, 100,stream);
						stream.close();
						// The upload starts only when savePhotoToLocal reports true. picPath is
						// set first because the worker thread reads it.
						if(picBitmap != null && ImageUtil.savePhotoToLocal(picBitmap, fileName, 3)){
							picPath = FileUtil.HEAD_PICTURE_PATH + "/" + fileName;
							uploadHeadPic();//上传头像到服务器
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showTextToast(getApplicationContext(), "修改头像失败！");
					}  
				}
			}
		}
	}

	/*开始上传头像*/
	private void uploadHeadPic() {
		try {
			// Retrying reuses this method, so the old dialog is dismissed and replaced, and only
			// one stays on screen.
			if (progDialog != null) {
				progDialog.dismiss();
				progDialog = null;
			}
			progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setIndeterminate(false);
			// The dialog cannot be closed by the user; the handler, a missing network or the
			// timeout closes it.
			progDialog.setCancelable(false);
			progDialog.setCanceledOnTouchOutside(false);
			// 设置ProgressDialog 提示信息
			progDialog.setMessage("头像修改中,请稍候...");
			// 显示进度条
			progDialog.show();

			// The timeout is 20 000 ms. It is scheduled before the network check; the result
			// messages, the missing network or the task itself cancel it.
			int sendOutTime = 20*1000;
			timer = new Timer();
			outTimeTask = new OutTimeTask();
			timer.schedule(outTimeTask, sendOutTime);// 开启定时器
			
			// 判断网络是否连接异常
			if (!Utils.isNetworkConnected(getApplicationContext())) {// 手机没网
				ToastUtil.showTextToast(getApplicationContext(), "网络连接异常,头像修改失败！");
				timer.cancel();
				if (progDialog != null) {
					progDialog.dismiss();
				}
			} else {// 手机有网
				new Thread(new UploadHeadImgToServer()).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 上传超时处理
	class OutTimeTask extends TimerTask {
		@Override
		public void run() {
			try {
				progDialog.dismiss();
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
				timer.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onMyButtonClick(RoundImageView riv_setting_headPic) {
		headPic = riv_setting_headPic;
		initChangeHeadPop();
	}
	
	// 上传头像
	class UploadHeadImgToServer implements Runnable{
		
		@Override
		public void run() {
			if (ImageUtil.isExistsFile(picPath)) {
				File picFile = new File(picPath);
				// The upload URL comes from the SERVER_FILE_UPLOAD_KEY preference.
				String upStr = HttpUtil.upload(SharedPreferencesUtil.getInstance(Utils.getInstance().getContext())
						.getSharedString("SERVER_FILE_UPLOAD_KEY"), "40",
						picFile);
				// A reply of 0 or 1 characters counts as failure; a longer reply is taken as the
				// new avatar URL.
				if (upStr.length() > 1) {
					mHandler.sendMessage(mHandler.obtainMessage(UPLOAD_PIC_SUCCESS, upStr));
				} else {
					Message msg = new Message();
					msg.what = SHOW_ERROR_MSG;
					msg.obj = "图片上传失败！";
					mHandler.sendMessage(msg);
				}
			} else {
				// Reached when picPath names no existing file.
				Message msg = new Message();
				msg.what = SHOW_ERROR_MSG;
				msg.obj = "图片不存在，上传失败！";
				mHandler.sendMessage(msg);
			}
		}
	}
	
	// 从相册选取
	class PickPhotoClickListener extends ActionSheetOnClickListener {

		public PickPhotoClickListener(Activity context) {
			super(context);
		}

		public void onClick(View view) {
			// Uses the activity field of the superclass and sets the result before the superclass
			// handler runs; the value arrives as resultCode under request code 6.
			activity.setResult(OPEN_PHOTO_ALBUM);
			super.onClick(view);
		}
	}

	// 拍照
	class TakePhotoForCameraClickListener extends ActionSheetOnClickListener {

		public TakePhotoForCameraClickListener(Activity context) {
			super(context);
		}

		public void onClick(View view) {
			// Result 12 makes onActivityResult open the camera.
			activity.setResult(OPEN_CAMERA);
			super.onClick(view);
		}
	}

	//取消
	class CancelClickListener extends ActionSheetOnClickListener {

		public CancelClickListener(Activity context) {
			super(context);
		}

		/**
		 * Sets no result, so under request code 6 the code is neither 11 nor 12 and nothing opens.
		 */
		public void onClick(View view) {
			super.onClick(view);
		}
	}
}
