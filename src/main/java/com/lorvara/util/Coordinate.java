package com.lorvara.util;

/**
 * A point or vector in the plane.
 */
public class Coordinate {

	public double x;
	public double y;

	public Coordinate() {
	}

	public Coordinate(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void set(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return (float) x;
	}

	public float getY() {
		return (float) y;
	}

	public void scale(double factor) {
		x *= factor;
		y *= factor;
	}

	/** Scales to length 1; the zero vector stays as it is. */
	public void normalize() {
		double len = Math.sqrt(x * x + y * y);
		if (len != 0) {
			x /= len;
			y /= len;
		}
	}
}
