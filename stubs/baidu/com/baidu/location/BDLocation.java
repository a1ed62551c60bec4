/* Stand-in for the Baidu location SDK: see LocationClient. A fix that carries only a province. */
package com.baidu.location;

public class BDLocation {

	private final String province;

	public BDLocation(String province) {
		this.province = province;
	}

	public String getProvince() {
		return province;
	}
}
