/*
 * Stand-in for com.xively.client.AppConfig of the IoT feed-service Java client library: the
 * client's settings, one instance per JVM.
 *
 * Read once, at the first getInstance(), from config.properties in the store folder (the system
 * property "xively.store", default user.home/xively-store; see com.xively.client.model.LocalStore).
 * Keys:
 *   api.key                  api key              (getApiKey; absent means null, which starts
 *                                                  device registration in OpenJDiscResourcesRun)
 *   api.feedID               feed id              (getFeedID; absent means 0)
 *   snd.key                  serial-number feed key (getSndKey)
 *   snd.feedID               serial-number feed id  (getSndFeedID; absent means 0)
 *   pre_reg.product_secret   product secret, hex  (getPre_Reg_Prod_sec)
 *   pre_reg.master_key       master key           (getPre_Reg_MasterKey)
 *   pre_reg.product_id       product id           (getPre_Reg_Product_Id)
 *   pre_reg.datastreams      the product's datastream ids, comma-separated (read by the store
 *                            only: a new device's feed is made with them)
 * setApiKey and setFeedID change the values in this JVM only; getProp() is the Properties read
 * from the file, which callers may change (nothing writes it back).
 * Used by OpenJDiscResourcesRun, AboutDialogue, RecordMeterRun and the xivelyTasks classes.
 */
package com.xively.client;

import com.xively.client.model.LocalStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppConfig {
	private static AppConfig instance;

	private final Properties prop = new Properties();
	private String apiKey;
	private int feedID;

	private AppConfig() {
		File file = LocalStore.configFile();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				prop.load(in);
			} catch (IOException e) {
				System.out.println("AppConfig could not read " + file + " " + e.getMessage());
			}
		}
		apiKey = prop.getProperty("api.key");
		feedID = toInt(prop.getProperty("api.feedID"));
	}

	public static synchronized AppConfig getInstance() {
		if (instance == null) instance = new AppConfig();
		return instance;
	}

	public Properties getProp() {
		return prop;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public int getFeedID() {
		return feedID;
	}

	public void setFeedID(int feedID) {
		this.feedID = feedID;
	}

	public String getSndKey() {
		return prop.getProperty("snd.key");
	}

	public int getSndFeedID() {
		return toInt(prop.getProperty("snd.feedID"));
	}

	public String getPre_Reg_Prod_sec() {
		return prop.getProperty("pre_reg.product_secret");
	}

	public String getPre_Reg_MasterKey() {
		return prop.getProperty("pre_reg.master_key");
	}

	public String getPre_Reg_Product_Id() {
		return prop.getProperty("pre_reg.product_id");
	}

	private static int toInt(String value) {
		return value == null ? 0 : Integer.parseInt(value.trim());
	}
}
