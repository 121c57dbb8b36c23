/*
 * Axis-aligned rectangle from a lower corner (gx, gy) to an upper corner (dx, dy), used for
 * containment and overlap tests and keyed by its lower corner.
 */
package com.telvarel;

class Bbox {
	private static final Logger logger = Logger.getLogger(Bbox.class);
	private double gx,gy,dx,dy;

	Bbox(double gx,double gy,double dx,double dy) {
		this.gx=gx;
		this.gy=gy;
		this.dx=dx;
		this.dy=dy;
	}

	double getDx(){
		return dx;
	}
	double getDy(){
		return dy;
	}
	double getGx(){
		return gx;
	}
	double getGy(){
		return gy;
	}
	double getCx(){
		return (gx+dx)/2;
	}
	double getCy(){
		return (gy+dy)/2;
	}
	/**
	 * True when b's lower corner lies inside this box and b's upper corner is below this box's
	 * upper bounds.
	 */
	boolean inclusDans(Bbox b){
		return b.gx >= gx & b.gx < dx & b.gy >= gy & b.gy < dy & b.dx < dx & b.dy < dy;
	}
	boolean inclusDans(XY_proj pos){
		return pos.getX() >= gx & pos.getX() < dx & pos.getY() >= gy & pos.getY() < dy ;
	}
	/**
	 * Tested per axis: this box starts inside b, spans b, or ends inside b; both axes must pass,
	 * so boxes that only touch on an edge do not overlap.
	 */
	boolean intersect(Bbox b){
		return (gx >= b.gx & gx < b.dx
				| gx < b.gx & dx > b.dx 
				| dx > b.gx & dx <= b.dx)&
				(gy >= b.gy & gy < b.dy 
				| gy < b.gy & dy > b.dy 
				| dy > b.gy & dy <= b.dy);
	}
	double getLargeur(){
		return dx-gx;
	}
	double getHauteur(){
		return dy-gy;
	}
	double getResolution(){
		return (double) (dx-gx)/256;
	}
	/**
	 * Only the lower corner is compared, the same corner that getKey encodes.
	 */
	public boolean equals(Object obj){
		Bbox b=(Bbox) obj;
		return (this.gx==b.gx) & (this.gy == b.gy);
	}
	long getCode(){
		return getCodeSansRot();
	}
	private long getCodeSansRot(){
		// Packs the float bits of gx into the high 32 bits and those of gy into the low 32;
		// distanceCarre unpacks a key the same way and returns the squared distance from that
		// point to (gx, gy).
		return ((long) Float.floatToIntBits((float) gx) << 32) + (long) Float.floatToIntBits((float) gy);
	}
	public Long getKey(){
		return new Long(getCodeSansRot());
	}
	double distanceCarre(Long l){
		return (Float.intBitsToFloat((int)(l >> 32))-gx)*(Float.intBitsToFloat((int)(l >> 32))-gx) + (Float.intBitsToFloat((int)(long)l)-gy)*(Float.intBitsToFloat((int)(long)l)-gy);
	}
	public String toString(){
		return String.format("%f %f %f %f",gx, gy, dx, dy);
	}
}
