/*
 * A mutable holder for the channel, app key and placement id, each set through its own setter.
 */
package com.tellanor.plum;

public class PlumConfig {
	private String channel;
	private String appKey;
	private String placementId;

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}
}
