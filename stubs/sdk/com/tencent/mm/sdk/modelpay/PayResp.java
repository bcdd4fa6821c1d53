// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayResp (WeChat's answer to a pay
// request; type 5).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	public String prepayId;

	@Override
	public int getType() {
		return 5;
	}
}
