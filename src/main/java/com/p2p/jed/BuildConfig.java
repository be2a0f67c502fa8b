package com.p2p.jed;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
