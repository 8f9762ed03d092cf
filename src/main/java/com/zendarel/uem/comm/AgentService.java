package com.zendarel.uem.comm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.zendarel.uem.info.ClientInfo;
import com.zendarel.uem.service.ServiceKeeper;
import com.zendarel.uem.manager.AlarmScheduler;
import com.zendarel.uem.manager.ConfigStore;
import com.zendarel.uem.manager.Logger;
import com.zendarel.uem.manager.ReceiverManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background service that restores or captures client info, then sets up alarms and receivers
 * based on the screen state.
 */
public class AgentService extends Service {
	private static final String TAG = AgentService.class.getSimpleName();
	private ConfigStore agentConfig = null;
	private boolean destroyed = false;


	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Setup runs on a worker thread, and agentConfig stays null until load returns.
		new Thread(new Runnable() {
			@Override
			public final void run() {
				try {
					agentConfig = ConfigStore.load(AgentService.this);
					Logger.i(TAG, " start service ");
					// App id, key, channel and package name are cleared on every start.
					agentConfig.setAppId("");
					agentConfig.setAppKey("");
					agentConfig.setChannel("");
					agentConfig.setPackageName("");

					// Empty stored server info means no client info was saved yet: capture it and
					// persist it as JSON. Otherwise restore it. A missing key throws JSONException
					// and leaves the later fields unset.
					if (agentConfig.getServerInfo().equals("")) {
						new ServiceKeeper(AgentService.this).keepAlive();
						ClientInfo clientInfo = ClientInfo.getInstance();
						JSONObject json = new JSONObject();
						try {
							json.put("SN", clientInfo.getSn());
							json.put("DI", clientInfo.getDi());
							json.put("MAC", clientInfo.getMac());
							json.put("DB", clientInfo.getDb());
							json.put("DM", clientInfo.getDm());
							json.put("SV", clientInfo.getSv());
							json.put("AVC", clientInfo.getAvc());
							json.put("APN", clientInfo.getApn());
							json.put("AN", clientInfo.getAn());
							json.put("AK", clientInfo.getAk());
							json.put("AC", clientInfo.getAc());
							json.put("SDKV", clientInfo.getSdkv());
							json.put("APIL", clientInfo.getApil());
							json.put("MO", clientInfo.getMo());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						agentConfig.setServerInfo(json.toString());
					} else{
						String jsonServer = agentConfig.getServerInfo();
						try {
							JSONObject json = new JSONObject(jsonServer);
							ClientInfo clientInfo = ClientInfo.getInstance();
							clientInfo.setSn(json.getString("SN"));
							clientInfo.setDi(json.getString("DI"));
							clientInfo.setMac(json.getString("MAC"));
							clientInfo.setDb(json.getString("DB"));
							clientInfo.setDm(json.getString("DM"));
							clientInfo.setSv(json.getString("SV"));
							clientInfo.setAvc(json.getString("AVC"));
							clientInfo.setApn(json.getString("APN"));
							clientInfo.setAn(json.getString("AN"));
							clientInfo.setAk(json.getString("AK"));
							clientInfo.setAc(json.getString("AC"));
							clientInfo.setSdkv(json.getString("SDKV"));
							clientInfo.setApil(json.getString("APIL"));
							clientInfo.setMo(json.getString("MO"));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					agentConfig.setState(0);

					synchronized (AgentService.this) {
						if (destroyed) {
							return;
						}
						AlarmScheduler.init(AgentService.this);
						// Alarms and receivers are torn down first, so a repeated start does not leave
						// duplicates registered.
						AlarmScheduler.stop();

						ReceiverManager.getInstance().unregister(AgentService.this);

						ReceiverManager.getInstance().registerScreenReceiver(AgentService.this);

						PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
						boolean screenON = pm.isScreenOn();//激活状态

						// The alarm receiver and schedule start only while the screen is on. With the
						// screen off, only the screen receiver is registered.
						if (screenON) {
							ReceiverManager.getInstance().register(AgentService.this);
							AlarmScheduler.init(AgentService.this);
							AlarmScheduler.start();
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}
		}).start();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after its process is killed.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		synchronized (this) {
			destroyed = true;
			ReceiverManager.getInstance().unregister(this);
			ReceiverManager.unregisterScreenReceiver(this);
			AlarmScheduler.init(this);
			AlarmScheduler.stop();
		}

		// After cleanup, the service starts itself again, so a stop leads to a fresh onCreate.
		Intent serviceIntent = new Intent(this, AgentService.class);
		startService(serviceIntent);
	}

}
