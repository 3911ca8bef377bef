package life.inaction.sdk;

/**
 * View ids that the SDK reads by name, each equal to its R.id value.
 */
public final class ViewIds {
  public static final int alternativeButton = R.id.alternativeButton;

  public static final int appBarLayout = R.id.appBarLayout;

  public static final int dividerView = R.id.dividerView;

  public static final int messageList = R.id.messageList;

  public static final int messageText = R.id.messageText;

  public static final int primaryButton = R.id.primaryButton;

  public static final int titleText = R.id.titleText;

  public static final int toolBar = R.id.toolBar;
}
