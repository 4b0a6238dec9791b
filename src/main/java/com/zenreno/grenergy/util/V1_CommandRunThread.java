/*
 * Runs an endless loop that sends the head command of the service's shared queue to the device and
 * watches it for a reply timeout. The head is only peeked and never removed by this loop. When the
 * head is sendable, its bytes are written in chunks of at most 20 bytes. Once more than 2000 ms
 * have passed since its last send, the waiting entries for that command are taken from the
 * service's waiting list. They are then failed through a V1_ResponseAsyncTask given null content.
 */
package com.zenreno.grenergy.util;

import android.util.Log;

import com.zenreno.grenergy.entity.GrenergyBMSCommandEntityGrenergy;

import java.util.Arrays;
import java.util.Queue;

class V1_CommandRunThread extends Thread {
	private BluetoothUtil_V1 service;
	private Queue<GrenergyBMSCommandEntityGrenergy> queue;

	public V1_CommandRunThread(BluetoothUtil_V1 service) {
		this.service = service;
		this.queue = service.cmdQueue;
	}

	@Override
	public void run() {
		while (true) {
			// Polls every 100 ms until a service exists and the queue holds something.
			while (this.service == null || queue.size() <= 0) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			GrenergyBMSCommandEntityGrenergy entity = queue.peek();
			if (entity == null) {
				continue;
			}
			// An entry in the end state is reset to sendable, so it is sent again.
			if (entity.readState == GrenergyBMSCommandEntityGrenergy.READ_STATE_END) {
				entity.readState = GrenergyBMSCommandEntityGrenergy.COMMAND_SENDABLE;
			}

			if (entity.readState == GrenergyBMSCommandEntityGrenergy.COMMAND_SENDABLE) {
				// send data
				entity.startSend();
				byte[] data = entity.getCmdApi();
				Log.i("data length:", "" + data.length + "   " + Math.ceil(data.length / 20.0f));
				// Example: 45 bytes give ceil(2.25) = 3 packets covering 0–20, 20–40 and 40–45.
				int packetCount = (int) Math.ceil(data.length / 20.0f);
				for (int i = 0; i < packetCount; i++) {

					int end = i * 20 + 20;
					if (end > data.length) {
						end = data.length;
					}
					byte[] packet = Arrays.copyOfRange(entity.getCmdApi(), i * 20, end);
					Log.i("send pack:" + i + "/" + packetCount, HexConvertGrenergy.byte2HexStr(packet, packet.length));
					this.service.writeDataToDevice(packet);
					if (i >= packetCount) {
						break;
					}
					try {
						// A 5 ms pause separates consecutive packet writes.
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			} else {
				// Any state other than sendable is treated as awaiting a reply, timed from
				// entity.lastSendTime.
				if (System.currentTimeMillis() - entity.lastSendTime > 2000L) {
					// read time out
					synchronized (queue) {
						service.readFailed();
						entity.setResponseStatus(GrenergyBMSCommandEntityGrenergy.RESPONSE_TIMEOUT);
						if (service.cmdWaitingList != null) {
							// Removing by the command string takes every entry waiting on that
							// command, and the null content makes the task report a timeout to
							// each.
							new V1_ResponseAsyncTask(null, service.cmdWaitingList.remove(entity.getCmdApiStr()),
									service).executeOnExecutor(service.responseExecutor);
							Log.i("TAG",
									"cmd:" + entity.getCmdApiStr() + "   read time out  :"
											+ TimeUtil.getFormatTime(entity.lastSendTime, "HH:mm:SS"));
						}
						// Skips the trailing sleep so the queue head is checked again at once.
						continue;
					}
				}
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
