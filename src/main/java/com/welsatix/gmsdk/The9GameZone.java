/*
 * Connects a game to a separately installed game-center app over Android binder. A singleton is
 * created on the main thread; it checks its own manifest and the center's installed version, then
 * starts and binds the center's remote service. Once bound, a connection object that doubles as a
 * binder callback registers with the remote and receives login, logout, prop and init-failure
 * events, which it forwards to the game's listener on the main thread. Page, friend-list and prop
 * requests go through the same remote and rebind first if the connection was cleared. The
 * connection, remote proxy and floating-window binding are shared state that release() clears, and
 * onDestroy() unbinds and drops the singleton.
 */
package com.welsatix.gmsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.welsatix.gmsdk.entity.Prop;
import com.welsatix.gmsdk.entity.UserInfo;
import com.welsatix.gmsdk.remoteinterface.FriendListCallback;
import com.welsatix.gmsdk.remoteinterface.GMUserListener;
import com.welsatix.gmsdk.remoteinterface.GameMasterRemote;

import java.util.List;

public class The9GameZone {

	/**
	 * Set only by initialize() and cleared by onDestroy().
	 */
	private static The9GameZone instance;
	/**
	 * Written on the main thread by the login and logout events; null before any login.
	 */
	private UserInfo currentUser;
	/**
	 * Non-null from the moment bindService creates it until release(); boundService treats a
	 * non-null value as bound.
	 */
	private GMServiceConnection connection;
	private ServiceConnection floatingServiceConnection;
	private Context context;
	/**
	 * Remote proxy, null until onServiceConnected runs and again after release().
	 */
	private GameMasterRemote service;
	private Handler handler;
	private final String id;
	private final String key;
	private final String secret;
	/**
	 * Set once startService gets a component name back and never reset, so binds after release()
	 * skip starting the service.
	 */
	private boolean serviceStarted;
	private The9GameZoneListener listener;
	/**
	 * Set by checkYXDRVersion; stays null when the center is installed at a new enough version.
	 */
	private InitState initState;
	/**
	 * Compared with the center's versionCode and sent as "sdkversion" in both the start and the
	 * bind intents.
	 */
	private final static long SDK_VERSION = 2004000L;
	
	/**
	 * A second call while an instance exists does nothing, even with different credentials or a
	 * different listener.
	 */
	public static void initialize(Context context,String id, String key,String secret, The9GameZoneListener listener) {
		if (instance == null) {
			// If the constructor throws, instance stays null and a later call can retry; if it
			// returns early after reporting onInitFailed, that object is kept and further
			// initialize calls are ignored until onDestroy().
			instance = new The9GameZone(context,id, key, secret, listener);

		}
	}
	
	public static The9GameZone getInstance() {
		if(instance != null){
			return instance;
		}else{
			// Thrown when initialize() was never called or onDestroy() has dropped the instance.
			throw new NullPointerException("请先调用初始化方法！");
		}
		
	}

	private The9GameZone(Context context, String id, String key, String secret, The9GameZoneListener listener) throws IllegalThreadStateException,ServiceBindFailedException {
		super();
		this.context = context;
		this.id = id;
		this.key = key;
		this.secret = secret;
		this.listener = listener;
		this.handler = new Handler();
		// Only the main thread's Looper is accepted; the Handler created just above binds to the
		// calling thread's Looper, so a worker-thread call fails here before any service is
		// started or bound.
		if(Looper.myLooper()!=Looper.getMainLooper()){
			throw new IllegalThreadStateException("请勿在非UI线程初始化");
		}
		// A manifest problem throws, an absent center returns before any binding, and only after a
		// successful bind is VersionTooLow reported.
		String verifyManifest = verifyManifest();
		if(verifyManifest!=null){
			throw new InitFailedException(verifyManifest);
		}
		String msg = checkYXDRVersion();
		if(initState==InitState.NotInstall){
			listener.onInitFailed(msg,initState);
			return;
		}
		// On failure bindService calls release(), leaving connection null.
		bindService();
		
		// boundService retries bindService once when the first attempt left connection null.
		boolean isBinded = boundService();
		if(!isBinded){
			msg = "服务无法绑定，您可以尝试安装最新版的九城游戏中心来解决该问题";
			listener.onInitFailed(msg,InitState.ServiceBindFailed);
			return;
		}
		// With the center installed below SDK_VERSION, initState is VersionTooLow, binding still
		// goes ahead, and onInitFailed gets the low-version message here at the end.
		if(initState!=null&&initState!=InitState.NotInstall){
			listener.onInitFailed(msg,initState);
		}
	}

	private String checkYXDRVersion() {
		String msg = null;
		try {
			// A missing package throws NameNotFoundException; the else branch covers a null
			// return.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.welsatix.yxdr", 0);
			if(packageInfo!=null){
				long version = packageInfo.versionCode;
				if(version<SDK_VERSION){
					msg = "九城游戏中心客户端版本过低。";
					initState = InitState.VersionTooLow;
				}
			}else{
				msg = "尚未安装九城游戏中心。";
				initState = InitState.NotInstall;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			initState = InitState.NotInstall;
			msg = "尚未安装九城游戏中心。";
		}
		return msg;
	}

	/**
	 * The explicit class name targets the center's service directly, and the extras carry the
	 * game's credentials and SDK version.
	 */
	private void startService() {
		Intent intent = new Intent();
		intent.putExtra("id", id);
		intent.putExtra("key", key);
		intent.putExtra("secret", secret);
		intent.putExtra("sdkversion", SDK_VERSION);
		intent.setAction("com.welsatix.gmsdk");
		intent.setClassName("com.welsatix.yxdr",
				"com.welsatix.gmsdk.service.GameMasterRemoteService");
		try {
			// A null result means no matching service was found; serviceStarted stays false, so
			// the next bindService tries to start it again.
			ComponentName componentName = context.startService(intent);
			if(componentName!=null){
				serviceStarted = true;
			}
		} catch (Exception e) {
			Log.i("服务启动失败！");
			e.printStackTrace();
		}
	}

	/**
	 * Called on login; BIND_AUTO_CREATE creates FloatingWindowService, and the empty callbacks
	 * mean the binding exists only to keep that service running.
	 */
	public void showFloatingWindow() {
		// Binding happens at most once until hideFloatingWindow() or release() clears the connection.
		if (floatingServiceConnection == null) {
			Intent serviceIntent = new Intent(context,
					FloatingWindowService.class);
			serviceIntent.putExtra("moveable", false);
			floatingServiceConnection = new ServiceConnection() {

				@Override
				public void onServiceDisconnected(ComponentName name) {

				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {

				}
			};
			context.bindService(serviceIntent, floatingServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Any exception from unbinding, such as when nothing is bound, is swallowed, so calls after
	 * release() or a second hide just clear the field.
	 */
	public void hideFloatingWindow() {
		try {
			context.unbindService(floatingServiceConnection);
		} catch (Exception e) {
		}
		floatingServiceConnection = null;

	}

	/**
	 * Does nothing when the remote has not connected yet or the remote call fails; every public
	 * caller passes -1 as tabIndex.
	 */
	private void openPage(String pageUri, int tabIndex) {
		if (boundService()) {
			if (service != null) {
				try {
					service.openPage(pageUri, tabIndex);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 打开中心首页
	 */
	public void openHomePage() {
		openPage("com.welsatix.yxdr.YXDRActivity", -1);
	}

	/**
	 * 打开中心商城
	 */
	public void openShop() {
		openPage("com.welsatix.yxdr.activity.MallActivity", -1);
	}

	/**
	 * 打开游戏简介页面
	 */
	public void openGamePage() {
		openPage("com.welsatix.yxdr.activity.OriginalGameActivity", -1);
	}

	/**
	 * 打开游戏列表页面
	 */
	public void openGameList() {
		openPage("com.welsatix.yxdr.activity.GameExclusiveActivity", -1);
	}

	/**
	 * 打开信箱
	 */
	public void openMailBox() {
		openPage("com.welsatix.yxdr.activity.MessageListActivity", -1);
	}

	/**
	 * 打开个人空间
	 */
	public void openZone() {
		openPage("com.welsatix.yxdr.activity.TaSpaceActivity", -1);
	}

	/**
	 * 返回当前登录的用户信息，如果未登录则返回null
	 * 
	 * @return 当前登录的用户
	 */
	public UserInfo getCurrentUser() {
		return currentUser;
	}

	/**
	 * 获取用户好友列表数据。
	 */
	public void getFriendsList(final FriendsListCallback callback) {
		// A bound connection whose service object hasn't connected yet fails the same way.
		if(!boundService() || service == null){
			callback.onFailed("九城游戏中心服务绑定失败！");
		}else{
			try {
				// These stub methods are not posted through handler, so the caller's callback runs
				// on whatever thread delivers the binder call.
				service.getFriends(new FriendListCallback.Stub() {
					
					@Override
					public void onSuccess(List<UserInfo> userList) throws RemoteException {
						callback.onSuccess(userList);
					}
					
					@Override
					public void onFail(String errorInfo) throws RemoteException {
						callback.onFailed(errorInfo);
					}
				});
			} catch (RemoteException e) {
				callback.onFailed("通信错误。");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取用户在当前游戏下的好友列表数据
	 */
	public void getSameGameFriends(final FriendsListCallback callback){
		if(!boundService() || service == null){
			callback.onFailed("九城游戏中心服务绑定失败！");
		}else{
			try {
				// Works like getFriendsList, but asks the remote for friends who play this game.
				service.getSameGameFriends(new FriendListCallback.Stub() {
					
					@Override
					public void onSuccess(List<UserInfo> userList) throws RemoteException {
						callback.onSuccess(userList);
					}
					
					@Override
					public void onFail(String errorInfo) throws RemoteException {
						callback.onFailed(errorInfo);
					}
				});
			} catch (RemoteException e) {
				callback.onFailed("通信错误。");
				e.printStackTrace();
			}
		}
	}
	/**
	 * 发起获取道具请求
	 */
	public void drawProps(final DrawPropsCallback callback) {
		if (!boundService() || service == null) {
			callback.onFailed("九城游戏中心服务绑定失败");
		} else {
			try {
				// The outcome arrives through this stub and goes straight to the caller's
				// callback, not to the listener's onReceiveProps.
				service.drawProps(null,new com.welsatix.gmsdk.remoteinterface.DrawPropsCallback.Stub() {

							@Override
							public void onSuccess(List<Prop> props) throws RemoteException {
								callback.onSuccess(props);
							}

							@Override
							public void onFailed(String errMsg) throws RemoteException {
								callback.onFailed(errMsg);
							}
						});
			} catch (RemoteException e) {
				callback.onFailed("通信错误。");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 释放资源，必须在onDestroy调用该方法。
	 */
	public static void onDestroy() {
		// release() runs only when a connection exists, but instance is dropped either way, so the
		// next initialize() builds a new object.
		if (instance != null && instance.connection != null) {
			instance.release();
		}
		instance = null;
	}

	/**
	 * Returns true as soon as the bind call is accepted; service stays null until
	 * onServiceConnected runs, which is why its callers also check service.
	 */
	private boolean boundService() {
		if (connection == null) {
			Log.i("重新绑定Service。");
			bindService();
		}
		return connection!=null;
	}

	/**
	 * A reused connection counts as success; a rejected or failed bind calls release() so
	 * boundService reports false.
	 */
	private void bindService() {
		if(!serviceStarted){
			startService();
		}
		boolean bindResult = false;
		if ( connection==null) {
			connection = new GMServiceConnection();
			Intent intent = new Intent();
			intent.putExtra("id", id);
			intent.putExtra("key", key);
			intent.putExtra("secret", secret);
			intent.putExtra("sdkversion", SDK_VERSION);
			// The action carries the game's package name, so a game packaged as com.example.game
			// binds with action com.welsatix.gmsdk._client_com.example.game.
			intent.setAction("com.welsatix.gmsdk._client_"+context.getPackageName());
			intent.setClassName("com.welsatix.yxdr",
					"com.welsatix.gmsdk.service.GameMasterRemoteService");
			try {
				bindResult = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
			} catch (SecurityException e) {
				Log.i("服务绑定失败，缺少权限申明。");
				e.printStackTrace();
				// Rethrown, so a missing permission declaration reaches the caller of initialize()
				// or of the request method.
				throw e;
			} catch (Exception e) {
				Log.i("服务绑定失败");
				e.printStackTrace();
			}
		}else{
			bindResult = true;
		}
		
		if (!bindResult) {
			release();
			Log.i("bind fail!");
		}
		
		
	}

	/**
	 * Acts both as the ServiceConnection and as the GMUserListener binder handed to the center
	 * through initialize, so the center calls back on this same object.
	 */
	class GMServiceConnection extends GMUserListener.Stub implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Log.i("=========binder连接成功");
			// An existing proxy is kept; otherwise the binder is wrapped.
			if (service == null) {
				service = GameMasterRemote.Stub.asInterface(binder);
			}
			try {
				// Registers this object as the remote's event listener; without this call no login
				// or prop events arrive.
				service.initialize(this, false);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i("=========binder断开连接！");
			// Clearing the connection makes the next request rebind through boundService.
			release();
		}

		// The center calls the methods below on a binder thread; each one's work is posted to the
		// main thread, where the game's listener and the floating window run.
		@Override
		public void onUserLogin(final UserInfo userInfo) throws RemoteException {
			handler.post(new Runnable() {
				public void run() {
					showFloatingWindow();
					Log.i("==========user login : "+userInfo.getUserName()+" . "+userInfo.getUserId()+" . "+userInfo.getPictureUrl());
					currentUser = userInfo;
					listener.onUserLogedIn(userInfo);
				}
			});
		}

		@Override
		public void onUserLogout(final UserInfo userInfo) throws RemoteException {
			handler.post(new Runnable() {
				public void run() {
					hideFloatingWindow();
					Log.i("==========user logout : "+userInfo.getUserName()+" . "+userInfo.getUserId()+" . "+userInfo.getPictureUrl());
					currentUser = null;
					listener.onUserLogedOut(userInfo);
				}
			});
		}

		@Override
		public void onReceiveProps(final List<Prop> props)
				throws RemoteException {
			handler.post(new Runnable() {
				public void run() {
					Log.i("o========recive prop count:"+props.size());
					listener.onReceiveProps(props);
				}
			});
		}

		@Override
		public void onInitFailed(final String errMsg) throws RemoteException {
			handler.post(new Runnable() {
				public void run() {
					Log.i(errMsg);
					// After reporting, release() unbinds; the instance remains, so later requests
					// try to rebind.
					listener.onInitFailed(errMsg, InitState.InitError);
					release();
				}
			});
		}
	}

	/**
	 * The center is told to release only while service is non-null; the connection is unbound
	 * even if the binder never connected.
	 */
	private void release() {
		if (service != null) {
			try {
				service.release();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		try {
			context.unbindService(connection);
			// floatingServiceConnection may be null here; any exception from either unbind is
			// caught. Once unbound it is cleared, so that the next login binds it again.
			context.unbindService(floatingServiceConnection);
			floatingServiceConnection = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With both cleared, request methods rebind and then fail until onServiceConnected sets
		// service again.
		service = null;
		connection = null;
	}
	
	
	/**
	 * Returns null when the floating-window service is declared and the app holds both
	 * permissions; otherwise returns the first problem, checking the service, then GET_TASKS, then
	 * SYSTEM_ALERT_WINDOW.
	 */
	private String verifyManifest(){
		ServiceInfo serviceInfo = null;
		try {
			// A missing declaration is caught and reported as a null serviceInfo.
			serviceInfo = context.getPackageManager().getServiceInfo(new ComponentName(context, FloatingWindowService.class), PackageManager.GET_SHARED_LIBRARY_FILES);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if(serviceInfo==null){
			return "未检测到服务："+FloatingWindowService.class.getSimpleName()+"\n请在Manifest中申明。";
		}else{
			String [] permissions = {"android.permission.GET_TASKS","android.permission.SYSTEM_ALERT_WINDOW"};
			for(int i=0;i<permissions.length;i++){
				String permissionStr = permissions[i];
				boolean noPermission = noPermission(permissionStr,context);
				if(noPermission){
					return "未检测到权限申明："+permissionStr+"\n请在Manifest中申明。";
				}
			}
		}
		return null;
	}

	private boolean noPermission(String permission,Context context) {
		int per = context.getPackageManager().checkPermission(permission, context.getPackageName());
		// Only an explicit PERMISSION_DENIED counts as missing.
		return PackageManager.PERMISSION_DENIED == per;
	}

	/**
	 * VersionTooLow and NotInstall come from checkYXDRVersion, ServiceBindFailed from the
	 * constructor's bind check, and InitError from the center's onInitFailed event.
	 */
	public enum InitState{
		VersionTooLow,NotInstall,ServiceBindFailed,InitError
	}
	
	/**
	 * 初始化九城分享监听器
	 */
	public interface The9GameZoneListener {

		/**
		 * 道具获取成功后的回调
		 * 
		 * @param propList
		 *            获取的道具列表
		 */
		public void onReceiveProps(List<Prop> propList);

		/**
		 * 用户已成功登录时的回调
		 * 
		 * @param userInfo
		 *            登录用户的数据
		 */
		public void onUserLogedIn(UserInfo userInfo);

		/**
		 * 用户注销成功时的回调
		 * 
		 * @param userInfo
		 *            被注销用户的数据
		 */
		public void onUserLogedOut(UserInfo userInfo);
		
		/**
		 * 初始化状态失败
		 * @param msg 错误信息
		 * @param state 失败状态值
		 */
		public void onInitFailed(String msg,InitState state);
	}
	
	/**
	 * 好友数据获取回调
	 */
	public interface FriendsListCallback {
		
		/**
		 * 成功获取好友列表时的回调，返回好友数据列表。
		 * 
		 * @param userList
		 */
		public void onSuccess(List<UserInfo> userList);

		/**
		 * 获取好友数据失败时的回调
		 * 
		 * @param errMsg
		 *            错误信息
		 */
		public void onFailed(String errMsg);
	}
	
	/**
	 * 道具请求回调
	 */
	public interface DrawPropsCallback {
		
		/**
		 * 成功获取道具时的回调，返回道具列表。
		 * 
		 * @param propList
		 */
		public void onSuccess(List<Prop> propList);

		/**
		 * 获取道具失败时的回调
		 * 
		 * @param errMsg
		 *            错误信息
		 */
		public void onFailed(String errMsg);
	}
}
