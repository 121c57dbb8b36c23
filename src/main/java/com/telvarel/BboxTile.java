/*
 * Inclusive range of tile indices covering a BboxWGS84 at one zoom level; nbTuiles counts them, so
 * X0=3, Xn=5, Y0=Yn=10 gives 3 tiles.
 */
package com.telvarel;

import java.util.ArrayList;

class BboxTile {
	int X0,Y0,Xn,Yn;
	BboxTile(BboxWGS84 boxWGS84, int z){
		X0=boxWGS84.getXWest(z);
		Xn=boxWGS84.getXEast(z);
		Y0=boxWGS84.getYNorth(z);
		Yn=boxWGS84.getYSouth(z);
	}
	int nbTuiles(){
		return (Xn-X0+1)*(Yn-Y0+1);
	}
	ArrayList<Integer> getListeX(){
		ArrayList<Integer> l=new ArrayList<Integer>();
		for( int i=X0; i <= Xn ; i++ ){
			l.add(i);
		}
		return l;
	}
	ArrayList<Integer> getListeY(){
		ArrayList<Integer> l=new ArrayList<Integer>();
		for( int i=Y0; i <= Yn ; i++ ){
			l.add(i);
		}
		return l;
	}
}
