/*
 * Exception that carries the layer id that caused a problem, and toString appends that id to the
 * message.
 */
package com.telvarel;

/** 
 * Exception levée lorsqu'une opération apparaît sur une couche non autorisée
 *
 */
class ErreurNumCouche extends NullPointerException {
	
	int layerId;
	
	/***
	 * constructeur
	 * @param nc identifiant de la couche qui a posé problème
	 */
	ErreurNumCouche(int nc) {
		layerId=nc;
	}
	public String toString(){
		return super.toString()+" numCouche = "+layerId;
	}
}
