/*
 * Stand-in for the Adjust app secret (secret id and four info numbers) handed to the Adjust SDK
 * at start-up.
 */
package com.platform.sdk.adjust;

public class BTAppSecret {
	private long id, info1, info2, info3, info4;

	public void setId(long id) {
		this.id = id;
	}

	public void setInfo1(long info1) {
		this.info1 = info1;
	}

	public void setInfo2(long info2) {
		this.info2 = info2;
	}

	public void setInfo3(long info3) {
		this.info3 = info3;
	}

	public void setInfo4(long info4) {
		this.info4 = info4;
	}

	@Override
	public String toString() {
		return id + "," + info1 + "," + info2 + "," + info3 + "," + info4;
	}
}
