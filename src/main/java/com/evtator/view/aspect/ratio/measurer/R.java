package com.evtator.view.aspect.ratio.measurer;

public final class R {
  public static final class attr {
  }
  public static final class string {
    public static int app_name=0x7f020000;
  }
  public static final class style {
    public static int AppTheme=0x7f030000;
  }
}
