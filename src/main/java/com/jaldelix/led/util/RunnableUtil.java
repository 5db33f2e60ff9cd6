/*
 * Builds byte frames for an LED controller and sends each over a new TCP socket on a background
 * thread, reporting results as Toasts through a Handler. The setting methods build short frames
 * and hand them to sendInfo, which writes the frame, waits for one 6-byte reply and posts the
 * caller's message code. sendData splits program data into numbered packets and sends whichever
 * one the controller requests, until it requests the index one past the last. The threads share
 * sendDataFlag and the static IP and port.
 */
package com.jaldelix.led.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The no-argument Handler binds to the Looper of the thread that builds the instance, so construct
 * it on a thread with one, usually the UI thread.
 */
@SuppressLint("HandlerLeak")
/**
 * 用于发送数据到Socket
 */
public class RunnableUtil {

	/**
	 * Static, so every instance connects to the same endpoint and any change applies to later
	 * sends.
	 */
	public static String IP = "192.168.4.1";
	public static int port = 6433;

	/**
	 * Packets built by sendData; a packet's list position is the sequence number the controller
	 * requests.
	 */
	public ArrayList<byte[]> dataList = new ArrayList<byte[]>();
	private ProgressDialog mProgressDialog;
	private Context mContext;
	/**
	 * Loop guard shared by the sending threads of sendData and sendInfo; each method sets it true
	 * before starting its thread.
	 */
	private boolean sendDataFlag = false;
	private boolean rtn = true;

	public RunnableUtil(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Codes 2 to 7 are the success codes the setting methods pass to sendInfo; 1 and 8 end a
	 * sendData transfer and dismiss its dialog; 9 reports any sendInfo failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mProgressDialog.dismiss();
				Toast.makeText(mContext, "发送节目成功", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(mContext, "校时成功", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(mContext, "定时成功", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(mContext, "设置边框成功", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(mContext, "设置WIFI成功", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(mContext, "加载屏参成功", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(mContext, "设置亮度成功", Toast.LENGTH_SHORT).show();
				break;
			case 8:
				mProgressDialog.dismiss();
				Toast.makeText(mContext, "请求超时", Toast.LENGTH_SHORT).show();
				break;
			case 9:
				Toast.makeText(mContext, "请求超时", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * //向控制器发送节目
	 */
	public boolean sendData(final byte[] data) {
		// Only handler codes 1 and 8 dismiss this non-cancelable dialog; the thread below posts 1
		// on completion and 8 on any exception.
		mProgressDialog = ProgressDialog.show(mContext, "提示", "发送数据中 ...", false);

		// 向控制器发送节目数据第一部分，发送11个bytes信息
		final byte requestByte[] = new byte[11];
		// Request layout: a 5-byte ASCII prefix, 4 bytes built from the hex text of data.length,
		// then the bytes 1 and 2.
		System.arraycopy("MTDZ7".getBytes(), 0, requestByte, 0, 5);
		String hexNumber = Integer.toHexString(data.length);
		System.arraycopy(FormatUtil.hexStringToByte(FormatUtil.faxu4(hexNumber)), 0, requestByte, 5, 4);
		byte request9_10[] = { 1, 2 };
		System.arraycopy(request9_10, 0, requestByte, 9, 2);

		// 处理要发送的节目信息，把他们转化为782个bytes放在列表里
		dataList.clear();
		// Integer division sets the packet count: 1536 bytes give two packets, packet 1 carrying
		// data bytes 768 to 1535 at offset 14.
		for (int i = 0; i < data.length / 768; i++) {
			byte dataItem[] = new byte[782];
			// 0-1-2-3
			System.arraycopy("MTDZ".getBytes(), 0, dataItem, 0, 4);
			// 4-5-6-7
			hexNumber = Long.toHexString(i);
			// Bytes 4 to 7 hold the sequence number i, the same number the controller sends back
			// to request this packet.
			System.arraycopy(FormatUtil.hexStringToByte(FormatUtil.faxu4(hexNumber)), 0, dataItem, 4, 4);
			// 8-9
			hexNumber = Long.toHexString(768);
			System.arraycopy(FormatUtil.hexStringToByte(FormatUtil.faxu2(hexNumber)), 0, dataItem, 8, 2);
			// 10-11-12-13
			byte reserve4[] = new byte[4];
			System.arraycopy(reserve4, 0, dataItem, 10, 4);
			// 14-781
			System.arraycopy(data, i * 768, dataItem, 14, 768);

			dataList.add(dataItem);
		}

		sendDataFlag = true;
		// 向控制器发送节目数据
		new Thread() {
			public void run() {
				Socket socket = new Socket();
				try {
					SocketAddress remoteAddr = new InetSocketAddress(IP, port);
					socket.connect(remoteAddr, 5000);
					socket.setSoTimeout(5000);
					DataInputStream in = new DataInputStream(socket.getInputStream());
					OutputStream out = socket.getOutputStream();

					out.write(requestByte, 0, 11);
					byte responByte[] = null;

					while (sendDataFlag) {

						responByte = new byte[9];
						// readFully waits for all 9 reply bytes or the 5000 ms read timeout; bytes
						// 4 and 5 hold the requested index.
						in.readFully(responByte);
						byte temp[] = new byte[2];
						System.arraycopy(responByte, 4, temp, 0, 2);

						// 根据控制器请求的包的序号逐个发送包
						int index = FormatUtil.byte2int(temp);
						System.out.println(index + "");
						// An index equal to the packet count, e.g. 2 after two packets, ends the
						// loop and posts code 1; a larger index makes dataList.get throw, which
						// posts code 8.
						if (index == dataList.size()) {
							sendDataFlag = false;
							handler.sendEmptyMessage(1);
						} else {
							out.write(dataList.get(index), 0, 782);
						}
					}
					in.close();
					out.close();
					socket.close();
				} catch (Exception e) {
					handler.sendEmptyMessage(8);
					e.printStackTrace();
					try {
						socket.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}.start();
		return true;
	}

	/**
	 * //校时
	 */
	public void timing() {
		// Calendar.MONTH is zero-based, hence the +1; DAY_OF_WEEK runs from 1 for Sunday to 7 for
		// Saturday.
		Calendar ca = Calendar.getInstance();// 得到一个Calendar的实例
		int year = ca.get(Calendar.YEAR); // 获取年份
		int month = ca.get(Calendar.MONTH) + 1; // 获取月份
		int day = ca.get(Calendar.DATE); // 获取日
		int week = ca.get(Calendar.DAY_OF_WEEK);
		int hour = ca.get(Calendar.HOUR_OF_DAY);
		int minute = ca.get(Calendar.MINUTE);
		int second = ca.get(Calendar.SECOND);

		byte data[] = new byte[12];
		data[0] = (byte) 'M';
		data[1] = (byte) 'T';
		data[2] = (byte) 'D';
		data[3] = (byte) 'Z';
		data[4] = (byte) '2';
		data[5] = FormatUtil.hexStringToByte(FormatUtil.faxu(second + ""))[0];
		data[6] = FormatUtil.hexStringToByte(FormatUtil.faxu(minute + ""))[0];
		data[7] = FormatUtil.hexStringToByte(FormatUtil.faxu(hour + ""))[0];
		data[8] = FormatUtil.hexStringToByte(FormatUtil.faxu(day + ""))[0];
		data[9] = FormatUtil.hexStringToByte(FormatUtil.faxu(month + ""))[0];
		data[10] = FormatUtil.hexStringToByte(FormatUtil.faxu(week + ""))[0];
		// The year takes the second byte hexStringToByte returns for the decimal year text,
		// without faxu.
		data[11] = FormatUtil.hexStringToByte(year + "")[1];

		sendInfo(data, 2);

	}

	/**
	 * //设置定时，hour1为-1时取消定时，时为0时取当前时间
	 */
	public void setTime(int hour1, int minute1, int hour2, int minute2) {
		// hour1 of -1 cancels: the 34-byte frame carries only the 5-byte prefix, the rest zero.
		if (hour1 == -1) {
			byte data[] = new byte[34];
			byte requestByte[] = { 'M', 'T', 'D', 'Z', '3' };
			for (int i = 0; i < 5; i++) {
				data[i] = requestByte[i];
			}
			sendInfo(data, 3);
			return;
		}

		byte data[] = new byte[13];
		data[0] = (byte) 'M';
		data[1] = (byte) 'T';
		data[2] = (byte) 'D';
		data[3] = (byte) 'Z';
		data[4] = (byte) '3';

		// A zero hour takes the current time for that side, minute included; called at 08:15 with
		// (0, 10, 22, 30), it sends start 08:15 and end 22:30.
		if (hour1 == 0 && hour2 == 0) {
			Calendar ca = Calendar.getInstance();// 得到一个Calendar的实例
			int hour = ca.get(Calendar.HOUR_OF_DAY);
			int minute = ca.get(Calendar.MINUTE);
			hour1 = hour2 = hour;
			minute1 = minute2 = minute;

		} else if (hour1 == 0 && hour2 != 0) {
			Calendar ca = Calendar.getInstance();// 得到一个Calendar的实例
			int hour = ca.get(Calendar.HOUR_OF_DAY);
			int minute = ca.get(Calendar.MINUTE);
			hour1 = hour;
			minute1 = minute;
		} else if (hour1 != 0 && hour2 == 0) {
			Calendar ca = Calendar.getInstance();// 得到一个Calendar的实例
			int hour = ca.get(Calendar.HOUR_OF_DAY);
			int minute = ca.get(Calendar.MINUTE);
			hour2 = hour;
			minute2 = minute;
		}

		data[5] = (byte) 1;
		data[6] = (byte) 1;
		data[7] = FormatUtil.hexStringToByte(FormatUtil.faxu(hour1 + ""))[0];
		data[8] = FormatUtil.hexStringToByte(FormatUtil.faxu(minute1 + ""))[0];
		data[9] = (byte) 0;
		data[10] = FormatUtil.hexStringToByte(FormatUtil.faxu(hour2 + ""))[0];
		data[11] = FormatUtil.hexStringToByte(FormatUtil.faxu(minute2 + ""))[0];
		data[12] = (byte) 0;
		sendInfo(data, 3);
	}

	/**
	 * //设置边框
	 */
	@SuppressLint("DefaultLocale")
	public void setFrame(int frame) {
		byte data[] = { 'M', 'T', 'D', 'Z', 'A', FormatUtil.hexStringToByte(FormatUtil.faxu(Integer.toHexString(frame)))[0] };
		sendInfo(data, 4);
	}

	/**
	 * //WIFI设置
	 */
	public void setWIFI(String yonghu, String mima) {
		byte data[] = { 'M', 'T', 'D', 'Z', '9' };

		byte[] yonghumByte = null;
		byte[] mimaByte = null;
		try {
			yonghumByte = yonghu.getBytes("GB2312");
			mimaByte = mima.getBytes("GB2312");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		int yonghumLen = yonghumByte.length;
		int mimaLen = mimaByte.length;

		// Layout: prefix, one byte each for total, name and password lengths, then the two byte
		// runs; a 2-byte name and 8-byte password give 18 bytes, with bytes 5 to 7 built from 10,
		// 2 and 8.
		byte tmp[] = new byte[8 + yonghumLen + mimaLen];
		for (int i = 0; i < 5; i++) {
			tmp[i] = data[i];
		}
		tmp[5] = FormatUtil.hexStringToByte(FormatUtil.faxu(Long.toHexString(yonghumLen + mimaLen)))[0];
		tmp[6] = FormatUtil.hexStringToByte(FormatUtil.faxu(Long.toHexString(yonghumLen)))[0];
		tmp[7] = FormatUtil.hexStringToByte(FormatUtil.faxu(Long.toHexString(mimaLen)))[0];

		for (int i = 0; i < yonghumLen; i++) {
			tmp[8 + i] = yonghumByte[i];
		}
		for (int i = 0; i < mimaLen; i++) {
			tmp[8 + yonghumLen + i] = mimaByte[i];
		}
		sendInfo(tmp, 5);
	}

	/**
	 * //屏参设置
	 */
	@SuppressLint("DefaultLocale")
	public boolean updateScreenInfo(int InSMFS, int WIDTH, int HEIGHT, int JX, int JXTL, int JS) {
		// 显示模式
		String CSMFS = "";
		// Mode 0 maps to 04, 1 to 08 and any other value to 10, as hex digits.
		switch (InSMFS) {
		case 0:
			CSMFS = "04";
			break;
		case 1:
			CSMFS = "08";
			break;
		default:
			CSMFS = "10";
			break;
		}
		// MTDZ0 + 1/8屏宽 + 屏高 + 参数
		String data = "4D54445A30" +
						FormatUtil.faxu2(Long.toHexString(WIDTH / 8)) +
						FormatUtil.faxu2(Long.toHexString(HEIGHT)) +
						"000" + JX + "0" + JXTL + "0000000000" +
						CSMFS + "000" + JS;
		// The frame is built as hex text first; JX, JXTL and JS go in as decimal text, so each
		// must be one digit 0 to 9 to keep the field widths, and WIDTH is sent in units of 8
		// columns, e.g. 64 becomes 8.
		byte[] d = FormatUtil.hexStringToByte(data);
		return sendInfo(d, 6);

	}

	/**
	 * //设置亮度
	 */
	public void setBright(int bright) {
		// Same two-part layout as setFrame, with the value built from the hex text of bright.
		byte data[] = { 'M', 'T', 'D', 'Z', '1', FormatUtil.hexStringToByte(FormatUtil.faxu(Long.toHexString(bright)))[0] };
		sendInfo(data, 7);

	}

	/**
	 * index is the handler code posted after the 6-byte reply arrives; any exception posts 9
	 * instead and sets rtn false.
	 */
	private boolean sendInfo(final byte data[], final int index) {
		rtn = true;
		sendDataFlag = true;
		new Thread() {
			public void run() {
				Socket socket = new Socket();
				try {
					SocketAddress remoteAddr = new InetSocketAddress(IP, port);
					socket.connect(remoteAddr, 5000);
					socket.setSoTimeout(5000);
					DataInputStream in = new DataInputStream(socket.getInputStream());
					OutputStream out = socket.getOutputStream();

					out.write(data, 0, data.length);
					byte responByte[] = null;

					// The loop runs at most once: one readFully of exactly 6 bytes, then the flag
					// is cleared.
					while (sendDataFlag) {
						responByte = new byte[6];
						in.readFully(responByte);

						sendDataFlag = false;
					}
					in.close();
					out.close();
					socket.close();
					handler.sendEmptyMessage(index);
				} catch (Exception e) {
					handler.sendEmptyMessage(9);
					e.printStackTrace();
					rtn = false;
					try {
						socket.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}.start();
		return rtn;
	}

}
