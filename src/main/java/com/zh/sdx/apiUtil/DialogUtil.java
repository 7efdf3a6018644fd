/*
 * Keeps one global loading dialog: showDialog closes any existing one before showing a new one,
 * and closeDialog closes it.
 */
package com.zh.sdx.apiUtil;

import android.content.Context;

import com.zh.sdx.uiPlugin.progress.LoadingDialog;

public class DialogUtil {
    private static LoadingDialog loadingDialog;

    public   static  void  showDialog(Context context){
        closeDialog();
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setInterceptBack(false)
                .setLoadingText("waiting...")
                .setLoadStyle(1)
                .show();
    }

    /**
     * Errors are dropped, including those from a call made before any show.
     */
    public static void closeDialog(){
        try {
            loadingDialog.close();
        } catch (Exception e) {
        }
    }
}
