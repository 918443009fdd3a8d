package ro.quavirix.app;

public final class R {
  private R() {}

  public static final class mipmap {
    public static int ic_launcher = 2131230720;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131296257;

    private string() {}
  }

  public static final class style {
    public static int Theme_QuaviRix = 2131361800;

    private style() {}
  }
}
