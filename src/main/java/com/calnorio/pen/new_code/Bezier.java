/*
 * Callers drive it in order: init, then addNode for each later raw point, then end; getPoint and
 * length always describe the segment set by the latest call. Each segment runs from the previous
 * midpoint to the midpoint of the last two raw nodes, bending toward the raw node between them, so
 * neighbouring segments meet at the midpoints.
 */
package com.calnorio.pen.new_code;

/**
 * Quadratic Bezier segment between pen points. Each node carries x, y and width; a mid point
 * averages all three.
 */
public class Bezier {

	private ControllerPoint mSource = new ControllerPoint();

	private ControllerPoint mControl = new ControllerPoint();

	private ControllerPoint mDestination = new ControllerPoint();

	/**
	 * The last raw node added.
	 */
	private ControllerPoint mNextControl = new ControllerPoint();

	public void init(ControllerPoint last, ControllerPoint cur) {
		mSource = copy(last);
		mControl = copy(last);
		mDestination = mid(last, cur);
		mNextControl = copy(cur);
	}

	public void addNode(ControllerPoint cur) {
		// Sharing the previous destination object as source keeps segments joined; nothing here
		// mutates a point after creating it, so the shared object never changes under either
		// field.
		mSource = mDestination;
		mControl = mNextControl;
		mDestination = mid(mNextControl, cur);
		mNextControl = copy(cur);
	}

	public void end() {
		mSource = mDestination;
		// With the control halfway between source and destination, the closing segment is a
		// straight line to the last raw node.
		mControl = mid(mDestination, mNextControl);
		mDestination = copy(mNextControl);
	}

	/**
	 * A new point on the curve at t (0..1); the width goes linearly from source to destination.
	 */
	public ControllerPoint getPoint(double t) {
		double u = 1 - t;
		float x = (float) (u * u * mSource.x + 2 * t * u * mControl.x + t * t * mDestination.x);
		float y = (float) (u * u * mSource.y + 2 * t * u * mControl.y + t * t * mDestination.y);
		float w = (float) (mSource.width + t * (mDestination.width - mSource.width));
		ControllerPoint point = new ControllerPoint();
		point.set(x, y, w);
		return point;
	}

	/**
	 * Length of the current segment from source to destination.
	 */
	public double length() {
		// Straight distance between the ends, not the arc length.
		return Math.hypot(mDestination.x - mSource.x, mDestination.y - mSource.y);
	}

	private static ControllerPoint mid(ControllerPoint a, ControllerPoint b) {
		ControllerPoint point = new ControllerPoint();
		point.set((a.x + b.x) / 2, (a.y + b.y) / 2, (a.width + b.width) / 2);
		return point;
	}

	private static ControllerPoint copy(ControllerPoint p) {
		ControllerPoint point = new ControllerPoint();
		point.set(p.x, p.y, p.width);
		return point;
	}
}
