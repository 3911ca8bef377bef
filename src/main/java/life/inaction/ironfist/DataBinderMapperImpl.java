/*
 * Lets androidx data binding build the binding for this app's one bound layout, activity_main, and
 * lists the SDK's mapper as a dependency. A layout id is first mapped through layoutIds to a local
 * constant. A match leads to a tag check on the root view and then to a MainBindingImpl, while any
 * other layout gives null.
 */
package life.inaction.ironfist;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import life.inaction.ironfist.databinding.MainBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYMAIN = 1;

  public static final SparseIntArray layoutIds = new SparseIntArray(1);

  static {
    layoutIds.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new life.inaction.sdk.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get yields 0 for unknown ids, never 1, so other layouts fall through to null.
    if (layoutIds.get(layoutId) == LAYOUT_ACTIVITYMAIN) {
      final Object tag = view.getTag();
      // Any other tag, null included, throws instead of returning null.
      if ("layout/activity_main_0".equals(tag)) {
        return new MainBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return "layout/activity_main_0".equals(tag) ? R.layout.activity_main : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Id 1 is also the one id MainBindingImpl.setVariable accepts, as the view model.
    return localId == 1 ? "viewModel" : null;
  }
}
