/*
 * Installs itself as the process-wide handler for uncaught exceptions and reports each crash. init
 * saves the handler that was installed before, and uncaughtException then runs handleException.
 * handleException shows a toast on a helper thread and sends the error to the server, or writes it
 * to a log file when that cannot be done. It returns false, so the saved handler still runs
 * afterwards. The time of the last handled crash is kept in preferences so that repeats within one
 * second are skipped. init must run before any crash arrives, because handleException reads
 * mContext.
 */
package com.selnomex.crash;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.zendarel.yiyue.R;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.BaseResponse;
import com.selnomex.constant.Globals;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.FileTool;
import com.selnomex.util.PermissionUtils;
import com.selnomex.util.PrefUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 错误log
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "CrashHandler";
	/**
	 * Preference key holding System.currentTimeMillis() of the last crash that was handled, read
	 * and written in handleException.
	 */
	public static final String KEY_CRASH_TIME = "key_crash_time";
	
	//系统默认的UncaughtException 处理类 
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	
	//CrashHandler实例
	private static CrashHandler INSTANCE = new CrashHandler();
	
	/**
	 * Set only by init; used for preferences, resources, network checks and permission checks
	 * while a crash is handled.
	 */
	private Context mContext;

	// 用于格式化日期,作为日志文件名的一部分
	private DateFormat formatter =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** 保证只有一个CrashHandler 实例 */
	private CrashHandler() {
		
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		return INSTANCE;
	}
	
	/**
	 * 初始化
	 * @param context
	 */
	public void init(Context context) {
		mContext = context;
		// Saves whatever handler was installed before this one so crashes can be passed on to it.
		// Calling init a second time would save this instance itself.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false on every path, so the saved handler is always called when
		// one exists; the reporting only runs before it.
		if (!handleException(ex) && mDefaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
	 * @param ex
	 * @return 始终返回false,交由系统默认的异常处理器继续处理.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		
		// A stored value of 0 means no crash has been recorded yet, and the time check below is
		// then skipped.
		long crash_time_pre = PrefUtils.getInstance(mContext).getLong(KEY_CRASH_TIME, 0);
		// Example: previous crash stored at 10000 ms and this one at 10600 ms gives a difference
		// of 600, which is under 1000, so this crash is passed on without a toast or report.
		long crash_time = System.currentTimeMillis();
		//解决多线程的情况下，回掉多次的问题,窗口显示一次.
		if(crash_time_pre > 0 && (crash_time - crash_time_pre) < 1000)
			return false;
		// Stores the time before reporting, so a crash on another thread moments later hits the
		// one-second check above.
		PrefUtils.getInstance(mContext).addLong(KEY_CRASH_TIME, crash_time);
		//提示信息
		new Thread() {

			@Override
			public void run() {
				// Toast needs a thread with a Looper; this new thread has none until prepare is
				// called here.
				Looper.prepare();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.crash_to_exit),
								Toast.LENGTH_LONG).show();
				// loop blocks this helper thread and keeps the toast's message queue running,
				// independent of the crashing thread.
				Looper.loop();
			}
		}.start();
		/**
		 * 上报错误信息，包括系统信息
		 */
		sendErrToService(ex);
		return false;
	}

	/**
	 * 将log信息写入文件中
	 */
	private void writeFile(Throwable ex){
		// Without storage permission nothing is written and the crash details are dropped.
		if(PermissionUtils.checkStoragePermissions(mContext)){
			String time = formatter.format(new Date());
			String msg = getCrashInfo(ex, time);
			// The file name is the current time formatted as yyyy-MM-dd HH:mm:ss plus ".log", so
			// two crashes in the same second get the same path.
			String path = Globals.DATA_PATH + "/crash_log/" + time + ".log";
			FileTool.string2File(msg, path);
		}
	}
	
	/**
	 * 错误信息
	 * @param ex
	 * @param time
	 * @return
	 */
	@NonNull
    private String getCrashInfo(Throwable ex, String time) {
    	StringBuilder sb = new StringBuilder();
		sb.append("---" + "开始" + "---\n");
		sb.append("时间:\t" + time);
		sb.append("\n");
		sb.append("System Verson:\t" +  AndroidUtils.getSystemVersion());
		sb.append("\n");
		sb.append("APP Version:\t" + AndroidUtils.getVersionName(mContext));
		sb.append("\n");
		sb.append("品牌:\t" + android.os.Build.BRAND);
		sb.append("\n");
		sb.append("型号:\t" + android.os.Build.MODEL);
		sb.append("\n");
		// Falls back to a fixed text when the message is null or empty; the trailing "\n\t"
		// indents the first stack frame.
		sb.append((TextUtils.isEmpty(ex.getMessage())? "未知错误！" : ex.getMessage()) + "\n\t");
		StackTraceElement[] stack = ex.getStackTrace();
		for (StackTraceElement element : stack) {
			sb.append(element.toString());
			sb.append("\n\t");
		}
		// Every path above ends with "\n\t", so this removes that final tab and leaves a newline
		// before the end marker.
		sb.delete(sb.length() - 1, sb.length());
		sb.append("---" + "结束" + "---\n");
    	return sb.toString();
    }
	
	private void sendErrToService(final Throwable ex){
		if(ex == null){
			return;
		}
		// Offline crashes go only to the local log file; no request is queued for later.
		if(!AndroidUtils.isNetworkAvailable(mContext)){
			writeFile(ex);
			return;
		}
		String system_verson=AndroidUtils.getSystemVersion();
		String app_verson=AndroidUtils.getVersionName(mContext);
		String brand=android.os.Build.BRAND;
	    String model=android.os.Build.MODEL;
		String err_desc = TextUtils.isEmpty(ex.getMessage())? "未知错误" : ex.getMessage();
		String err_name = ex.getClass().getSimpleName();
		String err_from="0";
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement element : ex.getStackTrace()) {
			sb.append(element.toString());
			sb.append("\n\t");
		}
		String stack_result = sb.toString();
		// An empty phone is sent when no user is logged in.
		String phone=UserCenter.isLogin()? UserCenter.user().phone : "";
		
		// The request runs asynchronously; both callbacks fall back to writeFile, so a report is
		// written locally unless the server answers with success.
		HttpManager.loadData(
				"post", 
				Url.HOSTNAME+"bug_report", 
				HttpManager.getErrParams(
				        err_desc, 
				        err_name, 
				        model, 
				        system_verson,
				        phone,
				        app_verson,
				        stack_result,
				        err_from,
				        brand),
				new OnRequestListener<BaseResponse>() {
					@Override
					public void loadDataSuccess(BaseResponse t) {
						// A response that arrives but is not marked successful is treated like a
						// failed request.
						if (!t.isSuccess()) {
							writeFile(ex);
						}
					}

					@Override
					public void loadDataError(Throwable t) {
						writeFile(ex);
					}
		        }, BaseResponse.class);
	}
}
