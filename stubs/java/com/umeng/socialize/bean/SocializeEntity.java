// Stand-in for Umeng social's SocializeEntity: only whether UMSocialService.initEntity has run.
package com.umeng.socialize.bean;

public class SocializeEntity {
	public boolean mInitialized;
}
