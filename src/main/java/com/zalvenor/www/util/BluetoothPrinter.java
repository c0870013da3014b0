/*
 * Talks to one Bluetooth device by address over RFCOMM and sends it a text string. The constructor
 * looks the device up and keeps the first service UUID it reports. connect() bonds the device if
 * needed, opens the socket and keeps the socket and output stream in static fields that every
 * instance shares. print() writes only after connect() has set that stream, and disconnect()
 * closes and clears both. The handler runs print() when it gets message 1000.
 */
package com.zalvenor.www.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * 蓝牙打印
 * 
 */
public class BluetoothPrinter {
	private Context context = null;
	private String address = null;
	private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();// 取得默认蓝牙适配器
	private BluetoothDevice device = null;// 蓝牙设备
	private static UUID uuid;
	private String content ="";// 需要打印的内容
	/**
	 * Static, so a live connection opened by any instance makes connect() return true for all of
	 * them.
	 */
	private static BluetoothSocket socket = null;// 蓝牙打印机连接
	private static OutputStream outputStream = null;// 输出流

	public BluetoothPrinter(Context context, String address,String content) {
		super();
		this.context = context;
		this.address = address;
		this.content = content;
		//初始化
		device = adapter.getRemoteDevice(address);
		// The UUID field is static, so the most recently built instance decides the UUID that
		// connect() uses.
		uuid = UUID.fromString(device.getUuids()[0].toString());
	}

	/**
	 * 获得蓝牙设备名称
	 * 
	 */
	public String getDeviceName(){
		String name = device.getName();
		return name;
	}
	
	/**
	 * 连接打印机
	 * @return 是否连接成功
	*/
	public boolean connect(){
		//已连接则直接返回
		if (socket != null) {
			if (socket.isConnected()) {
				return true;
			}
		}
		try {
			//判断蓝牙是否配对
			if(device.getBondState()== BluetoothDevice.BOND_NONE){
				// createBond is called through reflection and does not wait, so the socket is
				// opened straight after it.
				Method creMethod = BluetoothDevice.class.getMethod("createBond");
				Log.e("TAG", "开始配对");
				creMethod.invoke(device);
			}
			//判断创建socket版本
			if (Integer.parseInt(Build.VERSION.SDK) >= 10) {
				socket = device
						.createInsecureRfcommSocketToServiceRecord(uuid);
			} else {
				socket = device.createRfcommSocketToServiceRecord(uuid);
			}
			//蓝牙连接
			if (!socket.isConnected()) {
				socket.connect();
			}
			
			outputStream = socket.getOutputStream();
			if (adapter.isDiscovering()) {
				System.out.println("关闭适配器！");
				adapter.cancelDiscovery();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 关闭连接
	*/
	public static void disconnect(){
		System.out.println("断开蓝牙设备连接");
		try {
			socket.close();
			if (outputStream != null) {
				outputStream.close();
			}
			socket = null;
			outputStream = null;
		} catch (IOException e) {

			e.printStackTrace();
		}
		
	}
	/**
	 * 打印内容
	*/
	public void print(){
		if(outputStream != null){
			System.out.println("开始打印！！");
			try {  
				byte[] cc = content.getBytes();
				outputStream.write(cc, 0,cc.length);
				outputStream.flush();  
			} catch (IOException exception) {  
			}  
		}
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				print();
				break;
			}
		}
	};
}
