/*
 * Hosts a content page and two Bluetooth LE measurement pages (water and white), and drives one
 * device. It scans for an advertised name, binds BluetoothLeService to connect, and polls GATT
 * characteristics once services are discovered. Scan and GATT events arrive as broadcasts at
 * BleBroadcastReceiver. It forwards each one as a Message code to the shown page's fragment
 * handler and to mHandler, which sets the status text. Readings become animated progress values
 * stepped by Timer tasks until a final value is posted. The main thread, poll threads and timer
 * threads share state such as specPageIndex, mConnected and the received/running flags, and a page
 * switch replays the last status code so the status text matches.
 */
package com.brarinor.modules.spec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brarinor.baoql.R;
import com.brarinor.base.MlzApplication;
import com.brarinor.base.NetWorkManager;
import com.brarinor.base.VersionManager;
import com.brarinor.base.open.sdk.ShareWebSiteorImageActivity;
import com.brarinor.base.open.sdk.util.OpenConstant;
import com.brarinor.base.open.sdk.util.OpenScreenShotUtil;
import com.brarinor.modules.spec.content.SpecContentFragment;
import com.brarinor.modules.spec.detect4water.SpecDetectWaterFragment;
import com.brarinor.modules.spec.detect4water.SpecWaterHistoryActivity;
import com.brarinor.modules.spec.detect4white.SpecDetectWhiteFragment;
import com.brarinor.modules.spec.detect4white.SpecWhiteTableHistoryActivity;
import com.brarinor.modules.spec.util.BluetoothLeService;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class SpecActivity extends FragmentActivity implements
		ISpecInterface, IRegInterface {

	// Constants that indicate the current connection state
    public static final int BLE_FLAG_SEARCH_START = 0x1000;
	public static final int BLE_FLAG_SEARCH_STOP = 0x1001;
	
	/**
	 * Each flag is used as Message.what both for the page fragment's handler and for mHandler, so
	 * the codes must stay distinct from one another.
	 */
	public static final int BLE_FLAG_DISCONNECT = 0x1002;
	public static final int BLE_FLAG_CONNECTED = 0x1003;
	public static final int BLE_FLAG_DISCOVER_SERVICE = 0x1004;
	public static final int BLE_FLAG_DATA_AVAILABLE = 0x1005;
	public static final int BLE_FLAG_START_DETECT = 0x1011;
	
	/**
	 * Measurement outcomes, sent the same way; the white page's final value is also posted with
	 * BLE_DETECT_WATER_VALUE.
	 */
	public static final int BLE_DETECT_FAILED_TIMELESS = 0x1006;
	public static final int BLE_DETECT_FAILED_VALUE_LOW = 0x1007;
	public static final int BLE_DETECT_WATER_VALUE = 0x1008;

	/* 识别视图界面 */
	public static final int SPEC_CONTENT_VIEW_ID = 0x1;
	/**
	 * Page ids accepted by switchSpecViewById and stored in specPageIndex; the receiver and the
	 * poll loops compare against them to decide which page gets data.
	 */
	public static final int SPEC_DETECT_WATER_VIEW_ID = 0x2;
	public static final int SPEC_DETECT_WHITE_VIEW_ID = 0x3;
	
	/**
	 * Request code that initBle passes to startActivityForResult; onActivityResult acts only on
	 * this code.
	 */
	public static final int REQUEST_ENABLE_BT_CLICK = 3;
	
	public static final int REQUEST_DETECT_WATER_IMAGE = 4;
	
	public static final int REQUEST_DETECT_WHITE_IMAGE = REQUEST_DETECT_WATER_IMAGE+1;
	
	/**
	 * Selects the white conversion: with TEMPERATURE_TYPE_RATED, readings from 300 to 450 go
	 * through the polynomial in the receiver; with TEMPERATURE_TYPE_OTHER the raw reading is kept.
	 */
	public static final int TEMPERATURE_TYPE_RATED = 10;
	
	public static final int TEMPERATURE_TYPE_OTHER = TEMPERATURE_TYPE_RATED + 1;
	
	private Context mContext = null;

	private TextView specTitleTextView = null;
	private ImageView specHistoryImageView = null;
	private RadioGroup specNavRadioGroup = null;
	private TextView detectStatus = null;

	// 分享
	private ImageView shareImageView = null;
	// 投递
	private ImageView deliverImageView = null;

	private MlzApplication mlzApplication = null;

	private SpecContentFragment specContentFragment = null;
	private SpecDetectWaterFragment specDetectWaterFragment = null;
	private SpecDetectWhiteFragment specDetectWhiteFragment = null;

	private BluetoothAdapter mBluetoothAdapter = null;

	private TextView noNetWorkTextView = null;
	/**
	 * supportBle becomes true only when an adapter exists and is already enabled, or when the
	 * enable request returns RESULT_OK.
	 */
	private boolean enable = false;
	private boolean supportBle = false;
	
	private int temperatureType = TEMPERATURE_TYPE_RATED;

	/**
	 * 标识当前，切换的是Content/Detect Class, 默认是detect Class.
	 */
	private int specPageIndex = SPEC_DETECT_WATER_VIEW_ID;

	/**
	 * Begun again for each page switch, because a FragmentTransaction can be committed only once.
	 */
	FragmentTransaction ft = null;

	/**
	 * Created only once BLE is usable; whether it is currently registered is tracked by the static
	 * receiverReleased flag.
	 */
	public BroadcastReceiver mGattUpdateReceiver = null;

	/**
	 * Set when bindService is called, so onDestroy and mConnect(false) unbind only while a binding
	 * exists.
	 */
	private boolean isServiceReg = false;


	PowerManager powerManager = null;
	/**
	 * Acquired in onResume and released in onPause; the two calls must stay paired, since
	 * releasing a wake lock that is not held throws.
	 */
	PowerManager.WakeLock wakeLock = null;

	private Handler mHandler4whiteapp = null;

	private BluetoothManager mBluetoothManager = null;

	/**
	 * Filled from the matched scan result before binding; onServiceConnected connects to this
	 * address.
	 */
	private String mDeviceAddress;

	private BluetoothLeService mBluetoothLeService;
	
	/**
	 * Advertised name of the matched device; the water conversion applies an extra correction when
	 * it is MyService4metal.
	 */
	private String serviceName = "MyService";
	
    /**
     * True from service discovery until mConnect(false); every poll loop checks it on each pass
     * and exits once it is false.
     */
    private boolean mConnected = false;
	
    /**
     * Guards stopLeScan, so that whichever comes first (a match, the scan timeout or onDestroy)
     * stops the scan and the others skip it.
     */
    private boolean mScanning = false;
    
    /**
     * Created with the activity on the main thread, so the scan timeout runs there.
     */
    Handler mHandler4scan = new Handler();
    
	/**
	 * Accepts only devices named MyService or MyService4metal. On a match it remembers the name,
	 * stops the scan, stores the address and binds BluetoothLeService. The Runnable is run inline,
	 * so this happens on the thread that delivered the scan result. Devices without a name are
	 * ignored.
	 */
	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				byte[] scanRecord) {
			Runnable rn = new Runnable() {
				@Override
				public void run() {
					try {
						if (device != null && device.getName() != null) {
							if ("MyService"
									.equals(device.getName()) || "MyService4metal".equals(device.getName())) {
								if ("MyService"
										.equals(device.getName())) {
									serviceName = "MyService";
								} else if ("MyService4metal"
										.equals(device.getName())) {
									serviceName = "MyService4metal";
								}
								// Stopping at the first match keeps later results from binding the
								// service again while mScanning is false.
								if (mScanning) {
									mBluetoothAdapter
											.stopLeScan(mLeScanCallback);
									mScanning = false;
								}
								setmDeviceAddress(device.getAddress());
								Intent gattServiceIntent = new Intent(
										SpecActivity.this,
										BluetoothLeService.class);
								// BIND_AUTO_CREATE starts the service if needed;
								// onServiceConnected follows asynchronously and performs the
								// actual connect.
								bindService(gattServiceIntent,
										mServiceConnection, BIND_AUTO_CREATE);
								isServiceReg = true;
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			};
			rn.run();
		}
	};

	// Code to manage Service lifecycle.
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		// Takes the service from its local binder, closes the activity if initialize returns
		// false, and connects to the scanned address. The connection events that follow reach
		// BleBroadcastReceiver as broadcasts.
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			if (!mBluetoothLeService.initialize()) {
				finish();
			}
			// Automatically connects to the device upon successful start-up
			// initialization.
			mBluetoothLeService.connect(mDeviceAddress);
			isServiceReg = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Clearing the reference also ends every poll loop, since each one checks
			// mBluetoothLeService != null before reading.
			mBluetoothLeService = null;
			isServiceReg = false;
		}
	};

	/**
	 * Each getter interrupts its previous thread before starting a new one. The interrupted loop
	 * returns at its next sleep, so repeated page switches do not pile up polls.
	 */
	Thread thread = null;
	
	private Thread thread4White = null;
	
	private Thread thread4WhiteApp = null;

	/**
	 * Characteristic 1602 as cached by getBleWhiteAppData. writeCharacteristic2Device writes to it
	 * and shows detect_error while it is still null.
	 */
	private BluetoothGattCharacteristic characteristic = null;

	/**
	 * Set right after the control write. Only app-triggered white readings that arrive while it is
	 * set start a measurement, and the first accepted one clears it.
	 */
	private boolean isWriting = false;

	Timer animTimer4water = null;
	
	/**
	 * receivedWaterData4water is the final value after the division by 1000, and
	 * tempWaterValue4water is the animated value stepped toward it every 50 ms; the white pair
	 * below works the same way.
	 */
	double receivedWaterData4water = 0;
	
	float tempWaterValue4water = 0;
	
	Handler mHandler4water = null;
	
	Timer animTimer4white = null;
	
	double receivedWhiteData4white = 0;
	
	float tempWhiteValue4white = 0;
	
	Handler mHandler4white = null;
	
	/**
	 * Last status code seen for each page, where 0 means none yet. A page switch replays it to
	 * mHandler so the status text matches the device state.
	 */
	private int currentStatus4white = 0;
	
	private int currentStatus4water = 0;
	
	/**
	 * isRuningWhite means a white animation Timer is active. isAppRuningWhite means an
	 * app-triggered white measurement is pending, which pauses the 1603 device poll.
	 */
	boolean isRuningWhite = false;
	boolean isAppRuningWhite = false;
	
	/**
	 * Set when a measurement starts and cleared when it ends, fails or the link drops; while set,
	 * further readings cannot start another measurement.
	 */
	boolean received4white = false;
	boolean received4water = false;
	
	Message msg4water = null;
	Message msg4white = null;
	Message msg = null;
	/**
	 * Integer part of the converted white value, posted as the second element of the final result
	 * array.
	 */
	int tempWhiteData = 0;
	
	/**
	 * Builds the views and shows the water page, then sets up BLE. Below API 18 only a toast is
	 * shown; otherwise initBle decides supportBle, and only then are the receiver registered and a
	 * scan started. initView must run before BleBroadcastReceiver is built, because its
	 * constructor reads the fragment handlers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		mlzApplication = (MlzApplication) getApplication();
		setContentView(R.layout.activity_spec);
		MobclickAgent.updateOnlineConfig(mContext);
		AnalyticsConfig.enableEncrypt(true);
		mlzApplication.addActivity(this);
		specTitleTextView = (TextView) findViewById(R.id.id_spec_title_tv);
		specHistoryImageView = (ImageView) findViewById(R.id.id_spec_history_icon_iv);
		specNavRadioGroup = (RadioGroup) findViewById(R.id.id_spec_nav_view_group);
		detectStatus = (TextView) findViewById(R.id.id_detect_device_status);
		shareImageView = (ImageView) findViewById(R.id.id_spec_share);
		deliverImageView = (ImageView) findViewById(R.id.id_spec_deliver);
		// Tapping the status text drops the current link and starts a fresh scan; mHandler makes
		// the text unclickable while scanning or discovering services.
		detectStatus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mConnect(false);
				reScan4Device();
			}
		});

		noNetWorkTextView = (TextView) findViewById(R.id.id_has_no_network);
		noNetWorkTextView.setVisibility(View.GONE);
		noNetWorkTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = null;
				// Below API 10 the wireless settings screen is opened, otherwise the general
				// settings screen.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
					intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				} else {
					intent = new Intent(Settings.ACTION_SETTINGS);
				}
				mContext.startActivity(intent);
				MobclickAgent.onEvent(mContext, "manual2connectNet");
			}
		});

		initView();
		// 获取蓝牙数据
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Toast.makeText(this, R.string.ble_os_version_low, Toast.LENGTH_LONG).show();
		} else {
			initBle();
		}
        // The receiver is registered before scanning so that the HIDE_SCAN_BTN broadcast sent by
        // scanLeDevice already reaches it.
        if (supportBle) {
        	mGattUpdateReceiver = new BleBroadcastReceiver();
        	registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        	receiverReleased = false;
   
        	scanLeDevice(true);
        }

		VersionManager versionManager = new VersionManager(this);
		versionManager.showVersionProcessDialog(true);

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen on at full brightness, and only while the activity is
		// resumed.
		wakeLock = powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "My Lock");
		
		mHandler4whiteapp = new Handler(getMainLooper());
	}

	/**
	 * Creates all three fragments up front, so page switches and the receiver reuse the same
	 * instances. Then it shows the water page, which matches specPageIndex's default.
	 */
	private void initView() {

		specContentFragment = SpecContentFragment.getNewInstance();
		specDetectWaterFragment = SpecDetectWaterFragment.getNewInstance();
		specDetectWhiteFragment = SpecDetectWhiteFragment.getNewInstance();

		ft = getSupportFragmentManager().beginTransaction();

		// Replace whatever is in the fragment_container view with this
		// fragment
		ft.replace(R.id.id_spec_content_view, specDetectWaterFragment);
		ft.commit();

		specNavRadioGroup.check(R.id.id_nav_detect_water_btn);
		specTitleTextView.setText(R.string.nav_detect_water);
		shareImageView.setVisibility(View.VISIBLE);
		shareImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share screen is opened only when shotBitmap returns true; it receives the
				// image path built from OpenConstant.
				boolean isShot = OpenScreenShotUtil.shotBitmap(SpecActivity.this);
				if(isShot){
					Intent intent = new Intent(SpecActivity.this,ShareWebSiteorImageActivity.class);
					intent.putExtra("localPath", OpenConstant.SHARE_LOCAL_PATH+File.separator+OpenConstant.SHARE_IMAGE_NAME);
					intent.putExtra("share.content.type.flag", "share.content.type.image");
					intent.putExtra("title", getString(R.string.show_result_title));
					intent.putExtra("summary", getString(R.string.show_result_summary));
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * switch Spec View Controller, changed by radio button.
	 * 
	 * @param view
	 */
	public void switchViewController(View view) {
		// Mirrors switchSpecViewById but keys on the clicked button's id. Both must stay in step,
		// since each sets the title, the toolbar icons and specPageIndex and restarts the polling
		// for that page.
		ft = getSupportFragmentManager().beginTransaction();
		boolean netUsable;
		noNetWorkTextView.setVisibility(View.GONE);
		switch (view.getId()) {
		case R.id.id_nav_content_btn:
			ft.replace(R.id.id_spec_content_view, specContentFragment);
			specNavRadioGroup.check(R.id.id_nav_content_btn);
			specTitleTextView.setText(R.string.nav_content);
			// The content page shows the no-network banner when NetWorkManager reports no
			// connection; the detection pages always hide it.
			netUsable = NetWorkManager.getNewInstance().isNetworkConnected(this);
			if (!netUsable) {
				noNetWorkTextView.setVisibility(View.VISIBLE);
			}
			specHistoryImageView.setVisibility(View.GONE);
			detectStatus.setVisibility(View.GONE);
			specPageIndex = SPEC_CONTENT_VIEW_ID;
			shareImageView.setVisibility(View.GONE);
			deliverImageView.setVisibility(View.GONE);
			break;
		case R.id.id_nav_detect_water_btn:
			ft.replace(R.id.id_spec_content_view, specDetectWaterFragment);
			specNavRadioGroup.check(R.id.id_nav_detect_water_btn);
			specTitleTextView.setText(R.string.nav_detect_water);
			specHistoryImageView.setVisibility(View.VISIBLE);
			detectStatus.setVisibility(View.VISIBLE);
			detectStatus.setTextColor(getResources().getColor(R.color.theme_primary_white));
			noNetWorkTextView.setVisibility(View.GONE);
			specPageIndex = SPEC_DETECT_WATER_VIEW_ID;
			// Replays the last water status so the status text reflects the device state after the
			// switch; 0 means there is nothing to replay.
			if (currentStatus4water != 0) {
				Message msg = mHandler.obtainMessage();
				msg.what = currentStatus4water;
				mHandler.sendMessage(msg);
			}
			// Restarts the water poll; the new loop exits at once unless the device is connected.
			getBleData();
			deliverImageView.setVisibility(View.VISIBLE);
			shareImageView.setVisibility(View.VISIBLE);
			break;
		case R.id.id_nav_detect_white_btn:
			ft.replace(R.id.id_spec_content_view, specDetectWhiteFragment);
			specNavRadioGroup.check(R.id.id_nav_detect_white_btn);
			specTitleTextView.setText(R.string.nav_detect_white);
			specHistoryImageView.setVisibility(View.VISIBLE);
			detectStatus.setVisibility(View.VISIBLE);
			detectStatus.setTextColor(getResources().getColor(R.color.theme_primary_white));
			noNetWorkTextView.setVisibility(View.GONE);
			specPageIndex = SPEC_DETECT_WHITE_VIEW_ID;
			if (currentStatus4white != 0) {
				Message msg = mHandler.obtainMessage();
				msg.what = currentStatus4white;
				mHandler.sendMessage(msg);
			}
			// The app read fetches 1602 once and caches it for writes, while the device poll reads
			// 1603 every 400 ms.
			getBleWhiteAppData();
			getBleWhiteDeviceData();
			deliverImageView.setVisibility(View.VISIBLE);
			shareImageView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// Committed once at the end; an unmatched view id commits an empty transaction.
		ft.commit();
		MobclickAgent.onEvent(mContext, "switchView");
	}

	/**
	 * The help icon closes the screen. The history icon opens the history list for the current
	 * detection page and does nothing on the content page. The slide animation is applied after
	 * any click.
	 */
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.id_spec_detect_help_icon_iv:
			finish();
			break;
		case R.id.id_spec_history_icon_iv:
			if (specPageIndex == SPEC_DETECT_WHITE_VIEW_ID) {
				startActivity(new Intent(mContext,
						SpecWhiteTableHistoryActivity.class));
			} else if (specPageIndex == SPEC_DETECT_WATER_VIEW_ID) {
				startActivity(new Intent(mContext,
						SpecWaterHistoryActivity.class));
			}
			break;
		default:
			break;
		}
		overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	/**
	 * Same effect as switchViewController, selected by page id instead of view id, and it also
	 * makes the navigation group visible. An unknown id leaves the current page as it was.
	 */
	@Override
	public void switchSpecViewById(int viewId) {

		ft = getSupportFragmentManager().beginTransaction();
		boolean netUsable;
		specNavRadioGroup.setVisibility(View.VISIBLE);
		noNetWorkTextView.setVisibility(View.GONE);
		switch (viewId) {
		case SPEC_CONTENT_VIEW_ID:
			ft.replace(R.id.id_spec_content_view, specContentFragment);
			specNavRadioGroup.check(R.id.id_nav_content_btn);
			specTitleTextView.setText(R.string.nav_content);
			
			netUsable = NetWorkManager.getNewInstance().isNetworkConnected(this);
			if (!netUsable) {
				noNetWorkTextView.setVisibility(View.VISIBLE);
			}
			detectStatus.setVisibility(View.GONE);
			specHistoryImageView.setVisibility(View.GONE);
			specPageIndex = SPEC_CONTENT_VIEW_ID;
			shareImageView.setVisibility(View.GONE);
			deliverImageView.setVisibility(View.GONE);
			break;
		case SPEC_DETECT_WATER_VIEW_ID:
			ft.replace(R.id.id_spec_content_view, specDetectWaterFragment);
			specNavRadioGroup.check(R.id.id_nav_detect_water_btn);
			specTitleTextView.setText(R.string.nav_detect_water);
		
			specHistoryImageView.setVisibility(View.VISIBLE);
			detectStatus.setVisibility(View.VISIBLE);
			detectStatus.setTextColor(getResources().getColor(R.color.theme_primary_white));
			noNetWorkTextView.setVisibility(View.GONE);
			specPageIndex = SPEC_DETECT_WATER_VIEW_ID;
			if (currentStatus4water != 0) {
				Message msg = mHandler.obtainMessage();
				msg.what = currentStatus4water;
				mHandler.sendMessage(msg);
			}
			getBleData();
			deliverImageView.setVisibility(View.VISIBLE);
			shareImageView.setVisibility(View.VISIBLE);
			break;
		case SPEC_DETECT_WHITE_VIEW_ID:
			ft.replace(R.id.id_spec_content_view, specDetectWhiteFragment);
			specNavRadioGroup.check(R.id.id_nav_detect_white_btn);
			specTitleTextView.setText(R.string.nav_detect_white);
		
			specHistoryImageView.setVisibility(View.VISIBLE);
			detectStatus.setVisibility(View.VISIBLE);
			detectStatus.setTextColor(getResources().getColor(R.color.theme_primary_white));
			noNetWorkTextView.setVisibility(View.GONE);
			specPageIndex = SPEC_DETECT_WHITE_VIEW_ID;
			if (currentStatus4white != 0) {
				Message msg = mHandler.obtainMessage();
				msg.what = currentStatus4white;
				mHandler.sendMessage(msg);
			}
			getBleWhiteAppData();
			getBleWhiteDeviceData();
			deliverImageView.setVisibility(View.VISIBLE);
			shareImageView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		ft.commit();

		MobclickAgent.onEvent(mContext, "switchView");
	}
	
	/**
	 * Sets supportBle to true only if a BluetoothManager and an adapter exist and Bluetooth is
	 * already on. When Bluetooth is off, the system enable dialog opens and supportBle stays false
	 * until onActivityResult sees RESULT_OK.
	 */
	@SuppressLint("NewApi")
	public void initBle() {
		mBluetoothManager = (BluetoothManager) mContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		
		if (mBluetoothManager != null) {
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (mBluetoothAdapter != null) {
				enable = mBluetoothAdapter.isEnabled();
				if (!enable) {
					// 打开蓝牙
					Intent enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					((Activity) mContext).startActivityForResult(enableBtIntent,
							REQUEST_ENABLE_BT_CLICK);
				} else {
					supportBle = true;
				}
			} else {
				supportBle = false;
			}
		} else {
			supportBle = false;
		}
	}
	
	/**
	 * Handles only the enable request. On cancel, BLE stays off. On OK, the receiver is registered
	 * here because onCreate skipped it while supportBle was false. Both outcomes are forwarded to
	 * the water fragment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_ENABLE_BT_CLICK && resultCode==RESULT_CANCELED){
			supportBle = false;
			specDetectWaterFragment.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == REQUEST_ENABLE_BT_CLICK && resultCode==RESULT_OK){
			supportBle = true;
			
			// 注册蓝牙广播
        	mGattUpdateReceiver = new BleBroadcastReceiver();
        	registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        	receiverReleased = false;
			specDetectWaterFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same page name is used in onResume and onPause, so the analytics page start and end
		// pair up.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
		wakeLock.acquire();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
		wakeLock.release();
	}

	/**
	 * Static, so its value is shared by every instance and outlives one activity. It records
	 * whether mGattUpdateReceiver has been unregistered, so that unregisterReceiver, which throws
	 * for a receiver that is not registered, runs once.
	 */
	private static boolean receiverReleased = false;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only if BLE was set up, the receiver exists, and mConnect(false) has not
		// already unregistered it.
		if (supportBle && !receiverReleased && mGattUpdateReceiver != null) {
			receiverReleased = true;
			unregisterReceiver(mGattUpdateReceiver);
		}
		// unbindService throws for a service that is not bound, hence the flag.
		if (isServiceReg) {
			unbindService(mServiceConnection);
			isServiceReg = false;
		}
		// The polls, the measurement animations and a running scan end with the screen.
		mConnected = false;
		if (animTimer4water != null) {
			animTimer4water.cancel();
		}
		if (animTimer4white != null) {
			animTimer4white.cancel();
		}
		if (mScanning) {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}
	
	/**
	 * Starting a scan broadcasts HIDE_SCAN_BTN, which the receiver shows as the search-start
	 * status, and schedules a 10000 ms timeout. If scanning is still on when the timeout runs, it
	 * broadcasts SHOW_SCAN_BTN and stops. A match in mLeScanCallback clears mScanning first, so
	 * the timeout then does nothing. Passing false stops at once and also sends HIDE_SCAN_BTN.
	 */
	@SuppressLint("NewApi")
	public void scanLeDevice(final boolean enable) {
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		sendBroadcast(new Intent("com.mlzfg.bluetooth.le.HIDE_SCAN_BTN"));
		if (enable) {
			mHandler4scan.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mScanning == true) {
						sendBroadcast(new Intent(
								"com.mlzfg.bluetooth.le.SHOW_SCAN_BTN"));
						mScanning = false;
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
					}
				}
			}, 10000);
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}

	}
	
	public void setmDeviceAddress(String address) {
		this.mDeviceAddress = address;
	}
	
	/**
	 * Selects services whose canonical UUID string has 1600 in characters 4 to 7, then asks that
	 * service for characteristic 1601. The result comes from the last matching service, so a later
	 * match without the characteristic yields null. A null list also yields null. The two methods
	 * below differ only in the characteristic they request.
	 */
	@SuppressLint("NewApi")
	private BluetoothGattCharacteristic getCharacteristic(
			List<BluetoothGattService> gattServices) {
		BluetoothGattCharacteristic characteristics = null;
		if (gattServices == null)
			return null;
		String uuid = null;
		for (BluetoothGattService gattService : gattServices) {
			uuid = gattService.getUuid().toString().substring(4, 8);
			if (uuid.endsWith("1600")) {
				characteristics = gattService
						.getCharacteristic(UUID
								.fromString("00001601-0000-1000-8000-00805f9b34fb"));
			}
		}

		return characteristics;
	}
	
	@SuppressLint("NewApi")
	private BluetoothGattCharacteristic getWhiteAppCharacteristic(
			List<BluetoothGattService> gattServices) {
		BluetoothGattCharacteristic characteristics = null;
		if (gattServices == null)
			return null;
		String uuid = null;
		for (BluetoothGattService gattService : gattServices) {
			uuid = gattService.getUuid().toString().substring(4, 8);
			if (uuid.endsWith("1600")) {
				characteristics = gattService
						.getCharacteristic(UUID
								.fromString("00001602-0000-1000-8000-00805f9b34fb"));
			}
		}

		return characteristics;
	}
	
	@SuppressLint("NewApi")
	private BluetoothGattCharacteristic getWhiteDeviceCharacteristic(
			List<BluetoothGattService> gattServices) {
		BluetoothGattCharacteristic characteristics = null;
		if (gattServices == null)
			return null;
		String uuid = null;
		for (BluetoothGattService gattService : gattServices) {
			uuid = gattService.getUuid().toString().substring(4, 8);
			if (uuid.endsWith("1600")) {
				characteristics = gattService
						.getCharacteristic(UUID
								.fromString("00001603-0000-1000-8000-00805f9b34fb"));
			}
		}

		return characteristics;
	}
	
    /**
     * Sets the connection flag that the poll loops read; true starts nothing by itself. With false
     * it unregisters the receiver and unbinds the service, each at most once through the flags,
     * and broadcasts SHOW_SCAN_BTN. Exceptions are printed rather than thrown, so the disconnect
     * branch of the receiver carries on.
     */
    public void mConnect(boolean isConnect) {
    	mConnected = isConnect;
    	if (!isConnect) {
    		try {
        		if (!receiverReleased) {
        			receiverReleased = true;
        			unregisterReceiver(mGattUpdateReceiver);
        		}
        		if (isServiceReg &&  mServiceConnection!= null) {
        			isServiceReg = false;
        			unbindService(mServiceConnection);
        		}
        		sendBroadcast(new Intent(
						"com.mlzfg.bluetooth.le.SHOW_SCAN_BTN"));
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
    	}
    }
    
	/**
	 * Replaces the water poll thread. It reads characteristic 1601 every 50 ms while the water
	 * page is shown, and only sleeps on other pages. The loop exits when mConnected is false,
	 * mBluetoothLeService is null or the next call interrupts it.
	 */
	public void getBleData() {
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
		thread = new Thread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				while (mConnected && mBluetoothLeService != null) {
					BluetoothGattCharacteristic characteristics = getCharacteristic(mBluetoothLeService
							.getSupportedGattServices());
					if (characteristics != null) {
						if (characteristics != null && specPageIndex == SPEC_DETECT_WATER_VIEW_ID) {
							final int charaProp = characteristics.getProperties();
			                // Only characteristics with the read property are read; the read is
			                // requested through the service and nothing is returned here.
			                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
				                    mBluetoothLeService.readCharacteristic(characteristics);
			                }
						}
			        }
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Replaces the white device poll. Every 400 ms, while connected and on the white page, it
	 * reads characteristic 1603. It skips the read while an app-triggered measurement is pending,
	 * and an interrupt ends the loop at its next sleep.
	 */
	public void getBleWhiteDeviceData() {
		if (thread4White != null) {
			thread4White.interrupt();
			thread4White = null;
		}
		thread4White = new Thread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				while (mConnected && mBluetoothLeService != null) {
					if (!isAppRuningWhite) {
						BluetoothGattCharacteristic characteristics = getWhiteDeviceCharacteristic(mBluetoothLeService
								.getSupportedGattServices());
						if (characteristics != null) {
							if (characteristics != null && specPageIndex == SPEC_DETECT_WHITE_VIEW_ID) {
								final int charaProp = characteristics.getProperties();
				                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
					                    mBluetoothLeService.readCharacteristic(characteristics);
				                }
							}
				        }
					}
					try {
						Thread.sleep(400);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		thread4White.start();
	}
	
	/**
	 * Runs once on the calling thread, not as a loop. It finds characteristic 1602, keeps the
	 * first one found in the characteristic field for writeCharacteristic2Device, and requests a
	 * read. It does nothing unless the device is connected and the white page is shown.
	 */
	@SuppressLint("NewApi")
	public void getBleWhiteAppData() {
		if (mConnected && mBluetoothLeService != null) {
			BluetoothGattCharacteristic characteristics = getWhiteAppCharacteristic(mBluetoothLeService
					.getSupportedGattServices());
			if (characteristics != null) {
				if (characteristics != null && specPageIndex == SPEC_DETECT_WHITE_VIEW_ID) {
					final int charaProp = characteristics.getProperties();
	                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
						if (characteristic == null) {
							characteristic = characteristics;
						}
	                    mBluetoothLeService.readCharacteristic(characteristics);
	                }
				}
	        }
		}
	}

    /**
     * Registers the receiver again if mConnect(false) released it, so that scan and GATT
     * broadcasts arrive again. It then scans only when an adapter exists and is enabled; an
     * adapter that is present but disabled leads to no scan.
     */
    @Override
    public void reScan4Device(){
    	sendBroadcast(new Intent("com.mlzfg.bluetooth.le.HIDE_SCAN_BTN"));
    	if (receiverReleased) {
    		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        	receiverReleased = false;
    	}
    	if ((mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
		    		&& mBluetoothAdapter !=null) {
    	} else if (mBluetoothAdapter != null) {
			scanLeDevice(true);
		}
    }
    
	/**
	 * Turns scan and GATT broadcasts into Message codes. Each event goes to the handler of the
	 * detection page named by specPageIndex and to mHandler for the status text, and most events
	 * also update currentStatus for later replay. The constructor reads both fragment handlers, so
	 * the fragments must already exist.
	 */
	public class BleBroadcastReceiver extends BroadcastReceiver {
		public BleBroadcastReceiver() {
			mHandler4water = specDetectWaterFragment.getHandler4water();
			mHandler4white = specDetectWhiteFragment.getHandler4white();
		}

		@SuppressLint("HandlerLeak")
		@Override
		public void onReceive(final Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mlzfg.bluetooth.le.HIDE_SCAN_BTN".equals(action)) {
				if (specPageIndex == SPEC_DETECT_WHITE_VIEW_ID) {
					msg4white = mHandler4white.obtainMessage();
					msg4white.what = BLE_FLAG_SEARCH_START;
					mHandler4white.sendMessage(msg4white);
				} else if (specPageIndex == SPEC_DETECT_WATER_VIEW_ID) {
					msg4water = mHandler4water.obtainMessage();
					msg4water.what = BLE_FLAG_SEARCH_START;
					mHandler4water.sendMessage(msg4water);
				}
				
				msg = mHandler.obtainMessage();
				msg.what = BLE_FLAG_SEARCH_START;
				mHandler.sendMessage(msg);
			} else if ("com.mlzfg.bluetooth.le.SHOW_SCAN_BTN"
					.equals(action)) {
				if (specPageIndex == SPEC_DETECT_WHITE_VIEW_ID) {
					msg4white = mHandler4white.obtainMessage();
					msg4white.what = BLE_FLAG_SEARCH_STOP;
					mHandler4white.sendMessage(msg4white);
				} else if (specPageIndex == SPEC_DETECT_WATER_VIEW_ID) {
					msg4water = mHandler4water.obtainMessage();
					msg4water.what = BLE_FLAG_SEARCH_STOP;
					mHandler4water.sendMessage(msg4water);
				}
				
				msg = mHandler.obtainMessage();
				msg.what = BLE_FLAG_SEARCH_STOP;
				mHandler.sendMessage(msg);
				// The stop status is stored for both pages, so a later switch to either page shows
				// it.
				currentStatus4white = BLE_FLAG_SEARCH_STOP;
				currentStatus4water = BLE_FLAG_SEARCH_STOP;
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				if (specPageIndex == SPEC_DETECT_WHITE_VIEW_ID) {
					msg4white = mHandler4white.obtainMessage();
					msg4white.what = BLE_FLAG_DISCONNECT;
					mHandler4white.sendMessage(msg4white);
					// Cancels the running animation so no result is posted after the link is gone,
					// and clears the flags so the next reading can start a measurement.
					if (animTimer4white != null) {
						animTimer4white.cancel();
						isRuningWhite = false;
						received4white = false;
					}
				} else if (specPageIndex == SPEC_DETECT_WATER_VIEW_ID) {
					msg4water = mHandler4water.obtainMessage();
					msg4water.what = BLE_FLAG_DISCONNECT;
					mHandler4water.sendMessage(msg4water);
					if (animTimer4water != null) {
						animTimer4water.cancel();
						received4water = false;
					}
				}
				// Unregisters this receiver and unbinds the service; reScan4Device registers the
				// receiver again.
				mConnect(false);
				msg = mHandler.obtainMessage();
				msg.what = BLE_FLAG_DISCONNECT;
				mHandler.sendMessage(msg);
				currentStatus4white = BLE_FLAG_DISCONNECT;
				currentStatus4water = BLE_FLAG_DISCONNECT;
			} else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				if (specPageIndex == SPEC_DETECT_WHITE_VIEW_ID) {
					msg4white = mHandler4white.obtainMessage();
					msg4white.what = BLE_FLAG_CONNECTED;
					mHandler4white.sendMessage(msg4white);
				} else if (specPageIndex == SPEC_DETECT_WATER_VIEW_ID) {
					msg4water = mHandler4water.obtainMessage();
					msg4water.what = BLE_FLAG_CONNECTED;
					mHandler4water.sendMessage(msg4water);
				}
				
				msg = mHandler.obtainMessage();
				msg.what = BLE_FLAG_CONNECTED;
				mHandler.sendMessage(msg);
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				// Marks the link usable before starting the poll for the shown page, since the
				// poll loops exit at once while mConnected is false.
				mConnect(true);
				if (specPageIndex == SPEC_DETECT_WHITE_VIEW_ID) {
					msg4white = mHandler4white.obtainMessage();
					msg4white.what = BLE_FLAG_DISCOVER_SERVICE;
					mHandler4white.sendMessage(msg4white);
					getBleWhiteAppData();
					getBleWhiteDeviceData();
				} else if (specPageIndex == SPEC_DETECT_WATER_VIEW_ID) {
					msg4water = mHandler4water.obtainMessage();
					msg4water.what = BLE_FLAG_DISCOVER_SERVICE;
					mHandler4water.sendMessage(msg4water);
					getBleData();
				}
				
				msg = mHandler.obtainMessage();
				msg.what = BLE_FLAG_DISCOVER_SERVICE;
				mHandler.sendMessage(msg);
				currentStatus4white = BLE_FLAG_DISCOVER_SERVICE;
				currentStatus4water = BLE_FLAG_DISCOVER_SERVICE;
			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				if (specPageIndex == SPEC_DETECT_WHITE_VIEW_ID) {
					// White readings are split by the trigger type extra. FROM_APP readings are
					// accepted only after writeCharacteristic2Device has set isWriting;
					// FROM_DEVICE readings need no write.
					String trigType = intent.getStringExtra("com.mlzfg.bluetooth.le.device.TRIGGER_TYPE");
					if ("com.mlzfg.bluetooth.le.device.TRIGGER_TYPE_FROM_APP".equals(trigType)) {
						int data = intent.getIntExtra("com.example.bluetooth.le.EXTRA_DATA", 0);
						// Skips zero, skips -56 (the signed byte value of the 0xc8 control code),
						// and skips readings that arrive outside a write or during a measurement.
						if (!received4white && data != 0 && data != -56
								&& isWriting) {
							received4white = true;
							tempWhiteData = data;
							
							// The accepted range is 200 to 663. Outside it the measurement ends
							// with a toast and the device poll resumes, while isWriting stays set.
							if (data < 200 || data >= 664) {
								received4white = false;
								isAppRuningWhite = false;
								
								Toast.makeText(getApplicationContext(), getString(R.string.detect_white_low), Toast.LENGTH_SHORT).show();
								return;
							}
							// Example: with the rated type, data 300 gives temp 30.0 and a result
							// of about 285.3, so the final array is roughly {28534, 285}. Data
							// 500, or the other type, keeps the raw value and posts {50000, 500}.
							if(TEMPERATURE_TYPE_RATED == temperatureType) {
								if (300 <= data && data <= 450) {
									double temp = data * 0.1;
									receivedWhiteData4white = (-0.000125 * Math.pow(temp, 6) 
											+ 0.0283429488 * Math.pow(temp, 5) - 2.67004808 * Math.pow(temp, 4) 
											+ 133.762569 * Math.pow(temp, 3) - 3758.41829 * Math.pow(temp, 2) 
											+ 56155.4892 * Math.pow(temp, 1) - 348548.755 + temp) * 10;
								} else {
									receivedWhiteData4white = data;
								}
							} else {
								receivedWhiteData4white = data;
							}
							
							tempWhiteData = (int)receivedWhiteData4white;
							tempWhiteValue4white = 0;
							// Ticks every 50 ms from 0 in steps of R/85, where R is
							// receivedWhiteData4white. The first tick posts START_DETECT and later
							// ticks post progress values. Once the value passes R, about 87 ticks
							// (some 4.3 s) in, the task cancels its Timer and posts R*100 as int
							// together with tempWhiteData.
							if (!isRuningWhite) {
								isRuningWhite = true;
								animTimer4white = new Timer();
								animTimer4white.schedule(new TimerTask() {
									@Override
									public void run() {
										// Built in locals: the message fields belong to the receiver on the main thread.
										Message msg, msg4white;
										if (tempWhiteValue4white <= (float) receivedWhiteData4white) {
											if (tempWhiteValue4white == 0) {
												msg4white = mHandler4white.obtainMessage();
												msg4white.what = BLE_FLAG_START_DETECT;
												mHandler4white.sendMessage(msg4white);
												msg = mHandler.obtainMessage();
												msg.what = BLE_FLAG_START_DETECT;
												mHandler.sendMessage(msg);
											} else {
												msg4white = mHandler4white.obtainMessage();
												msg4white.what = BLE_FLAG_DATA_AVAILABLE;
												msg4white.obj = tempWhiteValue4white;
												mHandler4white.sendMessage(msg4white);
												msg = mHandler.obtainMessage();
												msg.what = BLE_FLAG_DATA_AVAILABLE;
												mHandler.sendMessage(msg);
											}
											tempWhiteValue4white += (float) receivedWhiteData4white/85.f;
										} else if (receivedWhiteData4white > 0
												&& tempWhiteValue4white >= (float) receivedWhiteData4white) {
											received4white = false;
											isRuningWhite = false;
											isAppRuningWhite = false;
											if (animTimer4white != null) {
												animTimer4white.cancel();
											}
											msg4white = mHandler4white
													.obtainMessage();
											msg4white.what = BLE_DETECT_WATER_VALUE;
											Integer[] objs = {(int) (receivedWhiteData4white * 100), tempWhiteData};
											msg4white.obj = objs;
											mHandler4white
													.sendMessage(msg4white);
											msg = mHandler.obtainMessage();
											msg.what = BLE_DETECT_WATER_VALUE;
											mHandler.sendMessage(msg);
										}
									}
								}, 0, 50);
							}
							// Clearing isWriting means later app readings are ignored until the
							// next control write.
							isWriting = false;
						} else if (isAppRuningWhite) {
							isAppRuningWhite = false;
						}
					} else if ("com.mlzfg.bluetooth.le.device.TRIGGER_TYPE_FROM_DEVICE".equals(trigType)) {
						int data = intent.getIntExtra("com.example.bluetooth.le.EXTRA_DATA", 0);
						// Device-triggered readings go through the same range check and
						// conversion, but they need no prior write and leave isAppRuningWhite as
						// it is.
						if (!received4white && data != 0) {
							received4white = true;
							
							if (data < 200 || data >=  664) {
								received4white = false;
								Toast.makeText(getApplicationContext(), getString(R.string.detect_white_low), Toast.LENGTH_SHORT).show();
								return;
							}
							if(TEMPERATURE_TYPE_RATED == temperatureType) {
								if (300 <= data && data <= 450) {
									double temp = data * 0.1;
									receivedWhiteData4white = (-0.000125 * Math.pow(temp, 6) 
											+ 0.0283429488 * Math.pow(temp, 5) - 2.67004808 * Math.pow(temp, 4) 
											+ 133.762569 * Math.pow(temp, 3) - 3758.41829 * Math.pow(temp, 2) 
											+ 56155.4892 * Math.pow(temp, 1) - 348548.755 + temp) * 10;
								} else {
									receivedWhiteData4white = data;
								}
							} else {
								receivedWhiteData4white = data;
							}
							
							tempWhiteData = (int)receivedWhiteData4white;
							tempWhiteValue4white = 0;
							if (!isRuningWhite) {
								isRuningWhite = true;
								animTimer4white = new Timer();
								animTimer4white.schedule(new TimerTask() {
									@Override
									public void run() {
										// Built in locals: the message fields belong to the receiver on the main thread.
										Message msg, msg4white;
										if (tempWhiteValue4white <= (float) receivedWhiteData4white) {
											if (tempWhiteValue4white == 0) {
												msg4white = mHandler4white.obtainMessage();
												msg4white.what = BLE_FLAG_START_DETECT;
												mHandler4white.sendMessage(msg4white);
												msg = mHandler.obtainMessage();
												msg.what = BLE_FLAG_START_DETECT;
												mHandler.sendMessage(msg);
											} else {
												msg4white = mHandler4white.obtainMessage();
												msg4white.what = BLE_FLAG_DATA_AVAILABLE;
												msg4white.obj = tempWhiteValue4white;
												mHandler4white.sendMessage(msg4white);
												msg = mHandler.obtainMessage();
												msg.what = BLE_FLAG_DATA_AVAILABLE;
												mHandler.sendMessage(msg);
											}
											tempWhiteValue4white += (float) receivedWhiteData4white/85.f;
										} else if (receivedWhiteData4white > 0
												&& tempWhiteValue4white >= (float) receivedWhiteData4white) {
											received4white = false;
											isRuningWhite = false;
											if (animTimer4white != null) {
												animTimer4white.cancel();
											}
											msg4white = mHandler4white
													.obtainMessage();
											msg4white.what = BLE_DETECT_WATER_VALUE;
											Integer[] objs = {(int) (receivedWhiteData4white * 100), tempWhiteData};
											msg4white.obj = objs;
											mHandler4white
													.sendMessage(msg4white);
											msg = mHandler.obtainMessage();
											msg.what = BLE_DETECT_WATER_VALUE;
											mHandler.sendMessage(msg);
										}
									}
								}, 0, 50);
							} else {
								// A reading that arrives while an animation Timer is still running
								// is dropped with the too-frequent toast.
								Toast.makeText(getApplicationContext(), getString(R.string.detect_frequece), Toast.LENGTH_SHORT).show();
							}
						}
					}
					
				} else if (specPageIndex == SPEC_DETECT_WATER_VIEW_ID) {
					int data = intent.getIntExtra("com.example.bluetooth.le.EXTRA_DATA",
							0);
					
					// Water readings follow a small code scheme. 2 starts a measurement; 3 while
					// measuring ends it as too short; any other nonzero value while measuring is
					// the measured amount. 0 is ignored.
					if (!received4water&& data == 2) {
						received4water = true;
						tempWaterValue4water = 0;
						receivedWaterData4water = 0;
						msg4water = mHandler4water.obtainMessage();
						msg4water.what = BLE_FLAG_START_DETECT;
						mHandler4water.sendMessage(msg4water);
						
						msg = mHandler.obtainMessage();
						msg.what = BLE_FLAG_DATA_AVAILABLE;
						mHandler.sendMessage(msg);
						
						// Climbs 0.27 per 50 ms tick to just past 20 (75 ticks, 20.25), then holds
						// there until the amount R arrives. It then covers the rest in steps of
						// (R-20)/15 and posts R*100 as int. Example: R 29.0 gives steps of 0.6,
						// about 15 more ticks, and a final 2900. If R is at or below the current
						// value, the next tick posts it straight away.
						animTimer4water = new Timer();
						animTimer4water.schedule(new TimerTask() {
							@Override
							public void run() {
								// Built in locals: the message fields belong to the receiver on the main thread.
								Message msg, msg4water;
								if (receivedWaterData4water > 0
										&& tempWaterValue4water >= (float) receivedWaterData4water) {
									if (animTimer4water != null) {
										animTimer4water.cancel();
									}
									msg4water = mHandler4water.obtainMessage();
									msg4water.what = BLE_DETECT_WATER_VALUE;
									msg4water.obj = (int) (receivedWaterData4water * 100);
									mHandler4water.sendMessage(msg4water);
									received4water = false;
									msg = mHandler.obtainMessage();
									msg.what = BLE_DETECT_WATER_VALUE;
									mHandler.sendMessage(msg);
									currentStatus4water = BLE_DETECT_WATER_VALUE;
								} else {
									if (tempWaterValue4water <= 20) {
										tempWaterValue4water += 0.27f;
										msg4water = mHandler4water
												.obtainMessage();
										msg4water.what = BLE_FLAG_DATA_AVAILABLE;
										msg4water.obj = tempWaterValue4water;
										mHandler4water.sendMessage(msg4water);
									} else if(tempWaterValue4water > 20 && receivedWaterData4water > 0
											  && tempWaterValue4water <= (float) receivedWaterData4water){
										// 在仪器重量返回之前采集15个点
										tempWaterValue4water += ((float) receivedWaterData4water - 20)/15.f;
										msg4water = mHandler4water
												.obtainMessage();
										msg4water.what = BLE_FLAG_DATA_AVAILABLE;
										msg4water.obj = tempWaterValue4water;
										mHandler4water.sendMessage(msg4water);
									}
									msg = mHandler.obtainMessage();
									msg.what = BLE_FLAG_DATA_AVAILABLE;
									mHandler.sendMessage(msg);
								}
							}
						}, 0, 50);
					} else if (received4water && data == 3) { // 不满5s
						msg4water = mHandler4water.obtainMessage();
						msg4water.what = BLE_DETECT_FAILED_TIMELESS;
						mHandler4water.sendMessage(msg4water);

						if (animTimer4water != null) {
							animTimer4water.cancel();
						}
						received4water = false;
						msg = mHandler.obtainMessage();
						msg.what = BLE_DETECT_FAILED_TIMELESS;
						mHandler.sendMessage(msg);
						currentStatus4water = BLE_DETECT_FAILED_TIMELESS;
					} else if (received4water && data!=0 && data!=2 && data!=3) {// 在reveiveed 状态才请求数据
						
						// The amount is only stored for the running animation to finish with;
						// received4water is cleared as soon as it arrives.
						received4water = false;
						if (data<20000) {// 最低有效数据20g
							msg4water = mHandler4water.obtainMessage();
							msg4water.what = BLE_DETECT_FAILED_VALUE_LOW;
							mHandler4water.sendMessage(msg4water);

							if (animTimer4water != null) {
								animTimer4water.cancel();
							}
							received4water = false;

							msg = mHandler.obtainMessage();
							msg.what = BLE_DETECT_FAILED_VALUE_LOW;
							mHandler.sendMessage(msg);
							currentStatus4water = BLE_DETECT_FAILED_VALUE_LOW;
						} else if (data>=20000) {
							// Example: 25000 becomes 29000, so R is 29.0, and the value is capped
							// at 60000 after adding 4000. For MyService4metal, values below 40000
							// lose another 10000 (29000 gives 19.0). From 40000 a quadratic in
							// data/1000 applies, so 50000 becomes 54000 and then (1.4-0.54)*54-10
							// = 36.44, about 36440 before the division by 1000.
							data += 4000;
							if (data >=  60000) {
								data =  60000;
							}
							if ("MyService4metal".equals(serviceName)) {
								if (data<40000) {
									data -= 10000;
								} else if (data>=40000) {
									data = (int) ((( 1.4f - 0.01f * (data / 1000f) ) * (data / 1000f) - 10) * 1000);
								}
							}
							receivedWaterData4water = data/1000.0;
						}
					}
				}
			}
		}
	}

	/**
	 * Lists every action the receiver handles: the four GATT actions and the two scan-button
	 * actions sent by scanLeDevice and mConnect.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.mlzfg.bluetooth.le.SHOW_SCAN_BTN");
		intentFilter.addAction("com.mlzfg.bluetooth.le.HIDE_SCAN_BTN");
		return intentFilter;
	}

	/**
	 * Posts to the UI thread, shows a long toast and cancels it after time ms, so callers can show
	 * it for less than LENGTH_LONG (writeCharacteristic2Device passes 500). The inner Handler is
	 * created on the UI thread, so the cancel runs there.
	 */
	public static void showToast(final Activity activity, final String word, final long time) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				final Toast toast = Toast.makeText(activity, word, Toast.LENGTH_LONG);
				toast.show();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						toast.cancel();
					}
				}, time);
			}
		});
	}
	
	/**
	 * Starts an app-triggered white measurement. It refuses while an animation runs, needs the
	 * characteristic cached by getBleWhiteAppData, and records the temperature type. It then
	 * pauses the device poll through isAppRuningWhite and writes a two-byte value, 0xc8 followed
	 * by 0. isWriting is set after the write so that the next FROM_APP reading is accepted.
	 */
	@Override
	@SuppressLint("NewApi")
	public void writeCharacteristic2Device(int type) {
		if (!isRuningWhite) {
			if (characteristic != null) {// 发送控制码
				
				if (TEMPERATURE_TYPE_RATED == type) {
					temperatureType = TEMPERATURE_TYPE_RATED;
				} else if (TEMPERATURE_TYPE_OTHER == type) {
					temperatureType = TEMPERATURE_TYPE_OTHER;
				}
				
				isAppRuningWhite = true;
				byte[] values = new byte[2];
				values[0] = (byte) 0xc8;
				characteristic.setValue(values);
				// WRITE_TYPE_DEFAULT sends the value as a write request that the device must
				// acknowledge.
				characteristic
						.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
				mBluetoothLeService.writeCharacteristic(characteristic);
				isWriting = true;
			} else {
				showToast(this, getString(R.string.detect_error), 500);
			}
		} else {
			showToast(this, getString(R.string.detect_frequece), 500);
		}
	}

	@Override
	public void checkWhiteType(int type) {
		if (TEMPERATURE_TYPE_RATED == type) {
			temperatureType = TEMPERATURE_TYPE_RATED;
		} else if (TEMPERATURE_TYPE_OTHER == type) {
			temperatureType = TEMPERATURE_TYPE_OTHER;
		}
	}
	
	/**
	 * Created with the activity on the main thread, so timer tasks and the receiver can post
	 * status codes here and the status text always changes on that thread. The text can be tapped
	 * to rescan only in the stop, disconnected and connected states. Codes not listed leave it
	 * unchanged, and returning false passes the message on to Handler's own handleMessage.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case BLE_DETECT_FAILED_VALUE_LOW:
				detectStatus.setText(R.string.device_status_detecting_low_value);
				break;
			case BLE_DETECT_FAILED_TIMELESS:
				detectStatus.setText(R.string.device_status_detecting_less_time);
				break;
			case BLE_DETECT_WATER_VALUE:
				detectStatus.setText(mContext.getString(R.string.device_status_success_water_value));
				break;
			case BLE_FLAG_SEARCH_START:
				detectStatus.setText(R.string.device_status_start_scan);
				detectStatus.setClickable(false);
				break;
			case BLE_FLAG_SEARCH_STOP:
				detectStatus.setText(R.string.device_status_stop_scan);
				detectStatus.setClickable(true);
				break;
			case BLE_FLAG_DISCONNECT:
				detectStatus.setText(R.string.device_status_not_connected);
				detectStatus.setClickable(true);
				break;
			case BLE_FLAG_CONNECTED:
				detectStatus.setText(R.string.device_status_only_connected);
				detectStatus.setClickable(true);
				break;
			case BLE_FLAG_DISCOVER_SERVICE:
				detectStatus.setClickable(false);
				detectStatus.setText(R.string.device_status_connecting);
				break;
			case BLE_FLAG_DATA_AVAILABLE:
				detectStatus.setText(R.string.device_status_detecting);
				break;
			case BLE_FLAG_START_DETECT:
				detectStatus.setText(R.string.device_status_start_detect);
				break;
			}
			return false;
		}
	});
}
