// Stand-in for OnekeyShare's ShareContentCustomizeCallback: lets the app adjust what is shared
// to a given platform.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
