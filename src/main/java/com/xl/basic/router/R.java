package com.xl.basic.router;

public final class R {

  private R() {
    // no op
  }
}
