package life.inaction.ironfist;

/**
 * View ids that the app reads by name, each equal to its R.id value.
 */
public final class ViewIds {
  public static final int appListRecyclerView = R.id.appListRecyclerView;

  public static final int emptyText = R.id.emptyText;

  public static final int iconImageView = R.id.iconImageView;

  public static final int nameTextView = R.id.nameTextView;

  public static final int ruleSelector = R.id.ruleSelector;

  public static final int toolBar = R.id.toolBar;
}
