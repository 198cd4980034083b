package com.dalsalor.DalsalorUnitySDK;

public final class R {
    private R() {
    }
}
