/*
 * Drives a water-content (moisture) skin test screen: the host activity posts Bluetooth progress
 * messages to handler4water, which updates the status text, the circular progress view and the
 * result popup. When a final value arrives, it is shown as a percentage, stored in a local SQLite
 * table through DetectDao, and posted to a server together with the body part and before/after
 * state the user picked. The part and state are held in fields and mirrored into MlzApplication
 * global variables so other screens can read them. Views are bound in onCreateView and listeners
 * in onActivityCreated, so messages handled before both have run would meet null views.
 */
package com.brarinor.modules.spec.detect4water;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brarinor.baoql.R;
import com.brarinor.base.MlzApplication;
import com.brarinor.base.NetWorkManager;
import com.brarinor.base.SecurityUtil;
import com.brarinor.base.Session;
import com.brarinor.modules.spec.IRegInterface;
import com.brarinor.modules.spec.ISpecInterface;
import com.brarinor.modules.spec.SpecActivity;
import com.brarinor.modules.spec.dao.DaoSession;
import com.brarinor.modules.spec.dao.DetectDao;
import com.brarinor.modules.spec.dao.model.DetectModel;
import com.brarinor.modules.spec.util.JsonUtil;
import com.brarinor.widgets.wave.CircularView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

@SuppressLint("NewApi")
public class SpecDetectWaterFragment extends Fragment {
	
	/**
	 * Shared by every caller of getNewInstance, so field values such as rootView, tempValueMap and
	 * objAnimator outlive a single attach/detach cycle.
	 */
	private static SpecDetectWaterFragment specDetectWaterFragment;

	/**
	 * Set in onAttach and set again in onCreate; it is used for strings, analytics events, Volley
	 * and starting activities.
	 */
	private Activity mContext;
	
	/** 测试肤质的波动圆形视图控件 **/
	private CircularView circularView;
	
	/** 帮助图标 **/
	private ImageView detectHelpView;
	
	/** 会话对象 **/
	private Session mSession = null;
	
	/** 获取Application对象 **/
	private MlzApplication mlzApplication = null;
	
	/** 根视图 **/
	private View rootView;
	
	/** 动画对象 **/
	private Animation animation2in;
	private Animation animation2out;
	
	/** 包含检测值视图的弹出框 **/
	private RelativeLayout popResult;
	
	/** 用于改变状态信息的文本视图 **/
	private TextView detectStatus;
	
	/** 用于显示检测值的文本视图 **/
	private TextView detectResultValue;
	
	/** 检测部位的选择器 **/
	private RadioGroup partTypeGroup;
	
	/** 测试状态（前/后）的切换开关 **/
	private CheckBox nurserTypeSwitch;
	
	/** 测试状态描述标签 **/
	private TextView nurserTypeSwitchLabel;
	
	/** 回调Activity中方法的对象 **/
	private ISpecInterface specCallback;
	
	/** 回调Activity中方法的对象 **/
	private IRegInterface regInterface;
	
	/** 默认测试部位的临时变量：手背 **/
	private int tempPartType = 19;
	
	
	/** 默认测试状态：前 **/
	private int tempNurserType = 21;
	
	/** 网络服务 **/
	private RequestQueue mRequestQueue;
	
	/** 保存检测结果 **/
	private List<HashMap<String, String>> tempValueMapList = new ArrayList<HashMap<String, String>>();
	/**
	 * The single map that holds the pending server upload; it is added once to tempValueMapList,
	 * so every later put is seen when that list is turned into JSON.
	 */
	private HashMap<String, String> tempValueMap = new HashMap<String, String>();
	
	/** 属性动画 **/
	private ObjectAnimator objAnimator;
	
	/** 获取检测结果 **/
	int waterValue = 0; 
	
	/** 获取SQLite操作对象 **/
	private DetectDao detectDao;
	private DaoSession daoSession;
	
	/**
	 * Receives the BLE_* codes from SpecActivity through getHandler4water; returning false leaves
	 * the message unconsumed, so Handler.handleMessage also runs.
	 */
	private Handler handler4water = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SpecActivity.BLE_FLAG_SEARCH_START:
				detectStatus.setText(R.string.device_status_start_scan);
				// Clicks on the wave view are blocked while a scan runs, and they are re-enabled
				// on scan stop or disconnect.
				circularView.setClickable(false);
				break;

			case SpecActivity.BLE_FLAG_SEARCH_STOP:
				circularView.setClickable(true);
				detectStatus.setText(R.string.device_status_stop_scan);
				break;
				
			case SpecActivity.BLE_FLAG_DISCONNECT:
				detectStatus.setText(R.string.device_status_not_connected);
				circularView.setClickable(true);
				break;
				
			case SpecActivity.BLE_FLAG_CONNECTED:
				detectStatus.setText(R.string.device_status_only_connected);
				break;
				
			case SpecActivity.BLE_FLAG_DISCOVER_SERVICE:
				detectStatus.setText(R.string.device_status_connecting);
				break;
				
			case SpecActivity.BLE_FLAG_DATA_AVAILABLE:
				// A live reading arrives as a Float in msg.obj; any other type makes this cast
				// throw.
				float tempWaterValue = (Float) msg.obj;
				detectStatus.setText(R.string.device_status_detecting);
				// Rounds up to one decimal, e.g. 3.14 gives ceil(31.4)=32, so 3.2; the string is
				// then capped at four characters for display.
				String waterStr = String.valueOf((Math.ceil(tempWaterValue * 10)) / 10);
				if (waterStr.length() > 4) {
					waterStr = waterStr.substring(0, 4);
				}
				detectResultValue.setText(waterStr);
				
				break;
				
            case SpecActivity.BLE_DETECT_FAILED_TIMELESS:
            	detectStatus.setText(R.string.device_status_detecting_less_time);
            	detectResultValue.setText("0.0%");
            	if(objAnimator != null){
            		objAnimator.cancel();
            		circularView.setProgress(0f);
            	}
				// Cancelling the animator fires both its cancel and end callbacks, and the end
				// callback sets progress to 1, so the explicit reset to 0 after cancel is what
				// leaves the circle empty.
				break;
				
            case SpecActivity.BLE_DETECT_FAILED_VALUE_LOW:
            	detectStatus.setText(R.string.device_status_detecting_low_value);
            	detectResultValue.setText("0.0%");
            	if(objAnimator != null){
            		objAnimator.cancel();
            		circularView.setProgress(0f);
            	}
				break;
				
			case SpecActivity.BLE_DETECT_WATER_VALUE:
				// The final value arrives as an Integer in tenths of the displayed unit times ten;
				// it is kept in waterValue because the popup click recomputes the value from it.
				waterValue = (Integer) msg.obj;
				float water = waterValue / 10.0f;
				// Truncates to whole tenths of a percent, e.g. 456 gives 45.6, then 45, then about
				// 4.5, shown as "4.5%".
				water = (int) water * 0.1f;
				detectStatus.setText(mContext.getString(R.string.device_status_success_water_value));
				
				String wstr = String.valueOf((Math.ceil(water * 10)) / 10);
				if (wstr.length() > 4) {
					wstr = wstr.substring(0, 4);
				}
				
				detectResultValue.setText(new StringBuilder(wstr).append("%").toString());
				popResult.setVisibility(View.VISIBLE);
				popResult.startAnimation(animation2in);
				
				// 记录检测结果
				if (tempNurserType == 21) {
					// Stored under a before or after key chosen by the switch state; only codes 21
					// and 22 are ever assigned, so one branch always runs.
					tempValueMap.put("beforeValue", wstr);
				} else if (tempNurserType == 22) {
					tempValueMap.put("afterValue", wstr);
				}
				
				// Must follow the put above so the upload includes this reading; saveDetectValue
				// gets the raw integer, not the rounded string.
				saveDetectResult();
				saveDetectValue(waterValue);
				break;

			case SpecActivity.BLE_FLAG_START_DETECT:
				// 开始检测
				detectStatus.setText(R.string.device_status_start_detect);
				if(circularView != null){
					// Starts the six-second fill of the circle; the popup from a previous result
					// is hidden so it cannot show a stale value.
					animate(circularView, null);
				}
				if (popResult.getVisibility() == View.VISIBLE) {
					popResult.setVisibility(View.GONE);
				}
				break;
			}
			return false;
		}
	});
	
	
	/**
	 * 由于是单例模式，因此，使用此方法获取
	 */
	public static SpecDetectWaterFragment getNewInstance(){
		// Lazily creates the one shared instance; the unsynchronized check assumes calls from the
		// main thread.
		if(specDetectWaterFragment == null){
			specDetectWaterFragment = new SpecDetectWaterFragment();
		}
		return specDetectWaterFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = getActivity();
		
		// 获取session对象，用于获取客户ID
		mSession = Session.get(getActivity().getApplicationContext());
		
		// Assumes the application class is MlzApplication; the DAO obtained here is used by
		// saveDetectValue.
		mlzApplication = (MlzApplication) getActivity().getApplication();
		daoSession = mlzApplication.getDaoSession();
		detectDao = daoSession.getDetectDao();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated tree is kept across view recreation; it must be removed from its old parent
		// before being returned, because Android refuses to add a view that already has a parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_spec_detect_water, container, false);
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		// 设置view
		circularView = (CircularView) rootView.findViewById(R.id.id_water_circular_view);
		// Software layering is forced on the wave view only; other views keep the default layer
		// type.
		circularView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		detectStatus = (TextView) rootView.findViewById(R.id.id_detect_water_status);
		detectResultValue = (TextView) rootView.findViewById(R.id.id_detect_water_result_value);
		popResult = (RelativeLayout) rootView.findViewById(R.id.pop_result_water);
		partTypeGroup = (RadioGroup) rootView.findViewById(R.id.id_detect_water_pos_group);
		nurserTypeSwitch = (CheckBox) rootView.findViewById(R.id.id_water_nurser_status);
		nurserTypeSwitchLabel = (TextView) rootView.findViewById(R.id.id_water_nurser_status_label);
		detectHelpView = (ImageView) rootView.findViewById(R.id.id_spec_detect_water_help_icon_iv);

		// 增加一个监听器，监听视图控件circularView布局初始化的事件
		ViewTreeObserver vto2 = circularView.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Unregistered on the first layout pass so startWave runs once per listener added
				// here.
				circularView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// 开始绘制波动水面
				circularView.startWave();
			}
		});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Both casts fail with ClassCastException unless the host activity implements
		// ISpecInterface and IRegInterface.
		specCallback = (ISpecInterface) getActivity();
		regInterface = (IRegInterface) getActivity();
		
		// 进入动画
		animation2in = AnimationUtils.loadAnimation(mContext, R.anim.in_from_down);
		animation2in.setDuration(1000);
		
		// 退出动画
		animation2out = AnimationUtils.loadAnimation(mContext, R.anim.out_to_down);
		animation2out.setDuration(1000);
		
		// 主界面点击监听器
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏结果界面
				if (popResult != null) {
					popResult.setVisibility(View.GONE);
				}
			}
		});
		
		// 跳转到帮助界面
		detectHelpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, SpecWaterQuestionActivity.class));
			}
		});
		
		// 检测结果展示界面
		popResult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popResult.startAnimation(animation2out);
				popResult.setVisibility(View.GONE);
				
				// The value is rebuilt from waterValue with the same truncation as the handler, so
				// the result screen gets the float shown in the popup, e.g. about 4.5 for 456,
				// plus the current before/after code.
				Intent intent = new Intent(mContext, SpecDetectWaterResultActivity.class);
				
				float water = waterValue / 10.0f;
				water = (int) water * 0.1f;
				
				intent.putExtra("current_water_value", water);
				intent.putExtra("nurser_type", tempNurserType);
				mContext.startActivity(intent);
			}
		});
		
		// Resets the upload part code to the hand value matching tempPartType's default; the list
		// check keeps the shared map from being added twice when this runs again on the same
		// instance.
		tempValueMap.put("type", "2");
		if (tempValueMapList.isEmpty()) tempValueMapList.add(tempValueMap);
		// 默认的测试部位设置为手背
		mlzApplication.putGlobalVariable("current_part_type", String.valueOf(tempPartType));
		// 监听器：选择不同按钮后的状态处理，检测部位监听器
		partTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each body part sets a local code (17, 18, 20, 19) and a separate server type
				// code ("1", "3", "5", "2"); the default branch only resets the local code and
				// leaves the server type as it was.
				switch (checkedId) {
				case R.id.id_detect_water_pos_face:// 脸部
					tempPartType = 17;
					MobclickAgent.onEvent(mContext, "BODY_PART_FACE");
					tempValueMap.put("type", "1");
					break;

				case R.id.id_detect_water_pos_eye:// 眼部
					tempPartType = 18;
					MobclickAgent.onEvent(mContext, "BODY_PART_EYE");
					tempValueMap.put("type", "3");
					break;

				case R.id.id_detect_water_pos_neck:// 脖子
					tempPartType = 20;
					MobclickAgent.onEvent(mContext, "BODY_PART_NECK");
					tempValueMap.put("type", "5");
					break;

				case R.id.id_detect_water_pos_hand:// 手背
					tempPartType = 19;
					MobclickAgent.onEvent(mContext, "BODY_PART_HAND");
					tempValueMap.put("type", "2");
					break;

				default:
					tempPartType = 19;
					break;
				}
				
				// 记录变量
				mlzApplication.putGlobalVariable("current_part_type", String.valueOf(tempPartType));
			}
		});
		
		// 默认的测试状态为前
		mlzApplication.putGlobalVariable("current_nurser_status", String.valueOf(tempNurserType));
		// 状态改变的监听器
		nurserTypeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Flipping the switch clears the circle and the shown value in both directions, so
				// a reading from the other state is never left on screen.
				if (!isChecked) {// false：前
					tempNurserType = 21;
					MobclickAgent.onEvent(mContext, "NURSER_TYPE_PRE");
					// 设置标签内容
					nurserTypeSwitchLabel.setText(R.string.nurser_status_pre);
					// 复位统计数据
					circularView.setProgress(0f);
					detectResultValue.setText("0.0%");
				} else {// true：后
					tempNurserType = 22;
					MobclickAgent.onEvent(mContext, "NURSER_TYPE_POST");
					// 设置标签内容
					nurserTypeSwitchLabel.setText(R.string.nurser_status_post);
					// 复位统计数据
					circularView.setProgress(0f);
					detectResultValue.setText("0.0%");
				}
				
				// 隐藏结果界面
				if (popResult != null) {
					popResult.setVisibility(View.GONE);
				}
				
				// Mirrors the state globally after every toggle, matching the default written
				// before the listener was set.
				mlzApplication.putGlobalVariable("current_nurser_status", String.valueOf(tempNurserType));
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (popResult != null) {
			popResult.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only the Bluetooth-enable request is handled; a refusal shows a message, while
            // consent asks the activity to scan again through regInterface.
            if (requestCode == SpecActivity.REQUEST_ENABLE_BT_CLICK && resultCode == Activity.RESULT_CANCELED) {
                    detectStatus.setText(R.string.ble_detect_step_unstartble);
            } else if (requestCode == SpecActivity.REQUEST_ENABLE_BT_CLICK && resultCode == Activity.RESULT_OK) {
            	// 用户打开了蓝牙，那么，重新连接设备
            	regInterface.reScan4Device();
            }
    }

	/** 圆形统计数据变更方法 **/
	private void animate(CircularView circularView, final Animator.AnimatorListener listener) {
		// Always restarts from zero and fills to 1 over 6000 ms.
		int duration = 1000 * 6;
		circularView.setProgress(0f);
		animate(circularView, listener, 1f, duration);
	}

	/** 设置动画属性 **/
	private void animate(final CircularView circularView, final Animator.AnimatorListener listener, final float target, final int duration) {
		// The animator is built once, bound to the view and target of the first call; later calls
		// only reset duration and listeners and restart it.
		if (objAnimator == null) {
			objAnimator = ObjectAnimator.ofFloat(circularView, "progress", target);
		}
		objAnimator.setDuration(duration);
		// Listeners are cleared before new ones are added so repeated detections do not stack
		// callbacks.
		objAnimator.removeAllListeners();
		objAnimator.removeAllUpdateListeners();
	
		objAnimator.addListener(new Animator.AnimatorListener() {
			public void onAnimationStart(Animator animation) {
				circularView.setProgress(0f);
			}
	
			public void onAnimationRepeat(Animator animation) {}
	
			public void onAnimationEnd(Animator animation) {
				circularView.setProgress(1f);
			}
	
			public void onAnimationCancel(Animator animation) {
				circularView.setProgress(0f);
			}
		});
		if (listener != null) {
			objAnimator.addListener(listener);
		}
	
		objAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			float count = 0f;
	
			public void onAnimationUpdate(ValueAnimator animation) {
			}
		});
		objAnimator.start();
	}
	
	
	/**
	 * 保存检测结果到本地SQLite数据库中
	 * 
	 * @param receivedWaterData
	 */
	private void saveDetectValue(int receivedWaterData) {
		// Each final reading becomes one new row: detect type 23, value scaled by 0.001 (456 gives
		// 0.456), the current nurser and part codes, and the time of insertion.
		DetectModel entity = new DetectModel();
		entity.setDetectType(23);
		entity.setDetectValue(receivedWaterData * 0.001);
		entity.setId(null);
		entity.setInsertTime(new Date());
		entity.setNurserType(tempNurserType);
		entity.setPartType(tempPartType);
		
		// The owner falls back from the session uid, if null or empty, to the session MAC, and to
		// "-1" if that is null, so the row never has a null user id.
		String userId = mSession.getUid();
		if (userId == null || "".equals(userId)) {
			userId = mSession.getMac();
		}
		if (userId == null) {
			userId = "-1";
		}
		
		entity.setUserId(userId);
		detectDao.insert(entity);
	}

	
	/** 保存检测结果 **/
	private void saveDetectResult() {
		// The upload is attempted only when a network is reported as connected; otherwise the
		// reading exists only in the local row.
		boolean netUsable = NetWorkManager.getNewInstance().isNetworkConnected(mContext);
		if (netUsable) {
			// The queue is created on first use from the application context so it does not hold
			// the activity.
			if (mRequestQueue == null) {
				mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
			}
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					"http://api.example/app/api/customer/savedetection", listener4success, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					String timestamp = SecurityUtil.getTimestamp();
					Map<String, String> params = new HashMap<String, String>();
					// 客户端类型
					params.put("device", "1");
					// 客户ID
					params.put("customerId", mSession.getUid());
					
					// These fixed fields are added to the shared map, which is the element of
					// tempValueMapList, so they appear in every entry of the JSON array.
					tempValueMap.put("top", "0");
					tempValueMap.put("productId", "-1");
					tempValueMap.put("avg", "0");
					
					if (tempValueMapList.size() > 0) {
						params.put("detectionLists", new JSONArray(tempValueMapList).toString());
					}

					// checkKey carries the raw timestamp and key carries the value
					// SecurityUtil.getMd5String derives from that same timestamp.
					params.put("checkKey", timestamp);
					params.put("key", SecurityUtil.getMd5String(timestamp));

					return params;
				}
			};

			mRequestQueue.add(stringRequest);
			// Calling start on a queue returned by Volley.newRequestQueue, which is already
			// started, stops and restarts its dispatchers.
			mRequestQueue.start();
		}
	}
	
	// 保存检测结果，请求成功响应方法
	Response.Listener<String> listener4success = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			String code = JsonUtil.getHeaderCode(response);
			"0".equals(code);
		}
	};
	
	/**
	 * Exposed so the host activity can post BLE messages to this screen; replacing it through the
	 * setter below bypasses the switch above.
	 */
	public Handler getHandler4water() {
		return handler4water;
	}

	public void setHandler4water(Handler handler4water) {
		this.handler4water = handler4water;
	}
	
}
