/*
 * Cache entry that carries a loaded splash ad alongside the inherited AdContent. The
 * three-argument constructor fills both; the one-argument form leaves them for the caller to set.
 */
package com.evveza.adreader.ad.base.sogou;

import com.evrovan.feedads.api.opensdk.SGSplashAd;
import com.evveza.adreader.ad.base.CachedAd;
import com.evveza.adreader.bean.ad.AdContent;

public class SogouSplashData extends CachedAd {

	public SGSplashAd splashAd;

	public SogouSplashData(boolean isAllSuccess) {
		super(isAllSuccess);
	}

	public SogouSplashData(boolean isAllSuccess, AdContent adContent, SGSplashAd splashAd) {
		super(isAllSuccess);
		this.content = adContent;
		this.splashAd = splashAd;
	}
	
	@Override
	public void destroy() {
		
	}
}
