// Stand-in for Google Play services' OAuth Scope (com.google.android.gms.common.api): only the
// members the app calls.
package com.google.android.gms.common.api

data class Scope(val scopeUri: String)
