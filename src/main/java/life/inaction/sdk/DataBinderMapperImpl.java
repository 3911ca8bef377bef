/*
 * Resolves data-binding objects for one layout. getDataBinder looks the layout id up in layoutIds,
 * checks the root view's tag, and builds a FeedbackBindingImpl only when that tag matches. Ids it
 * does not know yield null. collectDependencies returns the base adapters mapper as its one
 * dependency. getLayoutId and convertBrIdToString are the reverse lookups for the same tag and for
 * the single binding variable.
 */
package life.inaction.sdk;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.inaction.ui.FeedbackBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_INACTIONACTIVITYFEEDBACK = 1;

  /**
   * Maps the layout resource id to the local code 1. SparseIntArray.get returns 0 for a missing
   * key, and the later > 0 checks read that 0 as an unknown layout.
   */
  public static final SparseIntArray layoutIds = new SparseIntArray(1);

  static {
    layoutIds.put(R.layout.inaction_activity_feedback, LAYOUT_INACTIONACTIVITYFEEDBACK);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A missing tag throws instead of returning null, so a view for a layout this mapper owns
      // must carry its binding tag.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_INACTIONACTIVITYFEEDBACK: {
          // The tag must equal exactly "layout/inaction_activity_feedback_0". Any other tag on
          // this known layout throws IllegalArgumentException.
          if ("layout/inaction_activity_feedback_0".equals(tag)) {
            return new FeedbackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for inaction_activity_feedback is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. This overload returns null for every layout id after
      // the check, so it never builds a binding.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Inverse of the tag check in getDataBinder. The one known tag gives the layout resource id;
    // any other value, null included, gives 0.
    return "layout/inaction_activity_feedback_0".equals(tag) ? R.layout.inaction_activity_feedback : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Binding variable id 1, named "viewModel", is the only id this mapper knows. Every other id
    // gives null.
    return localId == 1 ? "viewModel" : null;
  }
}
