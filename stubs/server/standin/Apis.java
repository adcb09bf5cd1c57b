/*
 * Part of the app server's stand-in (see StandInServer): every path it serves, registered by the class
 * of its area.
 */
package standin;

import java.util.Map;

final class Apis {

	private Apis() {
	}

	static void register(Map<String, StandInServer.Api> apis) {
		ApisCore.register(apis);
		ApisCredit.register(apis);
		ApisActivities.register(apis);
		ApisMerchant.register(apis);
		ApisAccount.register(apis);
		ApisStart.register(apis);
		ApisNews.register(apis);
		ApisTao.register(apis);
		ApisSocial.register(apis);
		ApisApps.register(apis);
	}
}
