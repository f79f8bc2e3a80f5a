// Stand-in for the Umeng community SDK's network Response: the result code of a community call.
package com.umeng.comm.core.nets;

public class Response {

	public final int errCode;

	public Response(int errCode) {
		this.errCode = errCode;
	}
}
