package com.nc.nico;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
