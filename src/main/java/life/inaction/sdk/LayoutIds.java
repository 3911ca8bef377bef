package life.inaction.sdk;

/**
 * Layout ids that the SDK reads by name, each equal to its R.layout value.
 */
public final class LayoutIds {
  public static final int inaction_activity_feedback = R.layout.inaction_activity_feedback;

  public static final int inaction_dialog_base = R.layout.inaction_dialog_base;
}
