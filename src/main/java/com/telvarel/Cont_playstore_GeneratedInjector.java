/*
 * Declares one method through which a Cont_playstore instance receives injection.
 */
package com.telvarel;

public interface Cont_playstore_GeneratedInjector {

    void injectCont_playstore(Cont_playstore cadb);

}
