package com.elvevik.android.commons;

/** Helper class to manage a parallelogram in 3D space */
public class Patch3d {
	public Point3F	    fU = new Point3F(), fV = new Point3F(), fOrigin = new Point3F();

	/**
	 * Unit square patch at the origin. Its normal fU × fV is (0, 0, -1), so dotWith(0, 0, 1)
	 * returns -1 before any transform.
	 */
	Patch3d() {
		fOrigin.set(0, 0, 0);
		fU.set(1, 0, 0);
		fV.set(0, -1, 0);
	}

	public void reset(){}
	
	public void transform(Matrix3d matrix) {
        transform(matrix, this);
	}
	
	/** Apply the matrix to the src patch, and write the answer into
    * the dst patch.
   	 @param matrix The matrix to apply to the patch.
   	 @param dst Where to write the transformed patch. If this is null, the src patch
          is modified.
 	*/
	public void transform(Matrix3d matrix, Patch3d dst) {
		// With a null dst the patch is mapped in place.
		if(dst == null)
			dst = this;
	    matrix.mapVector(fU, dst.fU);
	    matrix.mapVector(fV, dst.fV);
	    matrix.mapPoint(fOrigin, dst.fOrigin);
	}
	
	/** Helper to compute the front-facing direction of this patch.
     *  @return The dot-product of the patch's normal with the direction
     *          (dx, dy, dz).
	 */
	public float dotWith(float dx, float dy, float dz) {
	    float cx = fU.y * fV.z - fU.z * fV.y;
	    float cy = fU.z * fV.x - fU.x * fV.z;
	    float cz = fU.x * fV.y - fU.y * fV.x;

	    return cx * dx + cy * dy + cz * dz;
	}
}
