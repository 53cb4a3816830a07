/*
 * A temperature screen driven by SpecActivity through messages. The activity posts device status
 * and readings to the Handler from getHandler4white, and the fragment updates the status text, the
 * value and the semicircle, then saves the final reading. User actions travel the other way
 * through ISpecInterface: the type switch calls checkWhiteType and the start button calls
 * writeCharacteristic2Device. One instance is kept in a static field and its root view is reused,
 * so onCreateView first detaches the view from any old parent.
 */
package com.brarinor.modules.spec.detect4white;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brarinor.baoql.R;
import com.brarinor.base.MlzApplication;
import com.brarinor.base.Session;
import com.brarinor.modules.spec.ISpecInterface;
import com.brarinor.modules.spec.SpecActivity;
import com.brarinor.modules.spec.dao.DetectDao;
import com.brarinor.modules.spec.dao.model.DetectModel;
import com.brarinor.widgets.white.SemiCircularView;

import java.util.Date;

/**
 * 体温测试界面：显示SpecActivity发来的连接状态、升温过程和最终体温，并保存结果（检测类型24）。
 */
@SuppressLint("NewApi")
public class SpecDetectWhiteFragment extends Fragment {

	/**
	 * Because this field is static, getNewInstance returns one fragment on every call, and its
	 * views, state and Handler are kept between attachments.
	 */
	private static SpecDetectWhiteFragment specDetectWhiteFragment;

	private Activity mContext;

	/** 根视图 **/
	private View rootView;

	/** 体温半圆进度视图 **/
	private SemiCircularView circularView;

	/** 状态信息 **/
	private TextView detectStatus;

	/** 体温值 **/
	private TextView detectResultValue;

	/** 额温/其他 切换开关及其标签 **/
	private CheckBox whiteTypeSwitch;
	private TextView whiteTypeSwitchLabel;

	/** 开始测温按钮 **/
	private Button startButton;

	/** 回调Activity中方法的对象 **/
	private ISpecInterface specCallback;

	/** 会话对象 **/
	private Session mSession = null;

	/**
	 * Taken in onCreate from the application's shared session; saveDetectValue inserts through it.
	 */
	private DetectDao detectDao;

	/** 默认测温类型：额温 **/
	private int tempTemperatureType = SpecActivity.TEMPERATURE_TYPE_RATED;

	/**
	 * The Handler is bound to the Looper of the thread that constructs the fragment, and
	 * handleMessage writes directly to the views.
	 */
	private Handler handler4white = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SpecActivity.BLE_FLAG_SEARCH_START:
				detectStatus.setText(R.string.device_status_start_scan);
				break;

			case SpecActivity.BLE_FLAG_SEARCH_STOP:
				detectStatus.setText(R.string.device_status_stop_scan);
				break;

			case SpecActivity.BLE_FLAG_DISCONNECT:
				detectStatus.setText(R.string.device_status_not_connected);
				break;

			case SpecActivity.BLE_FLAG_CONNECTED:
				detectStatus.setText(R.string.device_status_only_connected);
				break;

			case SpecActivity.BLE_FLAG_DISCOVER_SERVICE:
				detectStatus.setText(R.string.device_status_connecting);
				break;

			case SpecActivity.BLE_FLAG_START_DETECT:
				// 开始测温
				detectStatus.setText(R.string.device_status_start_detect);
				detectResultValue.setText(R.string.detect_white_default_value);
				circularView.setProgress(0f);
				break;

			case SpecActivity.BLE_FLAG_DATA_AVAILABLE:
				// 升温过程中的值，单位0.1°C
				float tempWhiteValue = (Float) msg.obj;
				detectStatus.setText(R.string.device_status_detecting);
				// The float is truncated to an int for the text, e.g. 365.7 shows "36.5°C", while
				// the progress arc uses the full float.
				detectResultValue.setText(toCelsius((int) tempWhiteValue));
				showProgress(tempWhiteValue);
				break;

			case SpecActivity.BLE_DETECT_WATER_VALUE:
				// 第二个元素是最终体温（单位0.1°C）的整数部分
				int whiteValue = ((Integer[]) msg.obj)[1];
				// Example: a final value of 368 shows "36.8°C", sets progress to (36.8 − 35) / 7 ≈
				// 0.26, and saves 0.368.
				detectStatus.setText(R.string.device_status_success_water_value);
				detectResultValue.setText(toCelsius(whiteValue));
				showProgress(whiteValue);
				saveDetectValue(whiteValue);
				break;
			}
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// unless it is overridden.
			return false;
		}
	});

	/**
	 * 由于是单例模式，因此，使用此方法获取
	 */
	public static SpecDetectWhiteFragment getNewInstance() {
		if (specDetectWhiteFragment == null) {
			specDetectWhiteFragment = new SpecDetectWhiteFragment();
		}
		return specDetectWhiteFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set here and again in onCreate from getActivity, which returns the same activity.
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();

		// 获取session对象，用于获取客户ID
		mSession = Session.get(getActivity().getApplicationContext());
		// This cast requires the app's Application class to be MlzApplication.
		detectDao = ((MlzApplication) getActivity().getApplication()).getDaoSession().getDetectDao();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view rebuilds, so values already on screen stay visible
		// when the fragment returns.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_spec_detect_white, container, false);
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A reused root may still be attached to its old container, and adding a view that already
		// has a parent throws IllegalStateException, so it is removed first.
		if (parent != null) {
			parent.removeView(rootView);
		}

		circularView = (SemiCircularView) rootView.findViewById(R.id.id_white_circular_view);
		detectStatus = (TextView) rootView.findViewById(R.id.id_detect_white_status);
		detectResultValue = (TextView) rootView.findViewById(R.id.id_detect_white_result_value);
		whiteTypeSwitch = (CheckBox) rootView.findViewById(R.id.id_white_type_status);
		whiteTypeSwitchLabel = (TextView) rootView.findViewById(R.id.id_white_type_status_label);
		startButton = (Button) rootView.findViewById(R.id.id_detect_switch_btn);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The host activity must implement ISpecInterface, or this cast throws ClassCastException.
		specCallback = (ISpecInterface) getActivity();

		// 状态改变的监听器：false 额温，true 其他
		whiteTypeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The stored type is updated on every change, so the next start press and the
				// saved nurserType both use the new choice.
				if (!isChecked) {
					tempTemperatureType = SpecActivity.TEMPERATURE_TYPE_RATED;
					whiteTypeSwitchLabel.setText(R.string.detect_rated_btn);
				} else {
					tempTemperatureType = SpecActivity.TEMPERATURE_TYPE_OTHER;
					whiteTypeSwitchLabel.setText(R.string.detect_other_btn);
				}
				// The activity is told about every toggle, not only when a reading starts.
				specCallback.checkWhiteType(tempTemperatureType);
			}
		});

		// 开始测温：向设备写入控制码
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the current type; the reading itself comes back later as Handler messages.
				specCallback.writeCharacteristic2Device(tempTemperatureType);
			}
		});
	}

	/** 0.1°C为单位的值显示为一位小数的°C，如 368 → 36.8°C **/
	private String toCelsius(int value) {
		// Integer division and remainder split off the tenths, e.g. 368 → 36 and 8, giving
		// "36.8°C"; 0 shows "0.0°C".
		return new StringBuilder().append(value / 10).append(".").append(value % 10)
				.append("\u00b0C").toString();
	}

	/** 半圆进度覆盖35~42°C **/
	private void showProgress(float value) {
		// Maps 35.0°C to 0 and 42.0°C to 1; values below 35 are held at 0, e.g. 340 gives −1/7,
		// which becomes 0.
		circularView.setProgress(Math.max(0f, (value / 10f - 35) / 7));
	}

	/**
	 * 保存检测结果到本地SQLite数据库中，值为°C/100，如 36.8°C → 0.368
	 */
	private void saveDetectValue(int whiteValue) {
		DetectModel entity = new DetectModel();
		entity.setDetectType(24);
		// Dividing by 1000.0 keeps the fraction; integer division by 1000 would store 0.
		entity.setDetectValue(whiteValue / 1000.0);
		entity.setId(null);
		entity.setInsertTime(new Date());
		entity.setNurserType(tempTemperatureType);
		// The part type is always 0 for temperature readings saved here.
		entity.setPartType(0);

		String userId = mSession.getUid();
		// The owner falls back from the signed-in uid to the device MAC when the uid is null or
		// empty, then to "-1". The history screen resolves its user the same way, so its query
		// finds these rows.
		if (userId == null || "".equals(userId)) {
			userId = mSession.getMac();
		}
		if (userId == null) {
			userId = "-1";
		}

		entity.setUserId(userId);
		// insert runs on the Handler's thread inside handleMessage and writes the new row id back
		// into entity.
		detectDao.insert(entity);
	}

	public Handler getHandler4white() {
		// Senders put the status code in msg.what. BLE_FLAG_DATA_AVAILABLE needs a Float in obj,
		// and BLE_DETECT_WATER_VALUE needs an Integer[] with the value at index 1, or the casts in
		// handleMessage throw.
		return handler4white;
	}
}
