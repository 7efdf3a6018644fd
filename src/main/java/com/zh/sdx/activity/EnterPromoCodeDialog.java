/*
 * Lets the user submit a promo code and, when the server accepts it, updates the cached user's
 * recommender and refreshes the host screen. The layout is inflated in onCreateView, the buttons
 * are wired in onViewCreated, and onStart widens the window once the dialog exists. The host
 * activity must be a UserCenterActivity, since the success path casts to it.
 */
package com.zh.sdx.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.bean.EnterPromoCode;
import com.zh.sdx.bean.EnterPromoResponse;
import com.zh.sdx.net.OkHttpClientManager;

public class EnterPromoCodeDialog extends DialogFragment {

    private EditText mEditText;

    /**
     * The arguments bundle is empty; setting it keeps the fragment recreatable by the system
     * through its default constructor.
     */
    public static EnterPromoCodeDialog newInstance() {
        Bundle args = new Bundle();

        EnterPromoCodeDialog fragment = new EnterPromoCodeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        // 获取dialog
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, so the resize is skipped
        // then.
        if (dialog != null) {

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            // 获取屏幕宽高，设置DialogFragment宽度为屏幕宽度90%
            int width = (int) (dm.widthPixels * 0.9);
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_enter_promo_code, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEditText = view.findViewById(R.id.editText);
        // Cancel closes without sending anything.
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btnConfirm).setOnClickListener(v -> {
            String promoCode = mEditText.getText().toString();
            // An empty code closes the dialog just like Cancel, with no request.
            if(TextUtils.isEmpty(promoCode)) {
                dismiss();
            } else {
                // The code is posted as JSON to the relative setRecommendCode path; the reply may
                // arrive after the dialog has been dismissed.
                OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/setRecommendCode"), new EnterPromoCode(promoCode), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<EnterPromoResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // The dialog stays open after a network error, so the user can retry. The
                        // application shows the toast, as the dialog may be detached by now.
                        Toast.makeText(MyApplication.myApplication, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(EnterPromoResponse response) {
                        // A code of 1 means accepted. The cached user's recommender is updated
                        // before the host screen redraws from it, and the dialog closes.
                        if(response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                            MyApplication.myApplication.userInfo.getUser().recommender = response.recommender;
                            // If the host is gone when the reply arrives, the cache is still
                            // updated but no redraw or dismiss happens; dismissAllowingStateLoss
                            // avoids an exception when state has already been saved.
                            if(getActivity() != null) {
                                ((UserCenterActivity) getActivity()).initPromoCode();
                                dismissAllowingStateLoss();
                            }
                        } else {
                            // A rejected code is cleared while the dialog stays open, so the user
                            // can type another.
                            mEditText.setText("");
                        }
                        // The server's info text is shown for both outcomes, by the application
                        // since the dialog may be detached.
                        Toast.makeText(MyApplication.myApplication, response.info, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
