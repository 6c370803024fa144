package com.lorvara.util;

/**
 * A line segment between two points.
 */
public class Segment {

	private final Coordinate start;
	private final Coordinate end;

	public Segment(Coordinate start, Coordinate end) {
		this.start = start;
		this.end = end;
	}

	public Coordinate getStart() {
		return start;
	}

	public Coordinate getEnd() {
		return end;
	}

	public double length() {
		double dx = end.x - start.x, dy = end.y - start.y;
		return Math.sqrt(dx * dx + dy * dy);
	}
}
