/*
 * Top-level public interface extending Cont_trace.NewItineraryServiceEntryPoint and adding no
 * members.
 */
package com.telvarel;

public interface HiltWrapper_Cont_trace_NewItineraryServiceEntryPoint extends Cont_trace.NewItineraryServiceEntryPoint { }
