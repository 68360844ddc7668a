/*
 * Plays the umbrella's side of a BLE link inside Robolectric. The constructor takes a device from
 * the application's Bluetooth adapter, and advertise reports it to every scan callback held by
 * that adapter's shadow. acceptConnection takes the newest GATT the app opened to the device,
 * gives it the fff0 service and swaps in a callback that logs writes before passing them on.
 * acceptConnection must run before send or gatt, since it sets the gatt and app fields they use.
 */
package com.example.yusan;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.example.yusan.myUtils.BleUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A simulated umbrella on Robolectric's Bluetooth shadows: found by the app's scan, its GATT side
 * with service fff0 (fff1 notify with descriptor 2902, fff2 write), the frames the app writes to it
 * and the notifications it sends.
 */
public class Umbrella {

	public final BluetoothDevice device;
	/**
	 * Holds the hex of each descriptor and characteristic value the app wrote, in order of
	 * arrival. It is guarded by this object's lock through record and written.
	 */
	private final List<String> written = new ArrayList<String>();
	private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
			UUID.fromString(BleUtils.READ_Characteristic), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;

	private final BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

	public Umbrella(String address, String name) {
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
	}

	/** Answers the app's running scans. */
	public void advertise() {
		// Iterates over a copy, so a callback that starts or stops a scan cannot change the list
		// being walked. Each callback gets RSSI -50 and an empty scan record.
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(adapter).getLeScanCallbacks())) {
			callback.onLeScan(device, -50, new byte[0]);
		}
	}

	/** Takes the connection the app opened: services found, writes recorded as hex. */
	public void acceptConnection() {
		List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
		// The last entry is the most recently opened connection; with an empty list, get(-1)
		// throws.
		gatt = gatts.get(gatts.size() - 1);
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		app = shadow.getGattCallback();
		BluetoothGattService service = new BluetoothGattService(UUID.fromString(BleUtils.MAIN_SERVICE),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BleUtils.BLE_CLIENT_CHARACTERISTIC_CONFIG),
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BleUtils.WRITE_Characteristic),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		shadow.addDiscoverableService(service);
		// Through this wrapper only connection state, service discovery, RSSI and characteristic
		// writes reach the app. Descriptor writes are recorded but not passed on.
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
				app.onReadRemoteRssi(g, rssi, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
				record(descriptor.getValue());
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
				// Recording before forwarding puts the frame in written() before the app reacts to
				// the write.
				record(characteristic.getValue());
				app.onCharacteristicWrite(g, characteristic, status);
			}
		});
		// Reports the connection to the callback just installed, which hands it on to the app.
		shadow.notifyConnection(device.getAddress());
	}

	private synchronized void record(byte[] value) {
		written.add(BleUtils.bytesToHexString(value));
	}

	/**
	 * Returns a copy, so the caller's list does not change as later writes arrive.
	 */
	public synchronized List<String> written() {
		return new ArrayList<String>(written);
	}

	/** A notification from the umbrella on fff1. */
	public void send(int... bytes) {
		// Each int keeps only its low 8 bits, so 0xAA becomes the byte -86 and 0x1FF becomes 0xFF.
		byte[] value = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			value[i] = (byte) bytes[i];
		}
		notify.setValue(value);
		// Goes straight to the app's callback on the caller's thread, not through the wrapper.
		app.onCharacteristicChanged(gatt, notify);
	}

	public ShadowBluetoothGatt gatt() {
		return shadowOf(gatt);
	}
}
