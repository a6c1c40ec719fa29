/*
 * Plain mutable holder for one ad item's display and download data: images, link, title, client
 * and package name, three URLs, splash and video settings, and cache, GIF and template markers.
 * Each field has a getter and a setter, and none of them checks its value. String fields start
 * empty and imgs starts as a one-element array holding an empty string, so getters return non-null
 * values until a setter stores null.
 */
package com.evrovan.feedads.common;

public class AdItemData {
	/**
	 * setImgs and getImgs pass the array reference through unchanged, so a caller's later edits to
	 * that array show up here too.
	 */
	private String[] imgs = {""};
	private String link = "";
	private String title = "";
	private String client = "";
	private String apk_name = "";
	private String durl = "";
	private String vurl = "";
	private String rurl = "";
	private boolean isVerticalSplash = false;
	private String videoResolution = "";
	private int videoTime = 0;
	private boolean isFromCache = false;
	/**
	 * isGif and templateid have no initializer, so they start as false and 0.
	 */
	private boolean isGif;
	private int templateid;
	public boolean isFromCache() {
		return isFromCache;
	}

	public void setFromCache(boolean isFromCache) {
		this.isFromCache = isFromCache;
	}

	public int getVideoTime() {
		return videoTime;
	}

	public void setVideoTime(int videoTime) {
		this.videoTime = videoTime;
	}

	public String getVideoResolution() {
		return videoResolution;
	}

	public void setVideoResolution(String videoResolution) {
		this.videoResolution = videoResolution;
	}


	public boolean isVerticalSplash() {
		return isVerticalSplash;
	}

	public void setVerticalSplash(boolean isVerticalSplash) {
		this.isVerticalSplash = isVerticalSplash;
	}
	
	public String[] getImgs() {
		return imgs;
	}
	public void setImgs(String[] imgs) {
		this.imgs = imgs;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getApkName() {
		return apk_name;
	}
	public String getClient() {
		return client;
	}
	public String getDurl() {
		return durl;
	}
	public String getVurl() {
		return vurl;
	}
	public String getRurl() {
		return rurl;
	}
	public void setApkName(String apk_name) {
		this.apk_name = apk_name;
	}
	public void setClient(String client) {
		this.client = client;
	}
	public void setDurl(String durl) {
		this.durl = durl;
	}
	public void setVurl(String vurl) {
		this.vurl = vurl;
	}
	public void setRurl(String rurl) {
		this.rurl = rurl;
	}

	public boolean isGif() {
		return isGif;
	}

	public void setGif(boolean gif) {
		isGif = gif;
	}

	public int getTemplateId() {
		return templateid;
	}

	public void setTemplateId(int templateid) {
		this.templateid = templateid;
	}
}
