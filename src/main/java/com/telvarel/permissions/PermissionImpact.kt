/*
 * Tells the caller how a permission result affects the flow.
 */
package com.telvarel.permissions

enum class PermissionImpact {
    NEXT,
    OK,
    QUIT,
}
