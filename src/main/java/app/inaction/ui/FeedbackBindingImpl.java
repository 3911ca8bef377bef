/*
 * Binds the feedback screen's input, send button and progress bar to a FeedbackViewModel through
 * data binding. Changes arrive as bits in mDirtyFlags: 1 for the message text LiveData, 2 for
 * isSending, 4 for a new view model and 8 for invalidateAll. onFieldChange, setViewModel or
 * invalidateAll sets these bits, and each is followed by a rebind request. executeBindings then
 * takes and clears the bits and updates only the views they touch. Typing flows back the other
 * way, because the text watcher writes into viewModel.messageInput and that change sets bit 1
 * again.
 */
package app.inaction.ui;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.chat.ChatSendClickListener;
import app.feedback.ui.FeedbackViewModel;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;

import life.inaction.sdk.R;

public class FeedbackBindingImpl extends FeedbackBindingBase implements ChatSendClickListener.Host {

    public final View.OnClickListener mboundView2androidViewViewOnClickListener;

    public long mDirtyFlags = -1L;
    /**
     * Two-way link for the input: reads the view's text and stores it in viewModel.messageInput,
     * doing nothing when the view model or its LiveData is null.
     */
    public androidx.databinding.InverseBindingListener messageInputandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            String text = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(messageInput);
            FeedbackViewModel viewModel = FeedbackBindingImpl.this.viewModel;
            if ((viewModel != null)) {
                MutableLiveData<String> messageInput = viewModel.messageInput;
                if ((messageInput != null)) {
                    messageInput.setValue(text);
                }
            }
        }
    };
    /**
     * Views with no expressions, at bindings indexes 4 to 7; indexes 0 to 3 hold the root and the
     * three bound views.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.appBarLayout, 4);
        sViewsWithIds.put(R.id.toolBar, 5);
        sViewsWithIds.put(R.id.messageList, 6);
        sViewsWithIds.put(R.id.dividerView, 7);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids match the updateLiveDataRegistration(0, ...) and (1, ...) calls in
        // executeBindings(), with 0 for the text and 1 for isSending.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelMessageInput((MutableLiveData<String>) object, fieldId);
            case 1:
                return onChangeViewModelIsSending((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    /**
     * Only fieldId 0, the id that LiveData changes arrive with, sets bit 1; returning true makes
     * the base class request a rebind.
     */
    private boolean onChangeViewModelMessageInput(MutableLiveData<String> ViewModelMessageInput, int fieldId) {
        if ((fieldId == 0)) {
            synchronized (this) {
                mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Same as above for isSending, setting bit 2.
     */
    private boolean onChangeViewModelIsSending(LiveData<Boolean> ViewModelIsSending, int fieldId) {
        if ((fieldId == 0)) {
            synchronized (this) {
                mDirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags under one lock, so a change arriving while the views update
        // sets bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        String viewModelMessageInputGetValue = null;
        boolean messageInputIsNotEmpty = false;
        LiveData<Boolean> viewModelIsSending = null;
        Boolean viewModelIsSendingGetValue = null;
        boolean notSending = false;
        int progressBarAndroidVisibility = 0;
        int sendButtonAndroidVisibility = 0;
        boolean messageInputandroidEnabled = false;
        boolean sendButtonAndroidEnabled = false;
        FeedbackViewModel viewModel = this.viewModel;
        // 0xF is any of the four input bits, and any of them recomputes the text and the button's
        // enabled state.
        final long dirtyFlagsAndF = (dirtyFlags & 0xFL);
        if (dirtyFlagsAndF != 0L) {
            MutableLiveData<String> viewModelMessageInput = null;
            if (viewModel != null) {
                viewModelMessageInput = viewModel.messageInput;
            }
            // Registers slot 0 on the current view model's LiveData, so after a view model change
            // the new LiveData is observed in place of the old one.
            updateLiveDataRegistration(0, viewModelMessageInput);
            if (viewModelMessageInput != null) {
                viewModelMessageInputGetValue = viewModelMessageInput.getValue();
            }
            // Bit 32 marks non-empty text and bit 16 empty text; bit 32 is tested below to fetch
            // isSending when the next block skips it.
            messageInputIsNotEmpty = !TextUtils.isEmpty(viewModelMessageInputGetValue);
            if (messageInputIsNotEmpty) {
                dirtyFlags |= 32L;
            } else {
                dirtyFlags |= 16L;
            }

            // 0xE is bits 2, 4 or 8; a text-only change (bit 1) skips isSending here and leaves
            // visibility alone.
            if ((dirtyFlags & 0xEL) != 0L) {
                if (viewModel != null) {
                    viewModelIsSending = viewModel.isSending;
                }
                updateLiveDataRegistration(1, viewModelIsSending);
                if (viewModelIsSending != null) {
                    viewModelIsSendingGetValue = viewModelIsSending.getValue();
                }
                // safeUnbox turns a null Boolean, as with no view model or no value yet, into
                // false, so the screen then shows as not sending.
                boolean isSending = ViewDataBinding.safeUnbox(viewModelIsSendingGetValue);
                if (isSending) {
                    dirtyFlags |= 128L;
                    dirtyFlags |= 512L;
                } else {
                    dirtyFlags |= 64L;
                    dirtyFlags |= 256L;
                }
                notSending = !isSending;
                // While sending the button keeps its space (INVISIBLE, not GONE) and the bar
                // shows.
                sendButtonAndroidVisibility = isSending ? View.INVISIBLE : View.VISIBLE;
                progressBarAndroidVisibility = isSending ? View.VISIBLE : View.GONE;
                // The input is editable only while not sending.
                messageInputandroidEnabled = ViewDataBinding.safeUnbox(notSending);
            }
        }

        // Worked case: flags 1 with text "hi" sets bit 32 and skips the 0xE block, so this block
        // reads isSending to give the enable rule below its notSending; with empty text notSending
        // stays false, and the button is disabled either way.
        if ((dirtyFlags & 0x20L) != 0L) {
            if (viewModel != null) {
                viewModelIsSending = viewModel.isSending;
            }
            updateLiveDataRegistration(1, viewModelIsSending);
            if (viewModelIsSending != null) {
                viewModelIsSendingGetValue = viewModelIsSending.getValue();
            }
            boolean isSending = ViewDataBinding.safeUnbox(viewModelIsSendingGetValue);
            if ((dirtyFlags & 0xEL) != 0L) {
                if (isSending) {
                    dirtyFlags |= 128L;
                    dirtyFlags |= 512L;
                } else {
                    dirtyFlags |= 64L;
                    dirtyFlags |= 256L;
                }
            }
            notSending = !isSending;
        }

        if (dirtyFlagsAndF != 0L) {
            // Example: text "hi" with isSending false gives enabled; the same text while sending,
            // or empty text, gives disabled.
            sendButtonAndroidEnabled = messageInputIsNotEmpty ? notSending : false;
        }

        // 0xD is bits 1, 4 or 8, so a change to isSending alone never rewrites the input's text.
        if ((dirtyFlags & 0xDL) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.messageInput, viewModelMessageInputGetValue);
        }

        //确保发送按钮和进度条不会同时显示
        if ((dirtyFlags & 0xEL) != 0L) {
            this.messageInput.setEnabled(messageInputandroidEnabled);
            this.sendButton.setVisibility(sendButtonAndroidVisibility);
            this.progressBar.setVisibility(progressBarAndroidVisibility);
        }

        // Bit 8 is set only by invalidateAll, so the watcher and click listener are installed on
        // the pass after it, not on every value change.
        if ((dirtyFlags & 8L) != 0L) {
            //设置输入框的文本变化监听和发送按钮的点击事件
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.messageInput, null, null, null,
                    this.messageInputandroidTextAttrChanged);
            this.sendButton.setOnClickListener(this.mboundView2androidViewViewOnClickListener);
        }


        if (dirtyFlagsAndF != 0L) {
            this.sendButton.setEnabled(sendButtonAndroidEnabled);
        }
    }

    /**
     * mapBindings fills an 8-slot array from the root: slot 0 is the ConstraintLayout, 1 to 3 the
     * bound views and 4 to 7 the ids in sViewsWithIds.
     */
    public FeedbackBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    public FeedbackBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are 2 local fields, ids 0 and 1, as used by onFieldChange and executeBindings().
        super(bindingComponent, root, 2
                , (AppBarLayout) bindings[4]
                , (View) bindings[7]
                , (TextInputEditText) bindings[1]
                , (RecyclerView) bindings[6]
                , (AppCompatButton) bindings[2]
                , (ProgressBar) bindings[3]
                , (MaterialToolbar) bindings[5]
        );
        // Tags are cleared once the views have been found through them.
        this.messageInput.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.sendButton.setTag(null);
        this.progressBar.setTag(null);
        setRootTag(root);
        // listeners
        this.mboundView2androidViewViewOnClickListener = new ChatSendClickListener(this, 1);
        // Sets bit 8 and requests a rebind, so the first executeBindings installs the listeners
        // and fills every view.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(FeedbackViewModel Variable) {
        this.viewModel = Variable;
        synchronized (this) {
            // Bit 4 reruns every update except listener installation.
            mDirtyFlags |= 0x4L;
        }
        // 1 is the same variable id that setVariable accepts for the view model.
        notifyPropertyChanged(1);
        requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // This replaces pending bits instead of adding to them, and 8 alone passes every mask
            // executeBindings() tests except 0x20.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 1, the view model, is known; other ids return false to tell the caller they were
        // not bound.
        if (variableId == 1) {
            setViewModel((FeedbackViewModel) variable);
            return true;
        }
        return false;
    }
}
