package com.obdaren.island.android.resources;

public final class R {
  private R() {
  }

  public static final class xml {
    public static final int network_security_config = 2131623936;

    private xml() {
    }
  }
}
