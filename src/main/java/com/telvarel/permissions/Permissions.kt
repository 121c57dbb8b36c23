/*
 * Shared request code for camera permission, and the permission log tag.
 */
package com.telvarel.permissions

const val CAMERA_PERMISSION_REQUEST = 3

const val PERMISSION_LOG = "PERMISSIONS"
