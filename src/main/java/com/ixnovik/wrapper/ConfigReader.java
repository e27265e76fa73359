/*
 * Reads the asset file m_m_conf.txt line by line as UTF-8 and hands each trimmed key and value
 * pair to the Attached context through feedConfigData, so the context passed in must be an
 * Attached.
 */
package com.ixnovik.wrapper;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ConfigReader {
	String fileName = "m_m_conf.txt";
	Context ctx;

	public ConfigReader(Context mContext) {
		this.ctx = mContext;
	}

	void readFile() {
		AssetManager assetManager = ctx.getAssets();
		try (InputStream inputStream = assetManager.open(fileName)) {
			BufferedReader input = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"));
			String str;
			while ((str = input.readLine()) != null) {
				// Each line must contain a colon. The key is the text before the first colon and
				// the value is the text between the first and second, so "a : b:c" gives key "a"
				// and value "b".
				String keyStr = str.split(":")[0];
				String valStr = str.split(":")[1];
				((Attached) ctx).feedConfigData(keyStr.trim(), valStr.trim());
				Log.d("ConfigReader.java", "str : " + str);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
