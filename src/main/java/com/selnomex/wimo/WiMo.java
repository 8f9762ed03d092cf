/*
 * Drives a UPnP media renderer on the local network from an Android activity. When Wi-Fi is up,
 * the constructor registers a control point, which in turn schedules a device scan. The user then
 * picks a renderer in a dialog, which sets mCurrentUDN. The public controls mostly post delayed
 * messages to mHandler, and the handler builds AVTransport and RenderingControl action requests
 * and sends them through the control point. mCurrentUDN, mPlayingState, mSeekTarget and
 * mCurrentURL are shared between the controls and the handler. myDestroy must come last: after it,
 * queued and new messages are dropped.
 */
package com.selnomex.wimo;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.selnomex.bean.VideoBean;
import com.selnomex.bean.event.WimoEvent;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.LogTools;
import com.selnomex.widget.ListDialog;
import com.selnomex.widget.video.SVideoLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import wimo.tx.upnp.impl.ControlPoint;
import wimo.tx.upnp.util.affair.UpnpActionRequest;
import wimo.tx.upnp.util.datamodel.UpnpDevice;

/**
 * Holds the state of one casting session; callers use it from the activity that owns it.
 */
public class WiMo {
	
	private static final String TAG = "WIMO";
	
	/**
	 * File type codes read by getMetaData; only FILE_VIDEO produces a metadata string.
	 */
	public static final int FILE_VIDEO = 1;
	public static final int FILE_AUDIO = 2;
	public static final int FILE_IMAGE = 3;
	
	/**
	 * Values for Message.what; each one selects a branch in mHandler.handleMessage.
	 */
	public static final int MSG_GETPOSITION = 0;//获取视频播放的实时位置
	public static final int MSG_REFRESH_DEVICE = 1;//刷新连接设备的列表
	public static final int MSG_PLAY_MEDIA = 2;
	public static final int MSG_SWITCH_DEVICE = 3;
	public static final int MSG_SEEK = 4;
	public static final int RE_INITUPNP = 5;
	
	public static final int GET_FILE_REQUEST_CODE = 1;
	
	/**
	 * Delays in milliseconds, passed to sendMessageDelayed through sendMyMessage.
	 */
	public static final int REFRESHDEVICE_DELAY_TIME = 20;//刷新可用设备的时间
	public static final int PLAYMEDIA_DELAY_TIME = 10;//在选择设备后切换播放的延时
	/**
	 * Interval at which a pending seek is checked again while playing.
	 */
	public static final int GETPOSITION_DELAY = 2000;
	/**
	 * Position polling interval while a seek is pending; MSG_SEEK also uses it as the tolerance
	 * between target and current position.
	 */
	public static final int GETPOSITION_DELAY_TIME_LONG = 3000;
	public static final int GETPOSITION_DELAY_TIME_SHORT = 1000;
	/**
	 * After a device switch, the seek is sent 2000 ms later, behind the Stop and SetAVTransportURI
	 * sent to the new renderer.
	 */
	public static final int SEEK_DELAY_TIME = 2000;
	
	public ControlPoint mControlPoint = null;//连接点，连接点的创建在CP的第一次实例化，在Register注册的时候真正生效
	public String mCurrentUDN = null;//当前的设备的UDN
	public boolean isInitUpnp = false;
	public boolean isConnectWifi = false;
	public String mCurrentURL = null;//当前的连接，在checkURL的时候创建
	public List<UpnpDevice> mDeviceList = null;//设备列表
	public int mVolumeValue = 0;//音量的大小
	/**
	 * Index into mDeviceList chosen in the dialog; -1 means no selection.
	 */
	private int mSelectDeviceId = -1;//选择的FriendlyName的ID
	private String mCurrentFriendName = null;//当前播放的设备的名字
	/**
	 * Time strings in this form are parsed with SVideoLayout.string2Time when a seek is checked.
	 */
	public String mCurrentPosition = "00:00:00";//当前播放的时间
	public String mDurationPosition = "00:00:00";//当前文件播放的总长
	public EPlayingState mPlayingState = EPlayingState.eStateIdle;//播放器的状态
	public String mSeekTarget = null;//拖动播放点的目标位置
	/**
	 * Position polling messages carry mCurrentUDN + mPlayTime as their token; changing either
	 * value makes an older chain fail its equals check and stop posting itself.
	 */
	public String mPlayTime = null;//播放的时间点，保证每一次线程的数据都只在判断当前时间是否与之相匹配的情况下才会发送
	public VideoBean msi = null;
	public String mFilePath = null;
	public int mFileType = FILE_VIDEO;
	
	private BaseLoadingAty activity;
	/**
	 * Delay before a failed registration is retried.
	 */
	private static final int RE_INITUPNP_DELAYTIME = 3000;
	
	/**
	 * Service types sent with every request: AVTransport for transport control, RenderingControl
	 * for volume.
	 */
	private static final String AVTransportServiceType = "urn:schemas-upnp-org:service:AVTransport:1";
	private static final String RenderingControlServiceType = "urn:schemas-upnp-org:service:RenderingControl:1";
	
	public enum EPlayingState{//定义播放器的状态
		eStateIdle,//空闲状态
		eStateInitialized,//初始化连接点
		eStatePlaying,//正在播放状态
		eStatePaused,//暂停状态
		eStateStoped;//停止状态
	};
	
	/**
	 * Registration happens only if Wi-Fi is up now; otherwise isInitUpnp stays false and no retry
	 * is scheduled from here.
	 */
	public WiMo(BaseLoadingAty activity){//基本构造方法
		this.activity = activity;
		mControlPoint = new ControlPoint(activity);
		mPlayingState = EPlayingState.eStateIdle;
		mDeviceList = new ArrayList<UpnpDevice>();
		mControlPoint = new ControlPoint(activity);
		if (AndroidUtils.isWifiNetwork(activity)) {//如果wifi连接已经连接
			initUpnpServer(activity);//则初始化ControlPoint的注册
		} else {
			isInitUpnp = false;//否则标记为ControlPoint没有初始化
		}
	}
	
	/**
	 * 每次返回一个新的实例
	 */
	public synchronized static WiMo getInstance(BaseLoadingAty activity) {
		// Each call builds and, on Wi-Fi, registers a separate control point, so callers must keep
		// the returned object rather than calling this again.
		return new WiMo(activity);
	}
	
	/**
	 * 注册ControlPoint
	 * 初始化ControlPoint连接点等
	 */
	public void initUpnpServer(BaseLoadingAty activity) {
		// The result of register() decides between a delayed retry and wiring up the listeners.
		boolean isRegister = mControlPoint.register();//连接点的注册，生效
		if (isRegister == false) {//注册失败的情况，就检查WiFi的连接状况，并设置信息
			if (AndroidUtils.isWifiNetwork(activity)) {
				// While Wi-Fi is reported, the handler calls this method again after 3000 ms, so
				// repeated failures retry every 3 s.
				sendMyMessage(RE_INITUPNP, null, RE_INITUPNP_DELAYTIME);
			}
			isInitUpnp = false;
		} else {
			LogTools.i(TAG, "init upnp controlPoint ok!");
			isInitUpnp = true;//upnp连接点初始化完成
			// The listeners are attached only after registration succeeds; device add/remove
			// events, action responses and UPnP events go to the activity.
			mControlPoint.setNewDeviceListener(activity);//添加新设备的监听
			mControlPoint.setDelDeviceListener(activity);//添加删除设备的监听
			mControlPoint.setResponseActionListener(activity);//添加Action的监听
			mControlPoint.setUpnpEventExListener(activity);//添加Event事件的监听
			refreshDevice();//对设备进行刷新
		}
	}
	
	private void refreshDevice() {
		// The scan runs 20 ms later, on the handler's thread.
		sendMyMessage(MSG_REFRESH_DEVICE, null, REFRESHDEVICE_DELAY_TIME);//发起延时信息
	}
	
	//非暂停状态下先停止再重新设置播放地址，暂停状态下直接继续播放
	private void sendPlayAction() {
		// Does nothing without a selected device; a paused renderer is resumed with Play, any
		// other state gets Stop followed by a new URI.
		if (mCurrentUDN != null && !mCurrentUDN.isEmpty() && !mCurrentUDN.equals("")) {//如果mCurrentUDN已经有效
			if (mPlayingState != EPlayingState.eStatePaused) {//如果播放状态并非已暂停的情况下
				LogTools.d(TAG, "SetURL Play ");//直接刷新信息，使得MetaData生效
				List<UpnpActionRequest> requestList = new ArrayList<UpnpActionRequest>();//创建一个新的概括请求
				// This branch builds no Play request; it sends only Stop and SetAVTransportURI.
				UpnpActionRequest request = stopMedia(mCurrentUDN);
				requestList.add(request);
				request = setAVTransportURI(mCurrentURL, mCurrentUDN);
				requestList.add(request);
				// Both requests go as one list, in list order: Stop before SetAVTransportURI.
				mControlPoint.sendAction(requestList);//发送合并的请求信息
			} else {
				LogTools.d(TAG, "pause-> Play ");
				if (mCurrentUDN != null) {
					UpnpActionRequest request = playMedia(mCurrentUDN);
					mControlPoint.sendAction(request);
				} else {
					LogTools.e(TAG, "pause ->play mCurrentUDN is null ");
				}
			}
		}
	}
	
	private boolean checkURL() {
		// The file is shared again on each call, and mCurrentURL is overwritten even when the
		// result is null.
		mCurrentURL = mControlPoint.addShareFile(mFilePath);
		if (mCurrentURL != null && mCurrentUDN != null) {
			return true;
		}
		return false;
	}//当URL与UDN都有效时返回true
	
	public void sendMyMessage(int what, Object obj, int delayMillis) {
		// After myDestroy, mHandler is null, so messages are logged and dropped.
		if (mHandler == null) {
			LogTools.e(TAG,"sendMyMessage : null");
		} else {
			Message msg = mHandler.obtainMessage(what);
			msg.obj = obj;
			mHandler.sendMessageDelayed(msg, delayMillis);//延时时间的控制
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Messages still queued after myDestroy reach this check with a null control point and
			// are ignored.
			if (mControlPoint == null) {
				return;
			}
			// This is where isConnectWifi is refreshed; wimoPlay, wimoPause and wimoStop read the
			// value cached here.
			isConnectWifi = AndroidUtils.isWifiNetwork(activity);
			// A message goes through if either Wi-Fi is up or the control point is registered.
			if (isConnectWifi == false && isInitUpnp == false) {
				LogTools.e(TAG,"isconectWifi :" + isConnectWifi +" ; isInitUpnp : " + isInitUpnp);
				return;
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case RE_INITUPNP:
				if (mControlPoint != null) {
					initUpnpServer(activity);
				}
				break;
			case MSG_GETPOSITION:
				if (mPlayingState != EPlayingState.eStatePlaying) {
					LogTools.e(TAG, "is not playing ,don't getPosition!");
					break;
				}
				// The chain keeps polling only while its token matches; it posts itself again with
				// the same token, every 1000 ms normally and every 3000 ms while a seek is
				// pending.
				if (msg.obj.equals(mCurrentUDN + mPlayTime)) {
					UpnpActionRequest getPositionInfo = getPositionInfo(mCurrentUDN);
					mControlPoint.sendAction(getPositionInfo);
					if (mSeekTarget == null) {
						sendMyMessage(MSG_GETPOSITION, msg.obj,GETPOSITION_DELAY_TIME_SHORT);
					} else {
						sendMyMessage(MSG_GETPOSITION, msg.obj,	GETPOSITION_DELAY_TIME_LONG);
					}
				}
				break;
			case MSG_REFRESH_DEVICE:
				mControlPoint.scanDevice();//扫描设备
				break;
			case MSG_PLAY_MEDIA:
				// Clearing the target stops any pending MSG_SEEK chain, because its token no
				// longer matches.
				mSeekTarget = null;
				if (checkURL()) {
					sendPlayAction();//播放相关
					UpnpActionRequest reqGetVolume = getVolume(mCurrentUDN);
					mControlPoint.sendAction(reqGetVolume);//获取音量信息
				}
				break;
			case MSG_SWITCH_DEVICE:
				// A switch is ignored after wimoStop has marked playback stopped.
				if (mPlayingState == EPlayingState.eStateStoped) {
					break;
				}
				if (checkURL()) {
					sendPlayAction();
					// The current mSeekTarget is the token; MSG_SEEK acts only while mSeekTarget
					// still equals it.
					sendMyMessage(MSG_SEEK, mSeekTarget, SEEK_DELAY_TIME);
					UpnpActionRequest reqGetVolume = getVolume(mCurrentUDN);
					mControlPoint.sendAction(reqGetVolume);
				}
				break;
			case MSG_SEEK:
				if (mSeekTarget != null && mSeekTarget.equals(msg.obj)) {
					LogTools.i(TAG, "mHandler seek target : " + mSeekTarget);
					// Positions closer than 3000 in string2Time units count as reached. For
					// example, a difference of 2000 clears the target without sending a seek.
					if (Math.abs(SVideoLayout.string2Time(mSeekTarget) - SVideoLayout.string2Time(mCurrentPosition)) < GETPOSITION_DELAY_TIME_LONG) {
						mSeekTarget = null;
						break;
					}
					UpnpActionRequest reqSeek = seek(mSeekTarget, mCurrentUDN);
					mControlPoint.sendAction(reqSeek);
					// While playing, the check repeats every 2000 ms until the position is close
					// enough or the target changes; in any other state one seek is sent and the
					// target is cleared.
					if (mPlayingState == EPlayingState.eStatePlaying) {
						sendMyMessage(MSG_SEEK, msg.obj, GETPOSITION_DELAY);
					} else {
						mSeekTarget = null;
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 通过文件类型选择MetaData的模板
	 */
	private String getMetaData(int type, VideoBean msi, String url) {
		// Returns an empty string when the media info, URL or media path is missing; FILE_VIDEO
		// builds DIDL-Lite, and other types fall through to null.
		LogTools.d(TAG, "inside getMetaData msi: " +msi+"--url:"+url+" ; type :"+type);
		if (msi == null || "".equals(msi)) {
			LogTools.e(TAG, "the mediaStoreInfo is null !");
			return "";
		} 
		if (url == null) {
			return "";
		}
		String path = msi.url;
		if (path == null || path.isEmpty() || "".equals(path) || path.length() == 0) {
			return "";
		}
		switch (type) {
		case FILE_VIDEO:
			return videoMetaData(msi, url);
		case FILE_AUDIO:
		case FILE_IMAGE:
		default:
			break;
		}
		return null;
	}
	
	private String videoMetaData(VideoBean msi, String url) {
		// The %...% placeholders are replaced below to fill the CurrentURIMetaData argument.
		String videoMetaData = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"123\" parentID=\"-1\" restricted=\"1\"><upnp:storageMedium>UNKNOWN</upnp:storageMedium><upnp:writeStatus>UNKNOWN</upnp:writeStatus><dc:title>%title%</dc:title><dc:creator>CMCC</dc:creator><upnp:class>object.item.%videoItem.movie%</upnp:class><dc:date>%date%</dc:date><upnp:album>%album%</upnp:album><res protocolInfo=\"http-get:*:%type%:*\" duration=\"%duration%\">%res%</res></item></DIDL-Lite>";
		String type = "video/mp4";
		// Title and URL text is escaped because it is embedded in XML; the MIME type is fixed to
		// video/mp4, and the duration is formatted with time2String.
		videoMetaData = videoMetaData.replace("%title%", escapeXml(msi.title))
				.replace("%res%", escapeXml(url)).replace("%type%",type)
				.replace("%date%", escapeXml(msi.title))
				.replace("%album%", "Video")
				.replace("%duration%", SVideoLayout.time2String(msi.duration))
				.replace("%videoItem.movie%", "videoItem");
		LogTools.e(TAG, "Video------videoMetaDate name :" + msi.title + ";date :" + msi.title + " ; d:" + msi.title + " ; duration : " + SVideoLayout.time2String(msi.duration));
		return videoMetaData;
	}
	
	//对写入DIDL-Lite的文本做XML转义
	private static String escapeXml(String text) {
		// Null input returns null unchanged.
		if (text == null) {
			return null;
		}
		// & is replaced first so the entities added afterwards are not escaped again. For example,
		// "a<b&c" becomes "a&lt;b&amp;c".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	public UpnpActionRequest getMediaInfo(String udn){
		// InstanceID "0" is sent with every action in this class.
		UpnpActionRequest getMediaInfoRequest = new UpnpActionRequest("GetMediaInfo", AVTransportServiceType, udn);
		getMediaInfoRequest.addActionArgument("InstanceID", "0");
		return getMediaInfoRequest;
	}
	
	private UpnpActionRequest setAVTransportURI(String uri, String udn) {
		UpnpActionRequest setAVTransportURIRequest = new UpnpActionRequest(
				"SetAVTransportURI", AVTransportServiceType, udn);
		setAVTransportURIRequest.addActionArgument("InstanceID", "0");
		// The metadata is built from the current mFileType and msi, so both must be set before
		// playback starts.
		setAVTransportURIRequest.addActionArgument("CurrentURI", uri);
		setAVTransportURIRequest.addActionArgument("CurrentURIMetaData",
				getMetaData(mFileType, msi, uri));
		return setAVTransportURIRequest;
	}
	
	public UpnpActionRequest playMedia(String udn) {
		UpnpActionRequest playMediaRequest = new UpnpActionRequest("Play",
				AVTransportServiceType, udn);
		playMediaRequest.addActionArgument("InstanceID", "0");
		// Speed "1" requests normal playback rate.
		playMediaRequest.addActionArgument("Speed", "1");
		return playMediaRequest;
	}
	
	private UpnpActionRequest pauseMedia(String udn) {
		UpnpActionRequest pauseMediaRequest = new UpnpActionRequest("Pause",
				AVTransportServiceType, udn);
		pauseMediaRequest.addActionArgument("InstanceID", "0");
		return pauseMediaRequest;
	}
	
	private UpnpActionRequest stopMedia(String udn) {
		UpnpActionRequest stopMediaRequest = new UpnpActionRequest("Stop",
				AVTransportServiceType, udn);
		stopMediaRequest.addActionArgument("InstanceID", "0");
		return stopMediaRequest;
	}
	
	private UpnpActionRequest getPositionInfo(String udn) {
		UpnpActionRequest getPositionInfoRequest = new UpnpActionRequest(
				"GetPositionInfo", AVTransportServiceType, udn);
		getPositionInfoRequest.addActionArgument("InstanceID", "0");
		return getPositionInfoRequest;
	}
	
	private UpnpActionRequest seek(String seektime, String udn) {
		UpnpActionRequest seekRequest = new UpnpActionRequest("Seek",
				AVTransportServiceType, udn);
		seekRequest.addActionArgument("InstanceID", "0");
		// With REL_TIME, Target is a time string such as a saved mCurrentPosition.
		seekRequest.addActionArgument("Unit", "REL_TIME");
		seekRequest.addActionArgument("Target", seektime);
		return seekRequest;
	}
	
	private UpnpActionRequest setVolume(String volume, String udn) {
		UpnpActionRequest setVolumeRequest = new UpnpActionRequest(
				"SetVolume", RenderingControlServiceType, udn);
		setVolumeRequest.addActionArgument("InstanceID", "0");
		setVolumeRequest.addActionArgument("Channel", "Master");
		setVolumeRequest.addActionArgument("DesiredVolume", volume);
		return setVolumeRequest;
	}
	
	private UpnpActionRequest getVolume(String udn) {
		UpnpActionRequest setVolumeRequest = new UpnpActionRequest(
				"GetVolume", RenderingControlServiceType, udn);
		setVolumeRequest.addActionArgument("InstanceID", "0");
		// Only the request is built here; the reply arrives through the action listener set on the
		// activity.
		setVolumeRequest.addActionArgument("Channel", "Master");
		return setVolumeRequest;
	}
	
	public void volumeChange(int num) {
		// The change is relative and not clamped. For example, 10 plus -3 sends "7"; the local
		// value changes even when no device is selected.
		mVolumeValue = mVolumeValue + num;
		if (mCurrentUDN != null) {
			UpnpActionRequest reqSetVolume = setVolume(String.valueOf(mVolumeValue), mCurrentUDN);
			mControlPoint.sendAction(reqSetVolume);
		}
	}
	
	public void wimoPause() {
		// Works as a toggle: pause while playing, otherwise start playback through wimoPlay.
		if (mPlayingState == EPlayingState.eStatePlaying) {
			if (mCurrentUDN != null && !mCurrentUDN.isEmpty()) {
				if (isConnectWifi && isInitUpnp) {
					// Clearing the seek target stops a running seek chain before the pause.
					mSeekTarget = null;
					UpnpActionRequest pauseRequest = pauseMedia(mCurrentUDN);
					mControlPoint.sendAction(pauseRequest);
				} else {
					LogTools.e(TAG, "onClick pause button , pause faild ,wifiStatus : " + isConnectWifi + " ; isInitUpnp:" + isInitUpnp);
				}
			}
		} else {
			wimoPlay();
		}
	}
	
	public void wimoPlay() {
		mSeekTarget = null;
		if (mCurrentUDN != null) {
			if (isConnectWifi && isInitUpnp) {
				LogTools.d(TAG, "the media will play");
				// Playback itself runs 10 ms later in the MSG_PLAY_MEDIA branch.
				sendMyMessage(WiMo.MSG_PLAY_MEDIA, null, WiMo.PLAYMEDIA_DELAY_TIME);
			} else {
				LogTools.e(TAG,"onClick play button , play faild ,wifiStatus : "+ isConnectWifi + " ; isInitUpnp:" + isInitUpnp);
			}
		}
	}
	
	public void wimoStop() {
		if (mCurrentUDN != null && !mCurrentUDN.isEmpty()) {
			if (isConnectWifi && isInitUpnp) {
				mSeekTarget = null;
				stopAV(mCurrentUDN);
				// mCurrentUDN is cleared after Stop is sent, so the next play needs a device
				// chosen in the dialog again.
				mPlayingState = EPlayingState.eStateStoped;
				mCurrentUDN = null;
			} else {
				LogTools.e(TAG, "onClick stop button , stop faild ,wifiStatus : " + isConnectWifi + " ; isInitUpnp:" + isInitUpnp);
			}
		}
	}
	
	/**
	 * 设备服务列表展示
	 */
	public void showDialog() {
		// Entries stay null when reading friendlyName throws.
		String[] mFriendNames = new String[mDeviceList.size()];
		for (int i = 0; i < mDeviceList.size(); i++) {
			try {
				mFriendNames[i] = mDeviceList.get(i).getProperty("friendlyName");
			} catch (Exception e) {
			}
		}
		// An empty device list shows a placeholder entry; clicking it maps to -1 and does nothing.
		if (mFriendNames.length <= 0) {
			mFriendNames = new String[] { "No Machine" };
		}
		final String[] finalFriendNames = mFriendNames;
		if (mFriendNames.length > 0) {
			ListDialog alertDialog = new ListDialog.Builder(activity).setTitle("选择设备").setItems(
					mFriendNames, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the placeholder text maps to -1; any other position indexes
							// mDeviceList directly.
							int index = "No Machine".equals(finalFriendNames[which]) ? -1: which;
							mSelectDeviceId = index;
							if (mSelectDeviceId != -1) {
								UpnpDevice device = mDeviceList.get(mSelectDeviceId);
								String udn = device.getProperty("UDN");
								String name = device.getProperty("friendlyName");
								// Choosing the device already in use returns without sending
								// anything.
								if (udn.equals(mCurrentUDN) == false) {
									// The old UDN is kept so Stop reaches the previous renderer
									// after getDeviceInfo overwrites mCurrentUDN.
									String udnTemp = mCurrentUDN;
									getDeviceInfo(name, udn);
									if (mPlayingState == EPlayingState.eStatePlaying) {
										// The playing position becomes the seek target and the
										// position is reset; MSG_SWITCH_DEVICE then starts the
										// file on the new renderer and seeks there.
										mSeekTarget = mCurrentPosition;
										stopAV(udnTemp);
										mCurrentPosition = "00:00:00";
										sendMyMessage(MSG_SWITCH_DEVICE, null, 0);
									}
									mSelectDeviceId = -1;
								}else {
									return;
								}
								if (mCurrentUDN != null) {
									if (isConnectWifi && isInitUpnp) {
										LogTools.d(TAG, "the media will play");
										// When nothing is playing, selecting a device starts
										// playback from the beginning after 10 ms.
										if (mPlayingState != EPlayingState.eStatePlaying) {
											sendMyMessage(MSG_PLAY_MEDIA, null,PLAYMEDIA_DELAY_TIME);
										}
										// Subscribers are notified only when a device was selected
										// and the cached Wi-Fi and registration flags hold.
										EventBus.getDefault().post(new WimoEvent());
									} else {
										LogTools.e(TAG, "onClick play button , play faild ,wifiStatus : " + isConnectWifi + " ; isInitUpnp:" + isInitUpnp);
									}
								}
							}
						}
					}).create(true);
			alertDialog.show();
		}
	}

	private void getDeviceInfo(String friendName, String UDN) {
		mCurrentFriendName = friendName;
		mCurrentUDN = UDN;
	}
	
	public void stopAV(String udn) {
		UpnpActionRequest stopRequest = stopMedia(udn);
		mControlPoint.sendAction(stopRequest);
	}
	
	/**
	 * Clears the file, device and positions; mPlayingState and mSeekTarget are left as they are.
	 */
	public void clearDeviceStatus() {
		mFilePath = null;//使得mFilePath清空，也就是不在传递需要传递的内容
		mCurrentFriendName = null;
		mCurrentPosition = "0:00:00";
		mDurationPosition = "0:00:00";
		mCurrentUDN = null;
	}
	
	/**
	 * Teardown order: stop the renderer while the control point still exists, unregister it, then
	 * drop the references so later messages are ignored.
	 */
	public void myDestroy() {
		LogTools.e(TAG, "myDestroy start");
		mDeviceList.clear();
		if (mPlayingState == EPlayingState.eStatePlaying
				|| mPlayingState == EPlayingState.eStatePaused
				|| mPlayingState == EPlayingState.eStateInitialized) {
			mPlayingState = EPlayingState.eStateStoped;
			stopAV(mCurrentUDN);
		}
		if (isInitUpnp && mControlPoint != null) {
			isInitUpnp = false;
			// Unregistering happens only if registration had succeeded.
			mControlPoint.unRegedit();
		}
		mControlPoint = null;
		mCurrentURL = null;
		mCurrentPosition = null;
		mCurrentUDN = null;
		// From here on, sendMyMessage only logs.
		mHandler = null;
		LogTools.e(TAG,"myDestroy exit");
	}

}
