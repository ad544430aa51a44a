/*
 * Records one app-usage event as serializable Strings for package, app name, timestamp and device
 * id, each starting empty rather than null.
 */
package net.pelvoza.enterprisedevicekiosklockdown.pojo;

import java.io.Serializable;
import java.util.Date;

public class AppUsageInfo implements Serializable {
	String pkgName = "";
	String appName = "";
	String timeStamp = "";
	String deviceId="";

	public AppUsageInfo() {

	}

	public String getAppName() {
		return appName;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	@Override
	public String toString() {
		// timeStamp must hold epoch milliseconds as a decimal string, because Long.parseLong
		// throws NumberFormatException on the empty default. Example: "0" gives "1 Jan 1970
		// 00:00:00 GMT - pkg - id", and appName is not printed.
		return (new Date(Long.parseLong(timeStamp)).toGMTString() + " - " + pkgName + " - " + deviceId);
	}

}
