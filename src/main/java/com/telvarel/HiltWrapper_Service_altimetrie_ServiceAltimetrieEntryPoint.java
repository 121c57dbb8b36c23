/*
 * Top-level public interface extending Service_altimetrie.ServiceAltimetrieEntryPoint and adding
 * no members.
 */
package com.telvarel;

public interface HiltWrapper_Service_altimetrie_ServiceAltimetrieEntryPoint extends Service_altimetrie.ServiceAltimetrieEntryPoint { }
