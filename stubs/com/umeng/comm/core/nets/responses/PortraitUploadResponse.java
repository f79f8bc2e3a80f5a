// Stand-in for the Umeng community SDK's PortraitUploadResponse: result of a portrait upload and the
// new icon's address.
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.nets.Response;

public class PortraitUploadResponse extends Response {

	public final String iconUrl;

	public PortraitUploadResponse(int errCode, String iconUrl) {
		super(errCode);
		this.iconUrl = iconUrl;
	}
}
