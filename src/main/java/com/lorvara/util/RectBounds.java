package com.lorvara.util;

/**
 * A rectangle around a centre that can be turned, giving its corners as the two diagonals that a
 * triangle strip needs: left-top to right-bottom and left-bottom to right-top (y grows upwards).
 */
public class RectBounds {

	private final Coordinate center = new Coordinate();
	private final Coordinate[] corners = {new Coordinate(), new Coordinate(), new Coordinate(), new Coordinate()};

	/** Width w and height h around the centre (x, y). */
	public void setBounds(double x, double y, double w, double h) {
		center.x = x;
		center.y = y;
		// left-top, right-bottom, left-bottom, right-top
		set(0, x - w / 2, y + h / 2);
		set(1, x + w / 2, y - h / 2);
		set(2, x - w / 2, y - h / 2);
		set(3, x + w / 2, y + h / 2);
	}

	public void setCenteredBounds(double x, double y, double w, double h) {
		setBounds(x, y, w, h);
	}

	/** Turns the corners around the centre, counter-clockwise; the angle is in degrees unless radians. */
	public void scale(double angle, boolean radians) {
		double a = radians ? angle : Math.toRadians(angle);
		double cos = Math.cos(a), sin = Math.sin(a);
		for (Coordinate c : corners) {
			double dx = c.x - center.x, dy = c.y - center.y;
			c.x = center.x + dx * cos - dy * sin;
			c.y = center.y + dx * sin + dy * cos;
		}
	}

	public Segment getLeftTop() {
		return new Segment(corners[0], corners[1]);
	}

	public Segment getLeftBottom() {
		return new Segment(corners[2], corners[3]);
	}

	private void set(int i, double x, double y) {
		corners[i].x = x;
		corners[i].y = y;
	}
}
