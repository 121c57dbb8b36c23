package com.telvarel;

import java.io.InputStream;

// interface pour gérer le retour de transfert http
public interface delegation_transfert {
	/**
	 * The return value reports whether the response was handled.
	 */
	public boolean retour_transfert(InputStream in, Transfert_http.HttpStatusResponse retour);
}
