package stubserver;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the shop's backend: the app download. uploadAppByUserAgent answers a small
 * file in place of the app package (the update check and DownloadService fetch it). getNewVersion
 * (HomeActions, table "version") and userUpdatePushInfo (AccountActions) are served by those areas.
 */
public class PushActions {
	public static void register(StubServer s) {
		s.onFile("uploadAppByUserAgent", "PK-stub-apk\n".repeat(250).getBytes(StandardCharsets.US_ASCII));
	}
}
