package com.zenrevik.analytics.utils;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenrevik.analytics.Tracker;

/**
 * 用于跟踪设备信息的工具类，提供获取设备唯一标识。
 *
 * 获取不到有效的ANDROID_ID时，采用设备信息重新生成。
 */
public final class DeviceInfo {
	// device id, android id
	private static String deviceId, androidId;

	/**
	 * @func: 统计用的唯一设备id，优先使用内部保存的内容。
	 * @return id
	 */
	public static String getDeviceId() {
		// Lookup order: memory cache, then the stored value, then a freshly generated id.
		if (!TextUtils.isEmpty(deviceId)) {
			return deviceId;
		}
		deviceId = SharedPrefs.getString(Tracker.getAppContext(), "key_device_id");
		if (!TextUtils.isEmpty(deviceId)) {
			return deviceId;
		}

		try {
			// The device id is always a generated hash, even when ANDROID_ID is valid, so it
			// differs from getAndroidId().
			deviceId = generateFallbackId(getAndroidId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPrefs.putString(Tracker.getAppContext(), "key_device_id", deviceId);
		return deviceId;
	}

	/**
	 * Check android id whether is valid, replace it by own if necessary
	 *
	 * @param android_id
	 * @return android_id if valid, otherwise a generated id
	 */
	private static String sanitizeId(String android_id) {
		// Empty or any listed value is replaced by a generated id. "Unknown" and the last value
		// match ignoring case; the rest must match exactly.
		if (TextUtils.isEmpty(android_id) || "012345678912345".equals(android_id)
				|| "111111111111111".equals(android_id) || "00000000".equals(android_id)
				|| "000000000000000".equals(android_id) || "0000000000000000".equals(android_id)
				|| "00:00:00:00:00:00".equals(android_id) || "02:00:00:00:00:00".equals(android_id)
				|| "Unknown".equalsIgnoreCase(android_id) || "9774d56d682e549c".equalsIgnoreCase(android_id)) {
			return generateFallbackId(android_id);
		} else {
			return android_id;
		}
	}

	/**
	 *
	 * @return ANDROID_ID
	 */
	public static String getAndroidId() {
		if (!TextUtils.isEmpty(androidId)) {
			return androidId;
		}
		androidId = SharedPrefs.getString(Tracker.getAppContext(), "key_android_id");
		if (!TextUtils.isEmpty(androidId)) {
			return androidId;
		}

		try {
			androidId = Settings.System.getString(Tracker.getAppContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sanitized before saving, so later calls return the replacement rather than the raw
		// value.
		androidId = sanitizeId(androidId);
		SharedPrefs.putString(Tracker.getAppContext(), Tracker.getAppContext() == null ? "key_android_id" : "key_android_id", androidId);
		return androidId;
	}

	/**
	 * @func: 生成替换的设备ID，生成方式为：ANDROID_ID + Build.SERIAL + Build.FINGERPRINT +
	 *        Build.HARDWARE + Build.BOARD + Build.BRAND + Build.DEVICE + Build.HOST +
	 *        Build.MANUFACTURER + Build.MODEL + Build.PRODUCT 的MD5值
	 *
	 * @return 生成的ID
	 **/
	private static String generateFallbackId(String android_id) {
		// 利用现有数据，重新生成ID
		StringBuilder DID = new StringBuilder();
		// ANDROID_ID as read, so an empty one does not lead back into getAndroidId
		DID.append(android_id);
		// Append order is part of the id; reordering changes every newly generated id, while
		// stored ids stay as they were.
		DID.append(Build.SERIAL);
		DID.append(Build.FINGERPRINT);
		DID.append(Build.HARDWARE);
		DID.append(Build.BOARD);
		DID.append(Build.BRAND);
		DID.append(Build.DEVICE);
		DID.append(Build.HOST);
		DID.append(Build.MANUFACTURER);
		DID.append(Build.MODEL);
		DID.append(Build.PRODUCT);
		return Md5Util.md5(DID.toString());
	}
}
