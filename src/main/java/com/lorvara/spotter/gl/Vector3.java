/*
 * Mutable 3D float vector with in-place set, add, scale and rotation about the Y and Z axes.
 */
package com.lorvara.spotter.gl;

public class Vector3 {
	
	/*vector3 in XYZ*/
	public float x;
	public float y;
	public float z;
	
	/**
	 * One scratch vector is shared by every instance; each rotation copies the old coordinates
	 * into it before overwriting them.
	 */
	private static Vector3 scratch = new Vector3();
	
	@Override
	public Object clone(){
		// Returns a fresh vector through copy rather than through Object.clone.
		return this.copy();
	}
	
	public Vector3(){
		x = 0.0f;
		y = 0.0f;
		z = 0.0f;
	}
	
	public Vector3(float x, float y, float z){		
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public void set(float x, float y, float z){
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public void set(Vector3 src){
		this.x = src.x;
		this.y = src.y;
		this.z = src.z;
	}
	
	public void add(Vector3 src){
		this.x += src.x;
		this.y += src.y;
		this.z += src.z;
	}
	
	public void scale(Float scale){
		this.x *= scale;
		this.y *= scale;
		this.z *= scale;
	}
	
	public Vector3 copy(){
		Vector3 v = new Vector3();
		v.x = this.x;
		v.y = this.y;
		v.z = this.z;
		return v;
	}
	
	public void rotateY(float angle){
		float cosA = (float)Math.cos(angle);
		float sinA = (float)Math.sin(angle);
		this.scratch.set(this.x, this.y, this.z);
		// Rotation about Y changes only x and z.
		this.x = cosA * this.scratch.x + sinA * this.scratch.z;
		this.z = -sinA * this.scratch.x + cosA * this.scratch.z;
	}
	
	public void rotateZ(float angle){
		float cosA = (float)Math.cos(angle);
		float sinA = (float)Math.sin(angle);
		this.scratch.set(this.x, this.y, this.z);
		// Rotation about Z changes only x and y; rotating (0,1,0) by pi/2 gives (-1,0,0).
		this.x = cosA * this.scratch.x - sinA * this.scratch.y;
		this.y = sinA * this.scratch.x + cosA * this.scratch.y;
	}
	
	@Override
	public String toString(){
		return "" + this.x + "," + this.y + "," + this.z;
	}
}
