package com.elvevik.android.commons;

/**
 * A 3D vector; every operation changes this vector and returns it, so calls chain.
 */
public class Point3F {

	public float x, y, z;

	public Point3F set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public Point3F set(Point3F p) {
		return set(p.x, p.y, p.z);
	}

	public Point3F nor() {
		float len = (float) Math.sqrt(x * x + y * y + z * z);
		if (len != 0) {
			mul(1 / len);
		}
		return this;
	}

	public float dot(Point3F p) {
		return x * p.x + y * p.y + z * p.z;
	}

	public Point3F mul(float scalar) {
		return set(x * scalar, y * scalar, z * scalar);
	}

	public Point3F sub(Point3F p) {
		return set(x - p.x, y - p.y, z - p.z);
	}

	/** this = this x p */
	public Point3F crs(Point3F p) {
		return set(y * p.z - z * p.y, z * p.x - x * p.z, x * p.y - y * p.x);
	}
}
