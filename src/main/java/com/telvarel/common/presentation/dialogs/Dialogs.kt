/*
 * Shared log tag used by ChoiceDialog, MessageDialog and WarningDialog.
 */
package com.telvarel.common.presentation.dialogs

const val DIALOGS_LOG = "DIALOGS_LOG"
