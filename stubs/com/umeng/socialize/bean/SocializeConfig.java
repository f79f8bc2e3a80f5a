// Stand-in for the Umeng social SDK's SocializeConfig: the process-wide SSO handlers (by request
// code) and the platforms offered on the share panel.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {

	private static final SocializeConfig sConfig = new SocializeConfig();

	private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();
	/** Platforms that need no handler are offered from the start; the others once their handler is added. */
	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(
			Arrays.asList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT));

	public static SocializeConfig getSocializeConfig() {
		return sConfig;
	}

	public synchronized void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.getRequestCode(), handler);
		if (!platforms.contains(handler.getPlatform())) {
			platforms.add(handler.getPlatform());
		}
	}

	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}

	public synchronized void removePlatform(SHARE_MEDIA... medias) {
		platforms.removeAll(Arrays.asList(medias));
	}

	public synchronized List<SHARE_MEDIA> getPlatforms() {
		return new ArrayList<SHARE_MEDIA>(platforms);
	}
}
