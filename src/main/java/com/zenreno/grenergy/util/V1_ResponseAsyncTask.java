/*
 * Delivers one device reply, or a timeout, to every command entity waiting on the same command,
 * off the main thread. When content is given, each entity stores the raw bytes. Its status at that
 * point picks the callback: on success the bytes are parsed and success is reported, a parse
 * exception reports -3, and any other status is passed to fail. With null content each entity is
 * marked as timed out and its callback, if any, receives a timeout failure.
 */
package com.zenreno.grenergy.util;

import android.os.AsyncTask;

import com.zenreno.grenergy.entity.GrenergyBMSCommandEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyICMDResponse;

import java.util.ArrayList;

class V1_ResponseAsyncTask extends AsyncTask<Void, Void, Void> {
	private final String TAG = V1_ResponseAsyncTask.class.getSimpleName();
	private byte[] resContents;
	private ArrayList<GrenergyBMSCommandEntityGrenergy> mEntities;
	private BluetoothUtil_V1 service;

	public V1_ResponseAsyncTask(byte[] resContents, ArrayList<GrenergyBMSCommandEntityGrenergy> mEntities,
			BluetoothUtil_V1 service) {
		this.service = service;
		this.resContents = resContents;
		this.mEntities = mEntities;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// A null list, or a null response on the content path, throws NullPointerException.
			// The outer catch absorbs it and stops the loop for the remaining entities.
			for (GrenergyBMSCommandEntityGrenergy entity : mEntities) {

				GrenergyICMDResponse response = entity.getCMDResponse();

				if (resContents != null) {
					entity.setResponseSrcDatas(resContents);
					// The status is read after the bytes are stored, so it reflects whatever
					// setResponseSrcDatas leaves behind.
					if (entity.getResponseStatus() == GrenergyBMSCommandEntityGrenergy.RESPONSE_SUCCESS) {
						try {
							entity.formatParams(resContents);
							response.success(entity,
									entity.getResponseStatus());
						} catch (Exception e) {
							// algorithm exception
							response.fail(entity, -3);
						}
					} else {
						response.fail(entity,
								entity.getResponseStatus());
					}
				} else {
					entity.setResponseStatus(GrenergyBMSCommandEntityGrenergy.RESPONSE_TIMEOUT);
					entity.setResponseSrcDatas(null);
					if (response != null) {
						// read time out error
						response.fail(entity, GrenergyBMSCommandEntityGrenergy.RESPONSE_TIMEOUT);
					}
				}

			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

	}

}
