/*
 * A callback through which a finished tile transfer hands back its message.
 */
package com.telvarel;

/**
 * Receives the result of a tile transfer.
 */
interface ReturnTransfer {
	void returnTile(TransferTile.MessageTransferTile transfertMessage);
}
