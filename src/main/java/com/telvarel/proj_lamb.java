/*
 * Holds the parameters of one Lambert projection variant (n, C, Xs, Ys, a datum index and a name),
 * with a static table of six variants. The table gives datum 0 to "93" and datum 1 to the five
 * others.
 */
package com.telvarel;

class proj_lamb {

	double n;
	double C;
	double Xs;
	double Ys;
	int datum;
	String variante;

	proj_lamb(String name, double n, double C, double Xs, double Ys,
			int dat) {
		this.n = n;
		variante = name;
		this.C = C;
		this.Xs = Xs;
		this.Ys = Ys;
		datum = dat;
	}

	/**
	 * "II" and "IIe" share n, C and Xs and differ only in Ys.
	 */
	public static proj_lamb projections_lambert[] = { 
	new proj_lamb("93", 0.725607765, 11754255.426, 700000.0, 12655612.050,0),
	new proj_lamb("I", 0.7604059656, 11603796.98, 600000.0,5657616.674, 1), 
	new proj_lamb("II", 0.7289686274, 11745793.39, 600000.0, 6199695.768, 1),
	new proj_lamb("IIe", 0.7289686274, 11745793.39, 600000.0, 8199695.768, 1), 
	new proj_lamb("III", 0.6959127966, 11947992.52, 600000.0, 6791905.085, 1),
	new proj_lamb("IV", 0.6712679322, 12136281.99, 234.358, 7239161.542, 1) };

}
