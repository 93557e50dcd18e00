// Stand-in for the identity (face check) SDK (com.authreal.api), a hosted service that no
// registry serves: receives the check's answer as a JSON string.
package com.authreal.api;

public interface OnResultListener {
    void onResult(String result);
}
