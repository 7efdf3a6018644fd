package com.zh.sdx.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.zh.sdx.R;
import com.zh.sdx.util.SharePreferencesUtil;

/**
 * Shows the text of a push message with an OK button, which forgets the stored "push_body" and
 * calls the listener.
 */
public class PushMessageDialog extends DialogFragment {

    public interface OnCloseListener {
        void onClose();
    }

    private OnCloseListener listener;

    /**
     * The body travels in the arguments bundle so it survives the fragment being recreated.
     */
    public static PushMessageDialog newInstance(String body) {
        Bundle bundle = new Bundle();
        bundle.putString("body", body);
        PushMessageDialog dialog = new PushMessageDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setListener(OnCloseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only OK closes it, so the listener always runs.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("body"))
                .setPositiveButton(R.string.lable_name_confirm, (dialog, which) -> {
                    SharePreferencesUtil.saveStringData("push_body", "");
                    listener.onClose();
                })
                .create();
    }
}
