package life.inaction.ironfist.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import life.inaction.ironfist.R;
import life.inaction.ironfist.ui.main.MainViewModel;

/**
 * Binds searchKeyword two-way to the search box, showAllAppsState to the show-all switch, and the
 * clicks of the clear button, the switch and the start button to the view model.
 */
public class MainBindingImpl extends MainBinding {
  /**
   * Slot 0 is the root, 1 to 4 the tagged search box, clear button, switch and start button.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.toolBar, 5);
    sViewsWithIds.put(R.id.emptyText, 6);
    sViewsWithIds.put(R.id.appListRecyclerView, 7);
  }

  private final EditText searchInput;
  private final Button clearSearchButton;
  private final SwitchCompat showAllSwitch;

  /**
   * 1 for searchKeyword, 2 for showAllAppsState, 4 for the view model and 8 for a full rebind.
   */
  private long mDirtyFlags = -1L;

  private final InverseBindingListener searchInputTextAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      MainViewModel viewModel = mViewModel;
      if (viewModel != null) {
        viewModel.getSearchKeyword().setValue(TextViewBindingAdapter.getTextString(searchInput));
      }
    }
  };

  public MainBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
  }

  private MainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 2
        , (Toolbar) bindings[5]
        , (TextView) bindings[6]
        , (FloatingActionButton) bindings[4]
        , (RecyclerView) bindings[7]
    );
    this.searchInput = (EditText) bindings[1];
    this.clearSearchButton = (Button) bindings[2];
    this.showAllSwitch = (SwitchCompat) bindings[3];
    ((View) bindings[0]).setTag(null);
    this.searchInput.setTag(null);
    this.clearSearchButton.setTag(null);
    this.showAllSwitch.setTag(null);
    this.startVpnButton.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (variableId == 1) {
      setViewModel((MainViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(MainViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(1);
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    if (localFieldId != 0 && localFieldId != 1) {
      return false;
    }
    synchronized (this) {
      mDirtyFlags |= localFieldId == 0 ? 0x1L : 0x2L;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    final MainViewModel viewModel = mViewModel;
    // 0xD is searchKeyword, the view model or a full rebind; 0xE the same for showAllAppsState.
    if ((dirtyFlags & 0xDL) != 0L) {
      LiveData<String> searchKeyword = viewModel != null ? viewModel.getSearchKeyword() : null;
      updateLiveDataRegistration(0, searchKeyword);
      TextViewBindingAdapter.setText(searchInput, searchKeyword != null ? searchKeyword.getValue() : null);
    }
    if ((dirtyFlags & 0xEL) != 0L) {
      LiveData<Boolean> showAll = viewModel != null ? viewModel.getShowAllAppsState() : null;
      updateLiveDataRegistration(1, showAll);
      showAllSwitch.setChecked(safeUnbox(showAll != null ? showAll.getValue() : null));
    }
    // Listeners are attached on full rebinds only; they read the view model when clicked.
    if ((dirtyFlags & 0x8L) != 0L) {
      TextViewBindingAdapter.setTextWatcher(searchInput, null, null, null, searchInputTextAttrChanged);
      clearSearchButton.setOnClickListener(view -> {
        if (mViewModel != null) mViewModel.clearSearch();
      });
      showAllSwitch.setOnClickListener(view -> {
        if (mViewModel != null) mViewModel.toggleShowAllApps();
      });
      startVpnButton.setOnClickListener(view -> {
        MainViewModel model = mViewModel;
        if (model == null) return;
        // While the firewall runs the button stops it; otherwise it starts it.
        if (safeUnbox(model.getVpnStatus().getValue())) {
          model.stopVpn();
        } else {
          model.toggleVpn();
        }
      });
    }
  }
}
