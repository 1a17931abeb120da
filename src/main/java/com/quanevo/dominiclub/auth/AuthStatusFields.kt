/*
 * Auth-status field names; each constant carries a string equal to its own name.
 */
package com.quanevo.dominiclub.auth

enum class AuthStatusFields(val field: String) {
    AuthStatus("AuthStatus"),
    AuthLogin("AuthLogin"),
    AuthRegister("AuthRegister"),
    AuthType("AuthType"),
    AuthLogout("AuthLogout"),
}
