/*
 * Collects app-monitoring events and stores each one as a JSON string, keyed by type, in a local
 * events database. The events cover activity lifecycle steps, taps and other UI listener calls,
 * HTTP requests, timed method calls and startup. A single low-priority daemon instance of this
 * class wakes at the configured interval and sends every stored type in one batch to a randomly
 * picked collector URL. After a successful send it deletes the sent rows by the highest id read
 * for each type. All state is static and shared: db, sessionObserver, the dispatcher thread,
 * enter_time and the pending onCreate record. initIxnodorSDK or
 * mainActivityOnCreateCaughtException must run first, because dbinsert drops events and the
 * lifecycle methods use sessionObserver.
 */
package com.ixnodor.agent.app.mobile.events;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.ixnodor.agent.app.conf.ConfManager;
import com.ixnodor.agent.app.intercept.InterceptHelper;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.AndroidCpuMemMonitor;
import com.ixnodor.agent.app.mobile.EventsHolder;
import com.ixnodor.agent.app.mobile.db.EventsDatasource;
import com.ixnodor.agent.app.mobile.db.MEvent;
import com.ixnodor.agent.app.mobile.g2.Ixnodor_trace;
import com.ixnodor.agent.app.mobile.g2.TransactionState;
import com.ixnodor.agent.app.mobile.g2.ViewHelper;
import com.ixnodor.agent.app.socket.SocketClient;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.client.HttpResponseException;

/**
 * Serves as both the static entry point for the instrumented app and the periodic sender thread.
 * Only one instance is created, and it is kept in mobileDispatcher.
 */
public class MobileDispatcher extends Thread {

	/**
	 * 事件的入库工具
	 */
	public static EventsDatasource db;
	/**
	 * 设备号设置工具
	 */
	public static DeviceUuidFactory duf;
	/**
	 * 应用启动时的时间
	 */
	public static long mainStartedMilli;
	/**
	 * 会话管理工具
	 */
	public static SessionObserver sessionObserver;

	/**
	 * so文件是否加载成功
	 */
	public static boolean isLoadLib = false;

	static {
		// The load is tried once, when the class is first initialized. If the native library is
		// missing, isLoadLib stays false and the failure is only logged, so the SDK still starts
		// without native crash capture.
		try {
			System.loadLibrary("Ixnodor");
			isLoadLib = true;
		} catch (UnsatisfiedLinkError e) {
			isLoadLib = false;
			CLog.e("[IXNODOR]", "---- 没有加载  libIxnodor.so ----");
		}
	}

	/**
	 * 是否新用户
	 */
	public static int newUser = 1;

	/**
	 * UID
	 */
	public static String uid;
	/**
	 * The single dispatcher thread. A non-null value means the periodic sender is running, and
	 * dbinsert also relies on it to decide whether to store events.
	 */
	private static MobileDispatcher mobileDispatcher;
	/**
	 * Set true at the end of either init method. It stops the database, session observer and
	 * new-user setup from running twice, and it lets enterActivityLifeCycleMethod start the SDK
	 * lazily.
	 */
	private static boolean created = false;

	/**
	 * 应用上下文
	 */
	public static Context mAPPContext = null;
	/**
	 * 当前活动的Activity
	 */
	public static Activity currentActivity = null;

	/**
	 * CPU和内存的监控
	 */
	public static AndroidCpuMemMonitor cpuMemMonitor = null;

	/**
	 * 初始化用户信息
	 * 
	 * @param user_id
	 * @param ext_user_info
	 */
	public static void setCustomUserInfo(String user_id,
			Map<String, String> ext_user_info) {
		// Replaces any earlier user info object. It is only sent from immediateSend, after a
		// successful batch submit, which also fills in the app key and uid.
		MobileDispatcher.user_info = new MUserinfo();
		MobileDispatcher.user_info.id = user_id;
		MobileDispatcher.user_info.ext_user_info = ext_user_info;
	}

	/**
	 * 用户配置信息
	 */
	private static MUserinfo user_info = null;
	/**
	 * 进入activity的时间
	 */
	private static long enter_time = 0;
	/**
	 * The onCreate record waiting for the next onStart. That onStart recomputes its duration and
	 * stores it, so one record covers the span from onCreate to onStart.
	 */
	private static MViewController mc_oncreate = null;

	/**
	 * OnCreate 进入
	 * 
	 * @param act
	 */
	public static void enterActivityLifeCycleMethod(Activity act) {
		// The first lifecycle entry starts the SDK if the app did not call an init method itself.
		if (!created) {
			mainActivityOnCreateCaughtException(act);
		}
		// Taken after any lazy init, so init work is not counted in the durations measured from
		// enter_time.
		enter_time = IxnodorTimer.getIxnodorTimeMilli();
	}

	/**
	 * 调度线程已启动且数据库已打开时才入库
	 * 
	 * @param json
	 * @param type
	 */
	public static void dbinsert(String json, String type) {
		// Before initialization, events are silently discarded rather than queued.
		if (mobileDispatcher != null && db != null)
			db.insert(json, type);
	}

	/**
	 * 
	 * OnCreate、OnResume、OnStart、OnPause、OnStop、OnDestroy。
	 * 
	 * @param act
	 *            调用的Activity
	 * @param isMainActivity
	 *            是否为主Activity
	 * @param methodName
	 *            调用的方法名
	 * @param timestampMicro
	 *            时间
	 */
	public static void insertActivityLifeCycleMethod(Activity act,
			final boolean isMainActivity, String methodName, long timestampMicro) {
		// Null activity or method name records nothing, not even a session event.
		if (act == null || methodName == null)
			return;
		// cName uses slash-separated class names for the session observer. className keeps the
		// dotted form for stored records.
		String cName = (act.getClass().getName() != null) ? act.getClass()
				.getName().replace('.', '/') : "";
		String className = (act.getClass().getName() == null) ? "N" : act
				.getClass().getName();

		// sessionObserver is created only by initIxnodorSDK or
		// mainActivityOnCreateCaughtException, so one of them must have run before any lifecycle
		// event arrives.
		sessionObserver.addActivityLifecycleEvent(act.getApplicationContext(),
				isMainActivity, cName, methodName, timestampMicro);

		// onCreate事件的特殊处理，做标记，到onStart的时候，一起做入库
		if (methodName.equals("onCreate")) {
			// A second onCreate without an onStart in between replaces the pending record, so the
			// earlier one is never stored.
			currentActivity = act;
			if (mc_oncreate != null) {
				mc_oncreate = null;
			}
			mc_oncreate = new MViewController();

			mc_oncreate.class_name = className;
			mc_oncreate.timestamp = enter_time;
			mc_oncreate.duration = IxnodorTimer.getIxnodorTimeMilli()
					- enter_time;
			// Durations are clamped to at least 1. For example, enter_time 1000 with a current
			// reading of 1000 gives 0, which is stored as 1.
			if (mc_oncreate.duration <= 0) {
				mc_oncreate.duration = 1;
			}
			mc_oncreate.view_class = className;
			mc_oncreate.view_class_raw = mc_oncreate.view_class;
			mc_oncreate.view_event = methodName;
			mc_oncreate.view_event_raw = methodName;
			mc_oncreate.method_name = methodName;
			mc_oncreate.page_name = (act.getTitle() == null) ? "N" : act
					.getTitle() + "";
		}

		// onStart时，将最后一次的onCreate事件入库，或者直接为onStart事件入库
		if (methodName.equals("onStart")) {
			currentActivity = act;
			if (mc_oncreate != null) {
				// Recomputed here so the stored duration spans from entry to onStart. For example,
				// enter_time 1000 and onStart at 1250 give 250.
				mc_oncreate.duration = IxnodorTimer.getIxnodorTimeMilli()
						- mc_oncreate.timestamp;
				if (mc_oncreate.duration <= 0) {
					mc_oncreate.duration = 1;
				}
				dbinsert(mc_oncreate.toString(), "nest_view_tracking");
				// Cleared so that a later onStart with no new onCreate records its own onStart
				// event instead of repeating this one.
				mc_oncreate = null;
			} else {
				// onStart with no pending onCreate is stored with the caller's timestamp, and no
				// duration is set.
				MViewController mc = new MViewController();

				mc.class_name = className;
				mc.timestamp = timestampMicro;
				mc.view_class = className;
				mc.view_class_raw = mc.view_class;
				mc.view_event = methodName;
				mc.view_event_raw = methodName;
				mc.method_name = methodName;
				mc.page_name = (act.getTitle() == null) ? "N" : act.getTitle()
						+ "";
				dbinsert(mc.toString(), "nest_view_tracking");
			}

		}

		if (methodName.equals("onStop")) {
			// onStop is stored on its own with the caller's timestamp, without a duration.
			MViewController mc = new MViewController();

			mc.class_name = className;
			mc.timestamp = timestampMicro;
			mc.view_class = className;
			mc.view_class_raw = mc.view_class;
			mc.view_event = methodName;
			mc.view_event_raw = methodName;
			mc.method_name = methodName;
			mc.page_name = (act.getTitle() == null) ? "N" : act.getTitle() + "";
			dbinsert(mc.toString(), "nest_view_tracking");
		}

		// On the main activity, onResume records startup time from mainStartedMilli to now. For
		// example, 5000 and 5800 store a difference of 800.
		if (isMainActivity) {
			if (methodName.equals("onResume")) {
				MStartup s = new MStartup();
				s.endMilli = IxnodorTimer.getIxnodorTimeMilli();
				s.startMilli = mainStartedMilli;
				s.durationMicro = s.endMilli - s.startMilli;
				dbinsert(s.toString(), "nest_startups");
			}

		}
	}

	/**
	 * 
	 * OnCreate、OnResume、OnStart、OnPause、OnStop、OnDestroy。
	 * 
	 * @param act
	 *            调用的Activity
	 * @param isMainActivity
	 *            是否为主Activity
	 * @param methodName
	 *            调用的方法名
	 */
	public static void insertActivityLifeCycleMethod(Activity act,
			final boolean isMainActivity, String methodName) {
		if (act == null || methodName == null)
			return;
		String cName = (act.getClass().getName() != null) ? act.getClass()
				.getName().replace('.', '/') : "";
		String className = (act.getClass().getName() == null) ? "N" : act
				.getClass().getName();

		// This overload uses enter_time, set by enterActivityLifeCycleMethod, as the timestamp
		// (in microseconds for the session observer), and computes every duration from it.
		sessionObserver.addActivityLifecycleEvent(act.getApplicationContext(),
				isMainActivity, cName, methodName, enter_time * 1000);

		// onCreate事件的特殊处理，做标记，到onStart的时候，一起做入库
		if (methodName.equals("onCreate")) {
			currentActivity = act;
			if (mc_oncreate != null) {
				mc_oncreate = null;
			}
			mc_oncreate = new MViewController();

			mc_oncreate.class_name = className;
			mc_oncreate.timestamp = enter_time;
			mc_oncreate.duration = IxnodorTimer.getIxnodorTimeMilli()
					- enter_time;
			if (mc_oncreate.duration <= 0) {
				mc_oncreate.duration = 1;
			}
			mc_oncreate.view_class = className;
			mc_oncreate.view_class_raw = mc_oncreate.view_class;
			mc_oncreate.view_event = methodName;
			mc_oncreate.view_event_raw = methodName;
			mc_oncreate.method_name = methodName;
			mc_oncreate.page_name = (act.getTitle() == null) ? "N" : act
					.getTitle() + "";
		}

		// onStart时，将最后一次的onCreate事件入库，或者直接为onStart事件入库
		if (methodName.equals("onStart")) {
			currentActivity = act;
			if (mc_oncreate != null) {
				mc_oncreate.duration = IxnodorTimer.getIxnodorTimeMilli()
						- mc_oncreate.timestamp;
				if (mc_oncreate.duration <= 0) {
					mc_oncreate.duration = 1;
				}
				dbinsert(mc_oncreate.toString(), "nest_view_tracking");
				mc_oncreate = null;
			} else {
				MViewController mc = new MViewController();

				mc.class_name = className;
				// Without a pending onCreate, this overload times onStart from enter_time to now,
				// clamped to at least 1.
				mc.timestamp = enter_time;
				mc.duration = IxnodorTimer.getIxnodorTimeMilli()
						- enter_time;
				if (mc.duration <= 0) {
					mc.duration = 1;
				}
				mc.view_class = className;
				mc.view_class_raw = mc.view_class;
				mc.view_event = methodName;
				mc.view_event_raw = methodName;
				mc.method_name = methodName;
				mc.page_name = (act.getTitle() == null) ? "N" : act.getTitle()
						+ "";
				dbinsert(mc.toString(), "nest_view_tracking");
			}

		}

		if (methodName.equals("onStop")) {
			MViewController mc = new MViewController();

			mc.class_name = className;
			mc.timestamp = enter_time;
			// onStop here also gets a duration, measured from the last
			// enterActivityLifeCycleMethod call.
			mc.duration = IxnodorTimer.getIxnodorTimeMilli() - enter_time;
			if (mc.duration <= 0) {
				mc.duration = 1;
			}
			mc.view_class = className;
			mc.view_class_raw = mc.view_class;
			mc.view_event = methodName;
			mc.view_event_raw = methodName;
			mc.method_name = methodName;
			mc.page_name = (act.getTitle() == null) ? "N" : act.getTitle() + "";
			dbinsert(mc.toString(), "nest_view_tracking");
		}

		if (isMainActivity) {
			if (methodName.equals("onResume")) {
				MStartup s = new MStartup();
				s.endMilli = IxnodorTimer.getIxnodorTimeMilli();
				s.startMilli = mainStartedMilli;
				s.durationMicro = s.endMilli - s.startMilli;
				dbinsert(s.toString(), "nest_startups");
			}

		}
	}

	/**
	 * 初始化上下文
	 * 
	 * @param act
	 */
	public static void initAppContext(Activity act) {
		// Only the first non-null activity sets the context; later calls leave it unchanged.
		if (mAPPContext == null && act != null) {
			mAPPContext = act.getApplicationContext();
		}
	}

	/**
	 * 常用事件入库方法
	 * 
	 * @param start
	 * @param dur
	 * @param cname
	 * @param mname
	 * @param eventType
	 */
	public static void insertCommonEvent(long start, long dur, String cname,
			String mname, String eventType) {
		MInteractionEvent me = new MInteractionEvent();
		me.startTimeMilli = start;
		me.durationTimeMilli = dur;
		me.className = cname;
		me.methodName = mname;
		Thread th = Thread.currentThread();
		me.threadID = th.getId() + "";
		me.threadName = th.getName();
		// A thread with id 1 is recorded as type 0, and every other thread as type 1.
		me.threadType = (th.getId() == 1) ? 0 : 1;
		me.eventType = eventType;
		// Stored under the same "t" type as insetInteractionEvent, so both go out together in the
		// interaction list.
		dbinsert(me.toString(), "t");
	}

	/**
	 * 分析ViewGroup
	 * 
	 * @param v
	 * @return
	 */
	private static String drillComponents(ViewGroup v) {
		// Looks only at direct children, in order, with no recursion. It returns the first text or
		// title found, or null when none is found.
		String rtn = null;
		for (int i = 0; i < v.getChildCount(); i++) {
			View obj = v.getChildAt(i);
			// Reset for each child so that a failed lookup on one child cannot carry over a value.
			rtn = null;
			try {
				Class cls = obj.getClass();
				Class[] parameterTypes = {};
				// findMethod returns null when no class declares the method. The resulting
				// NullPointerException from invoke, or a ClassCastException when the result is not
				// a String, is swallowed and counts as no text.
				Method m = findMethod(cls, "getText", parameterTypes);
				rtn = (String) m.invoke(obj);
			} catch (Exception e) {

			}
			if (rtn == null) {
				try {
					Class cls = obj.getClass();
					Class[] parameterTypes = {};
					Method m = findMethod(cls, "getTitle", parameterTypes);
					rtn = (String) m.invoke(obj);

				} catch (Exception e) {

				}
			}
			// Stops at the first child that yields a label.
			if (rtn != null)
				break;
		}
		return rtn;
	}

	/**
	 * 监听方法_将监听到的事件收集起来
	 * 
	 * @param args
	 * @param className
	 * @param methodName
	 * @param interfacename
	 */
	public static void monitorListener(List<Object> args, String className,
			String methodName, String interfacename) {
		// The view is taken from the listener arguments. If none is found, the call records
		// nothing at all.
		View vi = ViewHelper.getCurrentView(args, interfacename);
		String page_name = null;
		String parentView = "N";
		if (vi != null) {
			final View obj = vi;
			try {
				new StringBuilder("").append(vi.getId()).toString();
			} catch (Exception e) {
			}

			// The label is looked up in this order: the view's getText, then its getTitle, then
			// the children of the view or of the second argument, and finally "N".
			try {
				Class cls = obj.getClass();
				Class[] parameterTypes = {};
				Method m = findMethod(cls, "getText", parameterTypes);
				page_name = (String) m.invoke(obj);
			} catch (Exception e) {

			}
			if (page_name == null) {
				try {
					Class cls = obj.getClass();
					Class[] parameterTypes = {};
					Method m = findMethod(cls, "getTitle", parameterTypes);
					page_name = (String) m.invoke(obj);

				} catch (Exception e) {

				}
			}
			if (page_name == null) {
				if (obj instanceof ViewGroup) {
					page_name = drillComponents((ViewGroup) obj);
				} else if (args.size() > 1) {
					Object o = args.get(1);
					if (o instanceof ViewGroup) {
						page_name = drillComponents((ViewGroup) o);
					}
				}
			}
			if (page_name == null) {
				page_name = "N";
			}
			// The parent's class name is read by reflection. It stays "N" when there is no parent,
			// because invoke returns null and the getClass call throws, or when the lookup fails.
			try {
				Class cls = obj.getClass();
				Class[] parameterTypes = {};
				Method m = findMethod(cls, "getParent", parameterTypes);
				parentView = (m.invoke(obj)).getClass().getName();
			} catch (Exception e) {
			}

			MUserEvent me = new MUserEvent();
			me.event_type = methodName;
			me.event_type_raw = methodName;
			me.timestamp = IxnodorTimer.getIxnodorTimeMilli();
			me.action_name = methodName;
			me.action_name_raw = methodName;
			me.action_tile = page_name;
			me.action_tile_raw = page_name;
			// A real label becomes the tag. Otherwise the listener method name is used, so the tag
			// is never "N".
			me.event_tag = (page_name.equals("N")) ? methodName : page_name;
			me.event_tag_raw = me.event_tag;
			// Shared with insertHttpEvent, which tags later requests with the most recent user
			// event's tag.
			MUserEvent.globalEventTag = me.event_tag_raw;
			me.sender_name = obj.getClass().getName();
			me.sender_name_raw = me.sender_name;
			me.superview_name = parentView;
			me.superview_name_raw = parentView;
			// className arrives in slash form and is stored with dots; null becomes an empty
			// string.
			String cname = (className == null) ? "" : className.replace("/",
					".");
			me.target_name = cname;
			me.target_name_raw = me.target_name;

			MUserEvent.globalUserEvent = me;
			// In record mode, the action is also sent over the socket client together with a
			// screen image of the view.
			if (ConfManager.mrecord.isRecord) {

				final MActionRecord mar = new MActionRecord();
				mar.event_class = className;
				mar.event_method = methodName;
				mar.event_text = page_name;

				try {
					// The screen capture and socket queueing run on their own thread, off the
					// listener's thread. "<IXNODOR_END>" delimits each record in the socket
					// stream.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// The screen image is taken on the worker thread. Any failure here
								// drops only the socket record, not the stored event.
								mar.img_data = ViewHelper.getScreenImage(vi);
								String sendData = mar.toString()
										+ "<IXNODOR_END>";
								SocketClient.getInstance()
										.addListData(sendData);
							} catch (Exception e) {
							}
						}

					}).start();
				} catch (Exception e) {
				}

			}
			// The user event is stored whether or not record mode is on.
			dbinsert(me.toString(), "nest_event_tracking");
		}

	}

	/**
	 * 初始化设备号
	 * 
	 * @param act
	 */
	private static void initUUID(Context act) {
		// The factory is created once; uid is read again on every call.
		if (duf == null) {
			duf = new DeviceUuidFactory(act);
		}
		uid = duf.getDeviceUuid().toString();
	}

	/**
	 * 方法发现
	 * 
	 * @param klass
	 * @param mn
	 * @param parameterTypes
	 * @return
	 */
	private static Method findMethod(Class klass, String mn,
			Class[] parameterTypes) {
		// Walks up the superclass chain, because getDeclaredMethod only sees methods declared on
		// that exact class. Past Object, klass becomes null and the result is null. A non-public
		// match makes the later invoke throw, which the callers swallow.
		try {
			return klass == null ? null : klass.getDeclaredMethod(mn,
					parameterTypes);
		} catch (Exception e) {
			return findMethod(klass.getSuperclass(), mn, parameterTypes);
		}
	}

	/**
	 * 初始化rum的sdk，主要是给外部app使用的主类
	 * 
	 * @param act
	 */
	public static void initIxnodorSDK(Activity act) {

		// Taken first, so the startup duration includes the SDK's own initialization.
		mainStartedMilli = IxnodorTimer.getIxnodorTimeMilli();
		ConfManager.initPaySDK();

		ConfManager.mgeneral.is_sdk = true;

		initAppContext(act);

		EventsHolder.act = act.getApplicationContext();
		// The dispatcher and the CPU/memory monitor are started once per process, shared with
		// mainActivityOnCreateCaughtException through the same null check.
		if (mobileDispatcher == null) {
			mobileDispatcher = new MobileDispatcher();
			mobileDispatcher.setDaemon(true);// 设置守护线程
			mobileDispatcher.setPriority(Thread.MIN_PRIORITY);// 设置为最低优先级
			mobileDispatcher.start();
			AndroidCpuMemMonitor CPUMonitor = new AndroidCpuMemMonitor();
			CPUMonitor.setDaemon(true);// 设置守护线程
			CPUMonitor.start();

		}

		// 初始化设备uuid
		initUUID(act.getApplicationContext());

		if (!created) {

			// The database is opened before sessionObserver is started and before the startup
			// event is inserted below.
			db = new EventsDatasource(act.getApplicationContext());
			db.open();
			sessionObserver = new SessionObserver();
			sessionObserver.start();

			// 判断是否新用户
			File directory = Environment.getExternalStorageDirectory();
			// Detects a new user through a marker file named after the package on external
			// storage. If the file exists, the user is returning; otherwise the file is written
			// and the user counts as new. If the write fails, the value comes from
			// SharedPreferences, defaulting to 1.
			if (directory.exists()) {
				File file = new File(directory + "/"
						+ act.getApplicationContext().getPackageName() + ".txt");
				if (file.exists()) {
					newUser = 0;
				} else {
					try {
						FileOutputStream fos = new FileOutputStream(directory
								+ "/"
								+ act.getApplicationContext().getPackageName()
								+ ".txt");
						fos.write("1".getBytes());
						fos.close();
						newUser = 1;
					} catch (Exception e) {
						SharedPreferences mpre = act.getApplicationContext()
								.getSharedPreferences("newUser", 0);
						newUser = mpre.getInt("newUser", 1);
					}
				}
			} else {
				// Without external storage, only the stored preference is used, and 1 (new user)
				// is the default.
				SharedPreferences mpre = act.getSharedPreferences("newUser", 0);
				newUser = mpre.getInt("newUser", 1);

			}

			InterceptHelper.handleException();


			// Inserted directly on db, because this runs right after the database is opened.
			MUserEvent ue = new MUserEvent();
			ue.target_name = "StartupPage";
			ue.target_name_raw = ue.target_name;
			ue.event_tag = "Startup";
			ue.event_tag_raw = ue.event_tag;
			db.insert(ue.toString(), "nest_event_tracking");

		}
		// Runs on every call, not only the first. It registers a main-activity onCreate for the
		// session, with the millisecond clock scaled to microseconds.
		sessionObserver.addActivityLifecycleEvent(act.getApplicationContext(),
				true, act.getClass().getName(), "onCreate",
				IxnodorTimer.getIxnodorTimeMilli() * 1000);

		created = true;
	}

	/**
	 * MainActivity入口保持主初始化
	 * 
	 * @param act
	 */
	public static void mainActivityOnCreateCaughtException(Activity act) {

		// Unlike initIxnodorSDK, this path syncs time, loads configuration from assets, sets up
		// native crash capture and timestamps the startup event.
		Thread synec = new Thread() {
			@Override
			public void run() {
				// Runs on its own thread so that the calling onCreate does not wait for the time
				// sync.
				if (!IxnodorTimer.isSynecd()) {
					// 尚未同步时与服务器同步时间
					IxnodorTimer.synceIxnodorTime();
				}

			}
		};
		synec.start();
		initAppContext(act);

		EventsHolder.act = act.getApplicationContext();
		if (mobileDispatcher == null) {
			mobileDispatcher = new MobileDispatcher();
			mobileDispatcher.setDaemon(true);// 设置守护线程
			mobileDispatcher.setPriority(Thread.MIN_PRIORITY);// 设置为最低优先级
			mobileDispatcher.start();
			AndroidCpuMemMonitor CPUMonitor = new AndroidCpuMemMonitor();
			CPUMonitor.setDaemon(true);// 设置守护线程
			CPUMonitor.start();

		}

		// 初始化设备uuid
		initUUID(act.getApplicationContext());

		// Reset on every call, after the dispatcher and uuid setup, so a later main-activity
		// onResume measures startup from the latest call.
		mainStartedMilli = IxnodorTimer.getIxnodorTimeMilli();

		if (!created) {

			db = new EventsDatasource(act.getApplicationContext());
			db.open();
			sessionObserver = new SessionObserver();
			sessionObserver.start();

			// 判断是否新用户
			File directory = Environment.getExternalStorageDirectory();
			if (directory.exists()) {
				File file = new File(directory + "/"
						+ act.getApplicationContext().getPackageName() + ".txt");
				if (file.exists()) {
					newUser = 0;
				} else {
					try {
						FileOutputStream fos = new FileOutputStream(directory
								+ "/"
								+ act.getApplicationContext().getPackageName()
								+ ".txt");
						fos.write("1".getBytes());
						fos.close();
						newUser = 1;
					} catch (Exception e) {
						SharedPreferences mpre = act.getApplicationContext()
								.getSharedPreferences("newUser", 0);
						newUser = mpre.getInt("newUser", 1);
					}
				}
			} else {
				SharedPreferences mpre = act.getApplicationContext()
						.getSharedPreferences("newUser", 0);
				newUser = mpre.getInt("newUser", 1);

			}
			// Configuration is loaded only on the first initialization.
			ConfManager.init(act.getApplicationContext().getAssets());

			InterceptHelper.handleException();
			// Native crash capture is set up only when libIxnodor.so loaded in the static block.
			if (isLoadLib) {
				LoadLibNativeCrash.nativeInit();
			}

			MUserEvent ue = new MUserEvent();
			ue.timestamp = mainStartedMilli;
			ue.target_name = "StartupPage";
			ue.target_name_raw = ue.target_name;
			ue.event_tag = "Startup";
			ue.event_tag_raw = ue.event_tag;
			db.insert(ue.toString(), "nest_event_tracking");

		}
		sessionObserver.addActivityLifecycleEvent(act.getApplicationContext(),
				true, act.getClass().getName(), "onCreate",
				IxnodorTimer.getIxnodorTimeMilli() * 1000);

		created = true;

		CLog.i("[IXNODOR]", "IXNODOR SDK Started!");

	}

	/**
	 * 插入HTTP请求事件
	 * 
	 * @param transactionState
	 */
	public static void insertHttpEvent(TransactionState transactionState) {

		MRequest req = new MRequest();
		req.url = transactionState.getUrl();
		req.httpMethod = transactionState.getHttpMethod();
		req.execute_time = transactionState.startTimeMicro;
		// The SDK clock's current millisecond reading minus startTimeMicro, narrowed to int.
		req.response_time = (int) (IxnodorTimer.getIxnodorTimeMilli() - transactionState.startTimeMicro);
		req.ixnodor_request_info = transactionState.IXNODOR_REQUEST_INFO;

		req.request_trace = transactionState.getRequestTrace();
		req.request_id = transactionState.getRequestID();
		req.http_body = transactionState.getHttpBody();
		// Byte counts and first-packet time are filled only when transaction data exists;
		// otherwise they keep their defaults.
		if (transactionState.getTransactionData() != null) {
			req.receive = (int) transactionState.getTransactionData()
					.getBytesReceived();
			req.send = (int) transactionState.getTransactionData()
					.getBytesSent();
			req.first_packet_time = (long) transactionState
					.getTransactionData().getTime();
		}

		// Any status of 400 or above counts as an HTTP error. For example, 404 stores error_code
		// "404" with type "http".
		if (transactionState.getStatusCode() >= 400) {
			req.error_code = transactionState.getStatusCode() + "";
			req.error_type = "http";
			req.is_error = 1;
		}
		// Requests are tagged with the last user event's tag, or "Startup" before any user event
		// has been seen.
		req.event_tag_raw = (MUserEvent.globalEventTag == null) ? "Startup"
				: MUserEvent.globalEventTag;

		CLog.i("[IXNODOR]", "--------HTTP : " + req.toString());
		dbinsert(req.toString(), "requests");
	}

	/**
	 * 插入交互事件
	 * 
	 * @param trace
	 */
	public static void insetInteractionEvent(Ixnodor_trace trace) {
		MInteractionEvent mi = new MInteractionEvent();
		mi.startTimeMilli = trace.enterTimeMilli;
		// For example, enter 1000 and exit 1200 store a duration of 200.
		mi.durationTimeMilli = trace.exitTimeMilli - mi.startTimeMilli;
		mi.threadType = trace.threadType;
		mi.threadID = trace.threadId + "";
		mi.threadName = trace.threadName;
		mi.className = trace.className;
		mi.methodName = trace.methodName;
		mi.eventType = trace.eventType;
		dbinsert(mi.toString(), "t");
	}

	/**
	 * 错误的HTTP请求
	 * 
	 * @param transactionState
	 * @param t
	 */
	public static void insertHttpEvent(TransactionState transactionState,
			Exception t) {

		MRequest req = new MRequest();
		req.done = true;
		req.url = transactionState.getUrl();
		req.httpMethod = transactionState.getHttpMethod();
		req.execute_time = transactionState.startTimeMicro;
		req.response_time = (int) (IxnodorTimer.getIxnodorTimeMilli() - transactionState.startTimeMicro);
		req.ixnodor_request_info = transactionState.IXNODOR_REQUEST_INFO;

		req.request_trace = transactionState.getRequestTrace();
		req.request_id = transactionState.getRequestID();
		req.http_body = transactionState.getHttpBody();
		if (transactionState.getTransactionData() != null) {
			req.receive = (int) transactionState.getTransactionData()
					.getBytesReceived();
			req.send = (int) transactionState.getTransactionData()
					.getBytesSent();
			// Here first_packet_time is relative: the data's timestamp minus the transaction
			// start.
			req.first_packet_time = transactionState.getTransactionData()
					.getTimestamp() - transactionState.startTimeMicro;
		}

		// Exceptions other than HttpResponseException, with no positive error code, are treated as
		// network errors. Otherwise a status of 400 or above is an HTTP error, and anything else
		// stays non-error.
		req.is_error = 0;
		if (!(t instanceof HttpResponseException)
				&& transactionState.getErrorCode() <= 0) {
			networkErrorEnum(req, t);
			req.is_error = 1;
			req.error_type = "network";
		} else if (transactionState.getStatusCode() >= 400) {
			req.is_error = 1;
			req.error_code = transactionState.getStatusCode() + "";
			req.error_type = "http";
		}

		req.event_tag_raw = (MUserEvent.globalEventTag == null) ? "Startup"
				: MUserEvent.globalEventTag;

		// The domain is set only for requests that went through this error path.
		domain(req);
		CLog.i("[IXNODOR]", "Error--------HTTP : " + req.toString());
		dbinsert(req.toString(), "requests");

	}

	/**
	 * 判断HTTP异常的类型
	 * 
	 * @param req
	 * @param e
	 */
	private static void networkErrorEnum(MRequest req, Exception e) {
		if (e instanceof BindException) {
			req.error_code = "51";
		} else if (e instanceof ConnectException) {
			req.error_code = "52";
		} else if (e instanceof HttpRetryException) {
			req.error_code = "53";
		} else if (e instanceof MalformedURLException) {
			req.error_code = "54";
		} else if (e instanceof NoRouteToHostException) {
			req.error_code = "55";
		} else if (e instanceof PortUnreachableException) {
			req.error_code = "56";
		} else if (e instanceof ProtocolException) {
			req.error_code = "57";
		} else if (e instanceof SocketException) {
			req.error_code = "58";
		} else if (e instanceof SocketTimeoutException) {
			req.error_code = "59";
		} else if (e instanceof UnknownHostException) {
			req.error_code = "60";
		} else if (e instanceof UnknownServiceException) {
			req.error_code = "61";
		} else if (e instanceof SSLException) {
			req.error_code = "62";
		} else if (e instanceof SSLHandshakeException) {
			req.error_code = "63";
		} else if (e instanceof SSLKeyException) {
			req.error_code = "64";
		} else if (e instanceof SSLPeerUnverifiedException) {
			req.error_code = "65";
		} else if (e instanceof SSLProtocolException) {
			req.error_code = "66";
		} else if (e instanceof FileNotFoundException) {
			req.error_code = "67";
		}
		req.event_tag_raw = (MUserEvent.globalEventTag == null) ? "Startup"
				: MUserEvent.globalEventTag;
		req.error_code = e.getClass().getSimpleName();
	}

	/**
	 * 截取域名
	 * 
	 * @param req
	 */
	private static void domain(MRequest req) {
		int p, p2;
		try {
			p = req.url.indexOf("/");
			p2 = req.url.indexOf("/", p + 2);
			req.domain = req.url.substring(0, p2 < 0 ? req.url.length() : p2);
		} catch (Exception e) {

		}

	}

	/**
	 * 定时发送用户聚合信息
	 */
	@Override
	public void run() {
		// Runs for the life of the process. The interval is read on each pass, so a configuration
		// change applies from the next cycle. An exception only skips that cycle.
		while (true) {
			try {
				Thread.currentThread();
				Thread.sleep(ConfManager.mgeneral.getSubmitIntervalSeconds() * 1000);
				immediateSend();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 立即发送
	 */
	public static void immediateSend() {
		// Each prepareForSubmit appends the stored JSON of one type to the batch and returns the
		// highest row id it read.
		MBasic b = EventsHolder.collectInfo();
		b.is_new = newUser;
		long t = 0;
		long id_request = prepareForSubmit(b, "requests", b.requests);
		long id_session = prepareForSubmit(b, "nest_sessions",
				b.sessions);
		long id_crash = prepareForSubmit(b, "thread_breakdowns", b.thread_breakdowns);
		long id_view = prepareForSubmit(b, "nest_view_tracking",
				b.viewController);
		long id_fragment = prepareForSubmit(b, "nest_fragment_tracking",
				b.fragment);
		long id_start = prepareForSubmit(b, "nest_startups",
				b.startups);
		long id_event = prepareForSubmit(b, "nest_event_tracking", b.events);
		long id_interaction = prepareForSubmit(b, "t",
				b.interaction);
		long id_socket = prepareForSubmit(b, "nest_socket",
				b.socket);
		long id_anr = prepareForSubmit(b, "nest_anr",
				b.anr);
		long id_webview_resource = prepareForSubmit(b, "nest_resource_tracking",
				b.webview_resource);
		long id_webview_ajax = prepareForSubmit(b, "nest_ajax_tracking",
				b.webview_ajax);

		// If every type returned 0, nothing is stored, so nothing is sent.
		if (t + id_request + id_session + id_crash + id_view + id_fragment
				+ id_start + id_event + id_interaction+id_socket+id_anr+id_webview_resource+id_webview_ajax
				== 0)
			return;
		// Marks the batch as tracking when it holds any requests, user events or view records.
		b.is_tracking = (id_request + id_event + id_view > 0) ? true : false;
		// Rows are deleted only after a successful send. On failure they stay and are read again
		// next cycle.
		if (send(b)) {
			db.deleteCommentsById("requests", id_request);
			db.deleteCommentsById("nest_sessions", id_session);
			db.deleteCommentsById("thread_breakdowns", id_crash);
			db.deleteCommentsById("nest_view_tracking", id_view);
			db.deleteCommentsById("nest_fragment_tracking", id_fragment);
			db.deleteCommentsById("nest_startups", id_start);
			db.deleteCommentsById("nest_event_tracking", id_event);
			db.deleteCommentsById("t",
					id_interaction);
			db.deleteCommentsById("nest_socket",id_socket);
			db.deleteCommentsById("nest_anr",id_anr);
			db.deleteCommentsById("nest_resource_tracking",id_webview_resource);
			db.deleteCommentsById("nest_ajax_tracking",id_webview_ajax);

			// After the first successful send, the user stops counting as new. The preference is
			// written only when no marker file exists.
			if (newUser == 1) {
				File directory = Environment.getExternalStorageDirectory();
				if (directory.exists()) {
					File file = new File(directory + "/"
							+ mAPPContext.getPackageName() + ".txt");
					if (!file.exists()) {
						SharedPreferences mpre = mAPPContext
								.getSharedPreferences("newUser", 0);
						mpre.edit().putInt("newUser", 0).commit();
					}
				} else {
					SharedPreferences mpre = mAPPContext.getSharedPreferences(
							"newUser", 0);
					mpre.edit().putInt("newUser", 0).commit();
				}
				newUser = 0;
			}
			// User info is sent once. done stays false when sending fails, so it is retried after
			// the next successful batch.
			if (user_info != null) {
				user_info.app_key = ConfManager.mappInfo.appKey;
				user_info.uid = uid;
				if (!user_info.done) {
					user_info.done = sendUserInfo(user_info.toString());
				}
			}
		}

	}

	/**
	 * 发送用户信息
	 * 
	 * @param userinfo
	 * @return
	 */
	private static boolean sendUserInfo(String userinfo) {
		// Posts the raw user info string to the configured user info URL, with a 3 second connect
		// timeout. Any exception returns false.
		boolean isOK = true;
		HttpURLConnection conn = null;
		try {
			URL urlServlet = new URL(ConfManager.mappInfo.userInfo);

			conn = (HttpURLConnection) urlServlet
					.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(3000);// 设置连接主机超时（单位：毫秒）
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();

			BufferedOutputStream bos = new BufferedOutputStream(os);
			bos.write((userinfo).getBytes());
			bos.flush();
			bos.close();
			os.close();
			InputStream is = conn.getInputStream();
			// Reading the response completes the exchange. An error status makes getInputStream
			// throw, which returns false.
			while (is.read() != -1) {

			}
			is.close();
			conn.disconnect();
			CLog.i("[IXNODOR]",
					"[IXNODOR] User info is submitted successfu.\r\n"
							+ userinfo + "===>>");
		} catch (Exception e) {
			e.printStackTrace();
			isOK = false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return isOK;
	}

	/**
	 * 发送数据
	 * 
	 * @param b
	 * @return
	 */
	private static boolean send(MBasic b) {
		// Sends the batch as one form field, rumData, holding the URL-encoded JSON. It returns
		// true only when the whole request and response succeed.
		boolean isOK = false;
		HttpURLConnection conn = getConn();
		if (conn != null) {
			try {

				OutputStream os = conn.getOutputStream();

				BufferedOutputStream bos = new BufferedOutputStream(os);
				bos.write(("rumData=" + URLEncoder.encode(b.toString()))
						.getBytes());
				bos.flush();
				bos.close();
				os.close();
				InputStream is = conn.getInputStream();
				while (is.read() != -1) {

				}
				is.close();
				conn.disconnect();
				CLog.i("[IXNODOR]",
						"[IXNODOR] Data is submitted successfully.\r\n"
								+ b.toString() + "===>>");
				isOK = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				conn.disconnect();
			}
		}
		return isOK;
	}

	/**
	 * Shared by getConn to spread uploads across collectors.
	 */
	private static Random rand = new Random(System.nanoTime());

	/**
	 * 建立链接
	 * 
	 * @return
	 */
	private static HttpURLConnection getConn() {
		HttpURLConnection connection = null;
		try {
			// Picks one collector key uniformly at random. An empty map makes nextInt(0) throw,
			// which is caught, so null is returned and send reports failure.
			int i = rand.nextInt(ConfManager.mappInfo.collectors.size());
			Object[] collectors = ConfManager.mappInfo.collectors.keySet()
					.toArray();
			URL urlServlet = new URL(collectors[i].toString());

			connection = (HttpURLConnection) urlServlet.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setConnectTimeout(3000);// 设置连接主机超时（单位：毫秒）
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return connection;

	}

	/**
	 * 读取指定类型的事件加入列表，返回其中最大的id
	 * 
	 * @param b
	 * @param jsonPropName
	 * @param list
	 * @return
	 */
	private static long prepareForSubmit(MBasic b, String jsonPropName,
			List<String> list) {
		// Returns 0 when the type has no rows; immediateSend adds these values up to detect an
		// empty batch.
		long rtn = 0;
		List<MEvent> events = db.getEventsByType(jsonPropName);
		for (MEvent e : events) {
			list.add(e.getEvent());
			if (e.get_id() > rtn)
				rtn = e.get_id();
		}
		return rtn;
	}
}
