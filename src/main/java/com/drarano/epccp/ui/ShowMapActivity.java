/*
 * Shows a map screen in one of two modes, chosen by the "locationInfo" extra. An empty string
 * starts picking a location; any other value is read as "longitude,latitude,address" and shown as
 * a fixed marker with an address label. In pick mode, enableMyLocation asks the AMap proxy for
 * updates and arms a 15-second timeout, and the first fix centers the map and stops the updates.
 * After that, each drag of the map ends in a reverse geocode of the map center, which fills
 * txt_addr and addr. Send returns the current longitude, latitude and addr in the same format, so
 * the result can be opened again in view mode.
 */
package com.drarano.epccp.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.drarano.epccp.R;
import com.drarano.epccp.util.ImUtils;
import com.drarano.epccp.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 位置界面
 * 
 */
public class ShowMapActivity extends FragmentActivity implements
		AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {

	private AMap aMap = null;
	private LocationManagerProxy mAMapLocationManager = null;
	private ProgressDialog progDialog = null;
	private Button btn_back, btn_send;
	/**
	 * Position that Send reports. In pick mode it is set by the first fix and then by every
	 * finished camera move that starts a geocode; in view mode it is parsed from the extra.
	 */
	private double latitude, longitude;
	private TextView txt_addr;
	private ProgressBar progressBar;
	private RelativeLayout mapView_layout = null;
	private LinearLayout tip_layout = null;
	private GeocodeSearch geocoderSearch;
	/**
	 * Text of the latest reverse geocode result, or the address parsed from the extra in view
	 * mode; it also feeds the marker label.
	 */
	private String addressName;
	private ImageView img_location;
	/**
	 * Address that Send returns. It is set from the fix's "desc" extra, then replaced by each
	 * reverse geocode result.
	 */
	private String addr;
	/**
	 * Timeout timer for locating. A new one is made on each enableMyLocation call, and it is
	 * cancelled by the first fix, by the timeout task itself and by onDestroy.
	 */
	Timer timer;
	OutTimeTask outTimeTask;
	/**
	 * isLocating and isLocated together gate the camera listener. isLocated turns true only after
	 * the first camera-change finish, so the initial camera settle never starts a reverse geocode.
	 */
	private boolean isLocating = false;
	private boolean isLocated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try 
		{
			setContentView(R.layout.showmap_activity);
			String locationInfo = getIntent().getExtras().getString("locationInfo");
			progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setIndeterminate(false);
			progDialog.setCancelable(false);
			progDialog.setCanceledOnTouchOutside(false);
			// Only an exact empty string selects pick mode, and the spinner text differs to match:
			// locating or loading the map.
			if("".equals(locationInfo))
			{
				progDialog.setMessage("正在定位");
			}
			else
			{
				progDialog.setMessage("加载地图");
			}
			progDialog.show();
			// init must run before the branch below because that branch uses aMap and the
			// geocoder. findViews must run before any view is touched.
			init();
			findViews();
			setListeners();
			if("".equals(locationInfo))
			{
				// The camera listener is registered only in pick mode, so view mode never starts a
				// reverse geocode.
				aMap.setOnCameraChangeListener(new MapViewCameraChangeListener());
				disableMyLocation();
				enableMyLocation();
			}
			else
			{
				// At most three fields: a comma in the address stays in the address.
				String locaInfo[]=locationInfo.split(",", 3);
				// Longitude comes first, matching what Send writes. For example, "116.4,39.9,A, B"
				// gives longitude 116.4, latitude 39.9 and address "A, B".
				longitude=Double.parseDouble(locaInfo[0]);
				latitude=Double.parseDouble(locaInfo[1]);
				LatLng latlng=new LatLng(latitude, longitude);
				addressName=locaInfo[2];
				aMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder().target(latlng).zoom(17f).build()));
				mapView_layout.setVisibility(View.VISIBLE);
				// Two markers sit at the same point: the pin icon and a bitmap of the address
				// label drawn by getView and getViewBitmap.
				aMap.addMarker(new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.markpoint)));
				aMap.addMarker(new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView(addressName)))).draggable(false));
				// View mode hides sending, the center pin and the tip, because nothing here is
				// returned to the caller.
				btn_send.setVisibility(View.GONE);
				img_location.setVisibility(View.GONE);
				tip_layout.setVisibility(View.GONE);
				progDialog.dismiss();
				isLocating = false;
			}
		} 
		catch (Exception e) 
		{
			// Any failure in setup, such as a malformed number in the extra, is only printed, and
			// the screen stays as far as it got.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() 
	{
		// A pick left before its fix stops locating and its timeout, which would open a dialog
		// on this finished screen.
		disableMyLocation();
		if (timer != null) {
			timer.cancel();
		}
		if (aMap != null) {
			aMap.clear();
			aMap = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		try 
		{
			if (aMap == null) {
				// The map comes from the fragment declared in the layout, so setContentView must
				// already have run.
				aMap = ((SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.mapview)).getMap();
			}
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// Reverse geocode replies come back to onRegeocodeSearched on this activity.
			geocoderSearch = new GeocodeSearch(this);
			geocoderSearch.setOnGeocodeSearchListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findViews() {
		btn_back = (Button) findViewById(R.id.showmap_title_btn_back);
		txt_addr = (TextView) findViewById(R.id.showmap_txt_addr);
		progressBar = (ProgressBar) findViewById(R.id.showmap_progressbar);
		mapView_layout = (RelativeLayout) findViewById(R.id.showmap_mapview_layout);
		btn_send = (Button) findViewById(R.id.showmap_sendlocation_btn);
		img_location = (ImageView) findViewById(R.id.showmap_img_location);
		tip_layout = (LinearLayout) findViewById(R.id.showmap_layout_tip);
	}

	private void setListeners() {
		btn_back.setOnClickListener(new BackClickListener());
		btn_send.setOnClickListener(new SendLocationClickListener());
	}

	/**
	 * 激活定位
	 */
	public void enableMyLocation() {
		// After 15000 ms without a fix, OutTimeTask fires.
		int delay = 1000 * 15;
		timer = new Timer();
		outTimeTask = new OutTimeTask();
		timer.schedule(outTimeTask, delay);
		isLocating = true;
		// Asks the "lbs" provider for updates at most every 5000 ms or 10 m. The first non-null
		// fix turns them off again.
		mAMapLocationManager.requestLocationUpdates(
				"lbs", 5000, 10, this);
	}

	/**
	 * 禁用定位
	 */
	public void disableMyLocation() {
		// The proxy stays null only if init did not get far enough to set it.
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
		}
	}

	/**
	 * The plain Location callbacks are left empty; only the AMapLocation overload below does any
	 * work.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
		
	}

	@Override
	public void onLocationChanged(AMapLocation location) 
	{
		if (location != null) 
		{
			// The timeout is cancelled first, so the no-network dialog cannot appear after a fix
			// has arrived.
			timer.cancel();
			try 
			{
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				aMap.moveCamera(CameraUpdateFactory
						.newCameraPosition(CameraPosition
								.builder()
								.target(new LatLng(location.getLatitude(),location.getLongitude()))
								.zoom(17f).build()));
				// desc stays empty when the fix carries no extras.
				String desc = "";
				Bundle locBundle = location.getExtras();
				if (locBundle != null) {
					desc = locBundle.getString("desc");
				}
				txt_addr.setText(desc);
				addr = desc;
				progressBar.setVisibility(View.GONE);
				txt_addr.setVisibility(View.VISIBLE);
				mapView_layout.setVisibility(View.VISIBLE);
				progDialog.dismiss();
				btn_send.setVisibility(View.VISIBLE);
				// Clearing isLocating and removing updates makes this handle a single fix. Later
				// address changes come only from the camera listener.
				isLocating = false;
				disableMyLocation();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the Timer's own thread, so it hands the dialog work to myHandler instead of building
	 * it here. It cancels its own timer so that a retry starts with a fresh one.
	 */
	class OutTimeTask extends TimerTask 
	{
		@Override
		public void run() 
		{
			try 
			{
				progDialog.dismiss();
				Message message = new Message();
				message.what = 1;
				myHandler.sendMessage(message);
				timer.cancel();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so message 1 from OutTimeTask shows the dialog
	 * there. Retry shows the progress dialog again and restarts locating with a new timeout;
	 * Cancel closes the screen.
	 */
	Handler myHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case 1:
				disableMyLocation();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ShowMapActivity.this);
				builder.setTitle("提示");
				builder.setMessage("网络不给力");
				builder.setNeutralButton("重试",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								progDialog.show();
								enableMyLocation();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
				builder.create().show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Inflates the marker label layout without a parent and sets its text to the given address.
	 */
	public View getView(String text) {
		View view = getLayoutInflater().inflate(R.layout.map_mark_text,
				null);
		TextView addrText = (TextView) view
				.findViewById(R.id.showmap_xml_txt_addr);
		addrText.setText(text);
		return view;
	}

	public static Bitmap getViewBitmap(View view) {
		// UNSPECIFIED specs let the view take its natural size. Laying it out at that size gives
		// the drawing cache a bitmap to hold.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Back reports RESULT_CANCELED with no data.
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	class SendLocationClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Uses the same order onCreate parses. Longitude 116.4, latitude 39.9 and addr "X附近"
			// give "116.4,39.9,X附近". If no fix or geocode has set addr yet, concatenation writes
			// "null" as the address.
			bundle.putString("locationInfo", longitude + "," + latitude + ","
					+ addr);
			intent.putExtras(bundle);
			ToastUtil.showTextToast(ShowMapActivity.this, longitude + "," + latitude + ","
					+ addr);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	class MapViewCameraChangeListener implements AMap.OnCameraChangeListener 
	{
		@Override
		public void onCameraChange(CameraPosition position) 
		{
			// A move starting after a settled camera hides the address, shows the spinner, stops
			// locating and clears isLocating, so the matching finish will geocode.
			if (isLocating && isLocated) 
			{
				txt_addr.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				disableMyLocation();
				isLocating = false;
			}
		}

		@Override
		public void onCameraChangeFinish(CameraPosition position) 
		{
			try 
			{
				// When offline, no geocode is sent and the address shows as unknown, with a long
				// toast.
				if(ImUtils.isNetworkConnected(ShowMapActivity.this))
				{
					if (!isLocating && isLocated) 
					{
						LatLng latlng = position.target;
						LatLonPoint latLonPoint = new LatLonPoint(latlng.latitude,latlng.longitude);
						// Searches within 200 around the camera target using AMap coordinates; the
						// reply arrives in onRegeocodeSearched.
						RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,GeocodeSearch.AMAP);
						geocoderSearch.getFromLocationAsyn(query);
						// The coordinates follow the map center, so Send reports where the user
						// dragged to, not the original fix.
						latitude = latlng.latitude;
						longitude = latlng.longitude;
					}
				}
				else
				{
					progressBar.setVisibility(View.GONE);
					txt_addr.setText("未知");
					txt_addr.setVisibility(View.VISIBLE);
					Toast.makeText(ShowMapActivity.this, "网络连接异常，请检查网络设置！",
							Toast.LENGTH_LONG).show();
				}
				// Both flags end true after every finish, online or not. The next onCameraChange
				// then clears isLocating, and the finish after it geocodes. On the very first
				// finish isLocated is still false, so that finish only arms this cycle.
				isLocating = true;
				isLocated = true;
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) 
	{
		try 
		{
			// rCode 0 counts as success. Every branch leaves some text in addressName, which
			// becomes both the shown text and the addr that Send returns.
			if (rCode == 0) 
			{
				if (result != null && result.getRegeocodeAddress() != null&& result.getRegeocodeAddress().getFormatAddress() != null) 
				{
					addressName = result.getRegeocodeAddress().getFormatAddress();
					if(!"".equals(addressName))
					{
						// A non-empty address gets 附近 (nearby) appended, so "X" becomes "X附近".
						addressName=addressName+"附近";
					}
					else
					{
						addressName="未知";
					}
				} 
				else 
				{
					addressName = "获取位置失败";
				}
			} 
			else 
			{
				addressName = "错误";
			}
			txt_addr.setText(addressName);
			addr = addressName;
			// Undoes the spinner that onCameraChange started.
			progressBar.setVisibility(View.GONE);
			txt_addr.setVisibility(View.VISIBLE);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
