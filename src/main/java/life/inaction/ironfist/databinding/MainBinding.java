/*
 * Abstract binding for activity_main: it keeps the four views that MainBindingImpl hands up from
 * its mapped bindings array, and the view model it binds from.
 */
package life.inaction.ironfist.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import life.inaction.ironfist.ui.main.MainViewModel;

/**
 * Binding of activity_main. Assign the view model through setViewModel, which rebinds.
 */
public abstract class MainBinding extends ViewDataBinding {
  public final Toolbar toolBar;
  public final TextView emptyText;
  public final FloatingActionButton startVpnButton;
  public final RecyclerView appListRecyclerView;

  /**
   * Set only by the subclass's setViewModel; getViewModel returns null until then.
   */
  protected MainViewModel mViewModel;

  protected MainBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Toolbar toolBar, TextView emptyText, FloatingActionButton startVpnButton,
        RecyclerView appListRecyclerView) {
    // MainBindingImpl passes 2 as the local field count, one slot each for searchKeyword and
    // showAllAppsState.
    super(_bindingComponent, _root, _localFieldCount);
    this.toolBar = toolBar;
    this.emptyText = emptyText;
    this.startVpnButton = startVpnButton;
    this.appListRecyclerView = appListRecyclerView;
  }

  public MainViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setViewModel(MainViewModel viewModel);
}
