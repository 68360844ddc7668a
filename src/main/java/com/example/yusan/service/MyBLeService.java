/*
 * A bound service that owns one GATT connection and turns its events into broadcasts and local
 * alarms. A client binds, which creates the MediaPlayer, gets the instance through LocalBinder,
 * then calls initialize and after that connect. On connection the callback broadcasts, starts
 * polling RSSI every 1500 ms and discovers services. Notifications are dispatched on their second
 * byte into find-phone alarm, connection and battery broadcasts. A weak signal while gallery is
 * true also starts a looping alarm. onUnbind closes the GATT and releases the player.
 */
package com.example.yusan.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.example.yusan.dao.BLEDao;
import com.example.yusan.myUtils.BleUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * 管理蓝牙连接等操作
 */
public class MyBLeService extends Service{
	private BLEDao bleDao = new BLEDao(this);
	/**
	 * 已连接
	 */
	public final static String ACTION_GATT_CONNECTED = "ACTION_GATT_CONNECTED";
	
	/**
	 * 未连接
	 */
	public final static String ACTION_GATT_DISCONNECTED = "ACTION_GATT_DISCONNECTED";
	
	/**
	 * 发现服务
	 */
	public final static String ACTION_GATT_DISCOVERY = "ACTION_GATT_DISCOVERY";
	
	/**
	 * 设备查找手机
	 */
	public final static String ACTION_FIND_PHONE = "ACTION_FIND_PHONE";
	//手机查找设备
	public final static String ACTION_FIND_BLE = "ACTION_FIND_BLE";
	
	//设备电量不高于10
	public final static String ACTION_BLE_ELECTRIC = "ACTION_BLE_ELECTRIC";
	
	//连接/配对成功
	public final static String ACTION_CONNECTION_CODE = "ACTION_CONNECTION_CODE";
	
	//正在连接
	public final static String ACTION_GATT_CONNECTING = "ACTION_GATT_CONNECTING";
	
	private BluetoothDevice mBluetoothDevice;//通过地址,手机蓝牙就能找到待连接的蓝牙设备
	
	public String mBluetoothDeviceAddress;//通过地址,手机蓝牙就能找到待连接的蓝牙设备
	
	private BluetoothManager mBluetoothManager;
	
	private BluetoothGatt mBluetoothGatt;
	
	/**
	 * Set true by notification types 0x02 and 0x03; the RSSI alarm only fires while it is true.
	 */
	public boolean gallery = false; //是否已经进入画廊并连接上了
	
	private BluetoothAdapter mBluetoothAdapter;
	
	private int myRssi; //当前信号强度
	
	private Handler mHandler = new Handler();
	
	private static final int RSSI_UPDATE_TIME_INTERVAL = 1500;
	
	/**
	 * 关于播放音乐
	 */
	private MediaPlayer mp; //播放音乐
	
	/**
	 * Static, so shared across instances; this class only ever sets it to true, just before the
	 * loss alarm loops.
	 */
	public static boolean phoneClose = false; //设备丢失不断报警
	
	/**
	 * Static; set true when the device's find-phone notification starts the looping alarm.
	 */
	public static boolean BLEClose = false; //设备查找手机时不断报警
	
	public MediaPlayer getMediaPlayer(){
		return mp;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The player exists only while bound, so the callbacks that play audio depend on the
		// service being bound first.
		mp =new MediaPlayer();
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// The GATT is closed before the player is released.
		close();
		mp.release();
		
		return super.onUnbind(intent);
	}

	
	/**
	 * 蓝牙GATT回调
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		
		/**
		 * 连接状态变化：连上后开始定时读取信号强度并发现服务
		 */
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				System.out.println("已连接1==========");
				broadcastUpdate(ACTION_GATT_CONNECTED);
				// Starts the self-rescheduling RSSI poll. ACTION_GATT_DISCOVERY follows later from
				// onServicesDiscovered.
				Rssichange(true);
				mBluetoothGatt.discoverServices(); // 发现服务
				
			}else if(newState == BluetoothProfile.STATE_DISCONNECTED){
				System.out.println("断开1==========");
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				System.out.println("rssi=============="+rssi);
				// The threshold is -80: a reading of -85 with gallery set raises the alarm, while
				// -70 does not.
				if(gallery&&rssi<=-80){
					phoneClose = true;
					System.out.println("============手机报警1");
					// Readings arrive every 1.5 s, so an alarm already playing is left alone
					// rather than restarted.
					if(mp.isPlaying())return;
					System.out.println("============手机报警2");
					// reset returns the player to idle, which setDataSource requires on reuse.
					mp.reset();
					try {
						// openFd gives an offset and length into the packaged asset. The
						// descriptor can be closed once the data source holds it.
						AssetFileDescriptor fd = getAssets().openFd("my.mp3");
						mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
						fd.close();
						mp.prepare();
						mp.setLooping(phoneClose);
						mp.start();
						broadcastUpdate(ACTION_FIND_BLE);
						System.out.println("============手机报警3");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				System.out.println("=============发现蓝牙服务");
				broadcastUpdate(ACTION_GATT_DISCOVERY);
			}
		}

		/**
		 * 接收notification返回的数据
		 */
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			System.out.println("==========notification调用成功！！！");
			byte[] value = characteristic.getValue();
			//06 01 ff ff valueHex[1]判断是哪一类型的
			byte valueHex[] = value;
			//字节数组:06 01 64, valueHex[1]为01,则为0x01
			byte byt = valueHex[1];
			String bytesToHexString = BleUtils.bytesToHexString(value);
			System.out.println("bytesToHexString============"+bytesToHexString);
			if(byt==0x01){
				BLEClose = true;
				if(mp.isPlaying())return;
				mp.reset();
				System.out.println("设备查找手机2=============");
				try {
					System.out.println("找到手机1=============");
					AssetFileDescriptor fd = getAssets().openFd("my.mp3");
					mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
					fd.close();
					mp.prepare();
					mp.setLooping(BLEClose);
					mp.start();
					broadcastUpdate(MyBLeService.ACTION_FIND_PHONE);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else if(byt ==0x02){
				System.out.println("连接成功=============");
				gallery = true;
				broadcastUpdate(MyBLeService.ACTION_CONNECTION_CODE);
			}else if(byt ==0x03){
				System.out.println("配对成功=============");
				gallery = true;
				broadcastUpdate(MyBLeService.ACTION_CONNECTION_CODE);
			}else if(byt == 0x04){
				System.out.println("电量================");
				//第4个字节为电量
				byte byteElec = valueHex[3];
				System.out.println("electric=============="+byteElec);
				// For example, a fourth byte of 0x0A broadcasts low battery, while 0x0B does not.
				if(byteElec<=10){
					System.out.println("electric来了1==============");
					broadcastUpdate(ACTION_BLE_ELECTRIC);
				}
			}
			
		}
		/**
		 * 写数据结果回调
		 */
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				System.out.println("写数据来了没========");
			}
		}
		
	};
	
	private final IBinder mBinder = new LocalBinder();

	/**
	 * Returns the outer instance so same-process clients call its methods directly.
	 */
	public class LocalBinder extends Binder
	{
		public MyBLeService getService()
		{
			return MyBLeService.this;
		}
	}
	/**
	 * Nulling the field makes the next connect build a new GATT and lets the pending RSSI runnable
	 * stop.
	 */
	public void close(){
		if(mBluetoothGatt!=null){
			mBluetoothGatt.close(); //调用此法前，请先调用disconnect。从安卓接口解析：关闭client客户端的连接。
			mBluetoothGatt=null;
		}
	}
	
	/**
	 * The manager is cached. The adapter must be non-null here, or connect refuses to run.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null){
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
                return false;
            }
		}
		
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			return false;
		}
		return true;
	}
	public boolean connect(final String address) {
		if(mBluetoothAdapter==null||address==null){
			return false;
		}
		System.out.println("连接蓝牙1===========");
		// With the same address and a live GATT object, it reconnects that object. Otherwise it
		// opens a new one with autoConnect false, meaning a direct connection.
		if (mBluetoothDeviceAddress != null
				&& address.equals(mBluetoothDeviceAddress)
				&& mBluetoothGatt != null) {
			//根据历史连接，进行连接
			if (mBluetoothGatt.connect()) { //Connects to the GATT
				return true;
			} else {
				return false;
			}
		}
		mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
		if (mBluetoothDevice == null) {
			return false;
		}
		System.out.println("连接蓝牙2===========");
		mBluetoothGatt = mBluetoothDevice.connectGatt(this, false, mGattCallback);
		
		System.out.println("连接蓝牙3===========");
		
		// The address is recorded only after connectGatt, so the reuse check above matches it next
		// time.
		mBluetoothDeviceAddress = address;
		System.out.println("device.getBondState==========="+mBluetoothDevice.getBondState());
		
		return true;
	}
	public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        // Only drops the link; the GATT object stays until close. The callback then broadcasts the
        // disconnect.
        mBluetoothGatt.disconnect();
 
    }
	
	/**
	 * 根据连接上的蓝牙设备(gatt)重新读取信号强度,动态获取信号强度
	 * 
	 * @param ConnectionState
	 */
	public void Rssichange(boolean ConnectionState) {
		// 每隔一段时间读取一次信号强度, 然后再次调用Rssichange方法
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mBluetoothGatt == null || mBluetoothAdapter == null) {
					return;
				}
				mBluetoothGatt.readRemoteRssi();
				Rssichange(true);
			}
		}, RSSI_UPDATE_TIME_INTERVAL);

	}
	
	/**
	 * 广播值
	 * @param action
	 */
	private void broadcastUpdate(final String action){
		 // The intent carries only the action string, with no extras; receivers have to register
		 // for these constants.
		 final Intent intent = new Intent(action);
		 sendBroadcast(intent);
	}

	/**
	 * 返回蓝牙设备服务
	 * @param uuid
	 * @return
	 */
	public BluetoothGattService getServcie(UUID uuid) {
		if(mBluetoothGatt == null)
		    return null;
		// Returns null before connect or after close, and also when the device lacks that service.
		return  mBluetoothGatt.getService(uuid);
		
	}
	/**
	 * 对于主动通知character，必须调用该方法，并且
	 * 需要重写onCharacteristicChanged方法来监听notification返回的数据
	 * @param characteristic : 启用或者禁用notification 的BluetoothGattCharacteristic
     * @param enble : 启用通知还是禁用通知，true = enable notifications, false = disable
	 */
	 public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enble) {
		if (mBluetoothGatt != null) {
			// Both steps are needed: writing the client-config descriptor makes the device send,
			// and the local flag makes Android deliver to onCharacteristicChanged.
			if (enble) {
				System.out.println("========启用通知进来没！！！");
				System.out.println("characteristic=========="+characteristic);
				BluetoothGattDescriptor descriptor = characteristic
						.getDescriptor(UUID
								.fromString(BleUtils.BLE_CLIENT_CHARACTERISTIC_CONFIG));
				System.out.println("descriptor============"+descriptor);
				descriptor
						.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				mBluetoothGatt.writeDescriptor(descriptor);
				System.out.println("========设置Notification成功！");
				// 打开通知
				mBluetoothGatt.setCharacteristicNotification(characteristic, enble);
			} else {
				System.out.println("========禁用通知进来没！！！");
				BluetoothGattDescriptor descriptor = characteristic
						.getDescriptor(UUID
								.fromString(BleUtils.BLE_CLIENT_CHARACTERISTIC_CONFIG));
				descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				mBluetoothGatt.writeDescriptor(descriptor);
				mBluetoothGatt.setCharacteristicNotification(characteristic, enble);
			}
		}
	 }
	 
	 /**
	  * 发送数据到设备
	  * @param characteristic 可写的BluttoothGattCharacteristic
	  */
	 public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt != null) {
        	System.out.println("==========发送数据进来了");
        	// The caller must set the characteristic's value first; the outcome arrives in
        	// onCharacteristicWrite.
        	mBluetoothGatt.writeCharacteristic(characteristic);
        }
	 }
	 /**
	     * 返回本地蓝牙适配器的默认MAC地址
	     * @return
	     */
	    public byte[] getMacbyte() {
	        byte[] returnNull = null;
	        // Null when initialize has not succeeded. Otherwise the adapter's address string is
	        // converted to bytes by BleUtils.
	        if (mBluetoothAdapter == null)
	        /*--蓝牙设备接口初始化出错--*/
	            return returnNull;
	        else {
	            System.out.println("===========mBluetoothAdapter.getAddress() " + mBluetoothAdapter.getAddress() );
	            return BleUtils.macAddressToBytes(mBluetoothAdapter.getAddress());
	        }
	    }

}
