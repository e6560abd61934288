package com.seldevel.mdid;

public final class R {
    private R() {}
}
