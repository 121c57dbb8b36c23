/*
 * Top-level public interface extending Transfert_http.AuthenticationRepositoryEntryPoint and
 * adding no members.
 */
package com.telvarel;

public interface HiltWrapper_Transfert_http_AuthenticationRepositoryEntryPoint extends Transfert_http.AuthenticationRepositoryEntryPoint { }
