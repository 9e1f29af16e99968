package com.elvevik.android.commons;

import android.graphics.Matrix;

/** Used to hold location and orientation of viewer camera */
public class Camera3d {

	/**
	 * Scratch storage shared by every camera and by Matrix3d. Contents do not survive across
	 * calls, so cameras must not be used from several threads at once.
	 */
	static float[] matval = new float[12];
	static Matrix3d tmpmat = new Matrix3d();
	static Point3F tmp1 = new Point3F(), tmp2 = new Point3F(), tmp3 = new Point3F(), tmp4 = new Point3F();

	Point3F fLocation = new Point3F(), fAxis = new Point3F(), fZenith = new Point3F() , fObserver = new Point3F();

	/**
	 * Top of the save/restore stack; this is the matrix that translate and rotate modify.
	 */
	Rec fRec = new Rec();

	Matrix fOrientation = new Matrix();
	boolean fNeedToUpdate = false;

	public Camera3d(){
		reset();
	}

	public void reset() {
		/* Initialize camera to center of screen.
		 */
		fLocation.set(0, 0, -576);
		fAxis.set(0, 0, 1);
		fZenith.set(0, -1, 0);
		fObserver.set(0, 0, fLocation.z);
		fNeedToUpdate = true;
	}
	
	/** Pushes the current transformations on the stack
	 */
	public void save() {
		Rec	rec = new Rec();

		rec.fNext = fRec;
		// The new record starts as a copy of the current top, so later changes can be discarded by
		// restore.
		fRec.fMatrix.getValues(rec.fMatrix.values);
		fRec = rec;
	}
	
	/** Pops the previous transformations off the stack
	 */
	public void restore(){
		// Each restore must follow a save; popping the initial record leaves fRec null and the
		// next matrix call throws.
		fRec = fRec.fNext;
	}
	
	/** Pre-concats the specified translation with the current matrix.
	 * @param x
	 * @param y
	 * @param z
	 */
	public void translate(float x, float y, float z){
		fRec.fMatrix.preTranslate(x, y, z);
	}
	
	/** Pre-concats the specified rotation around the x-axis with the current
	 * matrix.
	 * @param deg
	 */
	public void rotateX(float deg){
		fRec.fMatrix.preRotateX(deg);
	}
	

	/** Pre-concats the specified rotation around the y-axis with the current
	 * matrix.
	 * @param deg
	 */
	public void rotateY(float deg){
		fRec.fMatrix.preRotateY(deg);
	}
	
	/** Pre-concats the specified rotation around the z-axis with the current
	 * matrix.
	 * @param deg
	 */
	public void rotateZ(float deg){
		fRec.fMatrix.preRotateZ(deg);
	}

	/** Flags the perspective as needing an update, which will occur on the
	 * next call to getMatrix.
	 */
	public void update(){
		fNeedToUpdate = true;
	}

	/** Updates the perspective matrix based on the provided information.
	 */
	public void doUpdate(){
		float x, y, z;
		Point3F axis = tmp1, zenith = tmp2, cross = tmp3;
		
		axis.set(fAxis);
		// The zenith is made perpendicular to the normalized axis. fZenith must not be parallel to
		// fAxis, or the result has zero length.
		axis.nor();
		float dot = fZenith.dot(axis);
		zenith.set(fZenith);
		cross.set(axis).mul(dot);
		zenith.sub(cross).nor();
		cross.set(axis);
		cross.crs(zenith);
		x = fObserver.x;
		y = fObserver.y;
		z = fObserver.z;
		matval[0] = axis.x * x - cross.x * z;
		matval[1] = axis.y * x - cross.y * z;
		matval[2] = axis.z * x - cross.z * z;
		matval[3] = axis.x * y - zenith.x * z;
		matval[4] = axis.y * y - zenith.y * z;
		matval[5] = axis.z * y - zenith.z * z;
		matval[6] = axis.x;
		matval[7] = axis.y;
		matval[8] = axis.z;
		fOrientation.setValues(matval);
	}
	
	/**
	 * Sets the location of the viewer's "eye" (72 points per inch)
	 * @param x position in inches of horizontal axis
	 * @param y position in inches of vertical axis
	 * @param z position in inches of depth axis
	 */
	public void setLocation(float x, float y, float z) {
	    // 72 units per inch, so setLocation(0, 0, -8) gives the default z of -576.
	    x *= 72;
	    y *= 72;
	    z *= 72;

	    fLocation.set(x, y, z);
	    fObserver.set(0, 0, z);

	    update();
	}
	
	/**
	 * 
	 * @return Horizontal location of eye in inches.
	 */
	public float getLocationX() {
		return fLocation.x / 72;
	}
	
	/**
	 * 
	 * @return Vertical location of eye in inches.
	 */
	public float getLocationY() {
		return fLocation.y / 72;
	}
	
	/**
	 * 
	 * @return Depth location of eye in inches.
	 */
	public float getLocationZ() {
		return fLocation.z / 72;
	}

	/** Helper to compute the front-facing direction of the patch transformed
	 *  by the current matrix.
	 *  @param x X component of the direction to compare with
	 *  @param y Y component of the direction to compare with
	 *  @param z Z component of the direction to compare with
	 *  @return The dot-product of the patch's normal with the given direction.
	 */
	public float dotWithNormal(float x, float y, float z) {
	    Patch3d	    patch = new Patch3d();

	    patch.transform(fRec.fMatrix);

	    return patch.dotWith(x, y, z);
	}
	
	/** Writes the current projection into the given matrix.
	 * @param matrix
	 */
	public void getMatrix(Matrix matrix) {
	    // A null matrix is ignored.
	    if(matrix != null) {
	        Patch3d	    patch = new Patch3d();
	
	        patch.transform(fRec.fMatrix);
	
	        patchToMatrix(patch, matrix);
	    }
	}
	
	private void patchToMatrix(Patch3d quilt, Matrix matrix) {
	    // The orientation is rebuilt lazily here, so setLocation and update only set the flag.
	    if (fNeedToUpdate) {
	        doUpdate();
	        fNeedToUpdate = false;
	    }
	
	    float[] mat = matval;
	    fOrientation.getValues(mat);
	    // tmp1 to tmp3 are reused here; whatever doUpdate left in them is overwritten.
	    Point3F orientationRow1 = tmp1.set(mat[0], mat[1], mat[2]);
	    Point3F orientationRow2 = tmp2.set(mat[3], mat[4], mat[5]);
	    Point3F orientationRow3 = tmp3.set(mat[6], mat[7], mat[8]);
	
	    // Depth of the patch origin along the view axis. After reset, with the default patch, this
	    // is 576. A zero value makes every divided entry infinite or NaN.
	    Point3F diff = tmp4.set(quilt.fOrigin).sub(fLocation);
	    float	dot = diff.dot(orientationRow3);
	    
	    mat[0] = quilt.fU.dot(orientationRow1) / dot;
	    mat[3] = quilt.fU.dot(orientationRow2) / dot;
	    mat[6] = quilt.fU.dot(orientationRow3) / dot;
	    mat[1] = quilt.fV.dot(orientationRow1) / dot;
	    mat[4] = quilt.fV.dot(orientationRow2) / dot;
	    mat[7] = quilt.fV.dot(orientationRow3) / dot;
	    mat[2] = diff.dot(orientationRow1) / dot;
	    mat[5] = diff.dot(orientationRow2) / dot;
	    mat[8] = 1;
	    matrix.setValues(mat);
	}
	

	/** Stack record
	 */
	static class Rec {
	    Rec		    fNext;
	    Matrix3d	fMatrix = new Matrix3d();
	};
}
