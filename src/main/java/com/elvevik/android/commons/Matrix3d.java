package com.elvevik.android.commons;

/**
 * A 3-row by 4-column affine matrix stored row-major in values. Columns 0 to 2 are the linear part
 * and column 3 is the translation.
 */
public class Matrix3d {
	public static final int kMScaleX	= 0;	//!< use with getValues/setValues
	public static final int kMSkewX	    = 1;	//!< use with getValues/setValues
	public static final int kMTransX	= 2;	//!< use with getValues/setValues
	public static final int kMSkewY	    = 3;	//!< use with getValues/setValues
	public static final int kMScaleY	= 4;	//!< use with getValues/setValues
	public static final int kMTransY	= 5;	//!< use with getValues/setValues

	public static final int kMPersp0	= 6;
	public static final int kMPersp1	= 7;
	public static final int kMPersp2	= 8;
	
	/**
	 * 1/4096. Sine and cosine at or below this magnitude are snapped to 0, so a 90 degree rotation
	 * gets an exact 0 cosine instead of a tiny float remainder.
	 */
	public static final float	SCALAR_EPSILON = 0.00024414062f;

	/**
	 * Shared scratch: tmpmat1 holds the rotation for the preRotate methods and tmpmat2 holds
	 * setConcat's result, so the two must stay distinct.
	 */
	static Matrix3d tmpmat1 = new Matrix3d(), tmpmat2 = new Matrix3d();
	float[] values = new float[4 * 3];

	public Matrix3d() {
		reset();
	}
	
	public Matrix3d(Matrix3d src) {
		src.getValues(values);
	}

	/** Sets the matrix to identity
	 */
	public void reset(){
		for(int i = 0; i < values.length; i++)
			values[i] = 0;
		set(0, 0, 1);
		set(1, 1, 1);
		set(2, 2, 1);
	}
	
	public static float ScalarAbs(float x) { return x < 0 ? -x : x; }

	public static boolean ScalarNearlyZero(float x) { return ScalarAbs(x) <= SCALAR_EPSILON; }

	/** Resets the matrix and places x, y and z in its translation column. */
	public void setTranslate(float x, float y, float z) {
	    reset();
	    set(3, 0, x);
	    set(3, 1, y);
	    set(3, 2, z);
	}
	
	/** Sets the matrix to rotate about the X-axis the specified amount in degrees */
	public void setRotateX(float deg) {
		float rad = (float)Math.toRadians(deg);
		float sinValue = (float)Math.sin(rad);
		float cosValue = (float)Math.cos(rad);

		if (ScalarNearlyZero(sinValue))
		    sinValue = 0;
		if (ScalarNearlyZero(cosValue))
		    cosValue = 0;
		setRow(0, 1, 0, 0, 0);
		setRow(1, 0, cosValue, -sinValue, 0);
		setRow(2, 0, sinValue, cosValue, 0);
	}

	/** Sets the matrix to rotate about the Y-axis the specified amount in degrees */
	public void setRotateY(float deg) {
	    float	rad = (float)Math.toRadians(deg);
	    float sinValue = (float)Math.sin(rad);
        float cosValue = (float)Math.cos(rad);

	    if (ScalarNearlyZero(sinValue))
	        sinValue = 0;
	    if (ScalarNearlyZero(cosValue))
	        cosValue = 0;
	    setRow(0, cosValue, 0, -sinValue, 0);
	    setRow(1, 0, 1, 0, 0);
	    setRow(2, sinValue, 0, cosValue, 0);
	}

	/** Sets the matrix to rotate about the Z-axis the specified amount in degrees */
	public void setRotateZ(float deg) {
		float rad = (float)Math.toRadians(deg);
		float sinValue = (float)Math.sin(rad);
		float cosValue = (float)Math.cos(rad);

		if (ScalarNearlyZero(sinValue))
		    sinValue = 0;
		if (ScalarNearlyZero(cosValue))
		    cosValue = 0;
		setRow(0, cosValue, -sinValue, 0, 0);
		setRow(1, sinValue, cosValue, 0, 0);
		setRow(2, 0, 0, 1, 0);
	}

	/** Sets the matrix to the concatenation of the two specified matrices.
    Either of one and two may be this.
   	@param one The first matrix to concatenate
   	@param two The second matrix to concatenate
 	*/
	public void setConcat(Matrix3d one, Matrix3d two){
        Matrix3d tmp = tmpmat2;
        tmpmat2.reset();
        Matrix3d ab = this;

        // compute into a scratch matrix when the result aliases an operand
        if (this == one || this == two)
            ab = tmp;
        for (int i = 0; i < 3; i++) {
        	Point3F vec1 = one.getRow(i, Camera3d.tmp1);
        	Point3F vec2 = two.getColumn(3, Camera3d.tmp2);
            for (int j = 0; j < 3; j++) {
            	vec1 = one.getRow(i, Camera3d.tmp1);
            	vec2 = two.getColumn(j, Camera3d.tmp2);
                ab.set(j, i, vec1.dot(vec2));
            }
            vec1 = one.getRow(i, Camera3d.tmp1);
        	vec2 = two.getColumn(3, Camera3d.tmp2);
            // Translation column: row i of one applied to two's translation, plus one's own
            // translation. The result maps points through two first, then one.
            ab.set(3, i, vec1.dot(vec2) + one.get(3, i));
        }
        // The aliased result is copied back into this; all 12 entries were written above.
        if(ab == tmp){
        	ab.getValues(values);
        }
    }
	
	/** Set the matrix to translate by (x, y, z), respecting the current values in the matrix.
     * @param x The distance to translate on the x-axis
     * @param y The distance to translate on the y-axis
     * @param z The distance to translate on the z-axis
	 */
	public void preTranslate (float x, float y, float z){
		// The new translation is the old one plus the linear part applied to (x, y, z). On
		// identity it becomes exactly (x, y, z).
		Point3F tmp = Camera3d.tmp2.set(x,y,z);
		Point3F row = getRow(0, Camera3d.tmp1);
		set(3, 0, get(3, 0) + row.dot(tmp));
		row = getRow(1, Camera3d.tmp1);
		set(3, 1, get(3, 1) + row.dot(tmp));
		row = getRow(2, Camera3d.tmp1);
		set(3, 2, get(3, 2) + row.dot(tmp));
	}
	
	/** Set the matrix to rotate about the X-axis by the specified number of
	* degrees, respecting the current values in the matrix
	* @param degrees The amount to rotate, in degrees
	*/
	public void preRotateX (float degrees){
		tmpmat1.reset();
		tmpmat1.setRotateX(degrees);
		// this becomes this times the rotation, so the rotation acts on points before the existing
		// transform.
		setConcat(this, tmpmat1);
	}
	
	/** Set the matrix to rotate about the Y-axis by the specified number of
	* degrees, respecting the current values in the matrix.
	* @param degrees The amount to rotate, in degrees
	 */
	public void preRotateY (float degrees){
		tmpmat1.reset();
		tmpmat1.setRotateY(degrees);
		setConcat(this, tmpmat1);
	}
	
	/** Set the matrix to rotate about the Z-axis by the specified number of
	* degrees, respecting the current values in the matrix.
	* @param degrees The amount to rotate, in degrees
	 */
	public void preRotateZ (float degrees){
		tmpmat1.reset();
		tmpmat1.setRotateZ(degrees);
		setConcat(this, tmpmat1);
	}
	
	/**
	 * matValues must hold at least 12 entries, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public void setValues (float[] matValues){
		for(int i = 0; i < values.length; i++)
			values[i] = matValues[i];
	}
	
	public void getValues (float[] matValues){
		for(int i = 0; i < values.length; i++)
			matValues[i] = values[i];
	}
	
	/** Sets the matrix value at the specified index. The index is a value from 0 to 11.
	 * @param index The matrix component to set. The index is stored in row-major order.
	 * @param f The new value of the component.
     */
	public void set(int index, float f) {
		values[index] = f;
	}
	
	/** Map src vector through the matrix, writing the answer into dst.
    *  dst = M * src
   	*  @param src The original vector to transform
   	*  @param dst Where to write the transformed vector. Must not be src.
     * @return Modified dst
 	*/
	public Point3F mapVector(Point3F src, Point3F dst) {
	    float x = getRow(0, Camera3d.tmp1).dot(src);
	    float y = getRow(1, Camera3d.tmp1).dot(src);
	    float z = getRow(2, Camera3d.tmp1).dot(src);
	    dst.set(x, y, z);

	    return dst;
	}
	
	/**  Map src point through the matrix, writing the answer into dst.
     *  dst = M * src
     *  @param src The original point to transform
     *  @param dst Where to write the transformed point. Must not be src.
     *  @return Modified dst
 	*/
	public Point3F	mapPoint(Point3F src, Point3F dst) {
	    // Same as mapVector plus the translation column.
	    float x = getRow(0, Camera3d.tmp1).dot(src) + get(3, 0);
	    float y = getRow(1, Camera3d.tmp1).dot(src) + get(3, 1);
	    float z = getRow(2, Camera3d.tmp1).dot(src) + get(3, 2);
	    dst.set(x, y, z);

	    return dst;
	}
	
	/**
	 * Column comes first, then row: index = row * 4 + column, so get(3, 1) reads values[7].
	 */
	public float get(int column, int row) {
		return values[row * 4 + column];
	}
	
	public void set(int column, int row, float val) {
		values[row * 4 + column] = val;
	}
	
	public void setRow(int row, float val0, float val1, float val2, float val3){
		int index = row * 4;
		values[index++] = val0;
		values[index++] = val1;
		values[index++] = val2;
		values[index] = val3;
	}
	
	/** Return the i-th row of the matrix as a 3-vector */
	public Point3F getRow(int rowNbr, Point3F row) {
		// Without a destination the shared Camera3d.tmp1 is returned, and the next row read
		// overwrites it.
		if(row == null) row = Camera3d.tmp1;

	    int i = rowNbr * 4;
	    row.set(values[i], values[i+1], values[i+2]);
        return row;
	}
	
	/** Return the i-th column of the matrix as a 3-vector */
	public Point3F getColumn(int colNbr, Point3F col) {
		col = col != null ? col : Camera3d.tmp1;
	    col.set(values[colNbr], values[colNbr+4], values[colNbr+8]);
        return col;
	}
}
