/*
 * Immutable value holder for a touch event's x/y coordinates plus an x/y distance pair; the
 * constructor sets all four values and the getters only read them.
 */
package com.calnorio.pen.new_code;

/**
 * 点的实体类
 */
public class PhotoControllerPoint {
	
	private float eventX;
	
	private float eventY;
	
	private float distanceX;
	
	private float distanceY;
	
	public PhotoControllerPoint(float eventX, float eventY, float distanceX, float distanceY) {
		this.eventX = eventX;
		this.eventY = eventY;
		this.distanceX = distanceX;
		this.distanceY = distanceY;
	}

	public float getEventX() {
		return eventX;
	}

	public float getEventY() {
		return eventY;
	}

	public float getDistanceX() {
		return distanceX;
	}

	public float getDistanceY() {
		return distanceY;
	}

}
