/*
 * Builds an update prompt from an UpdateBean; cancelable decides whether it can be dismissed
 * without updating.
 */
package com.fensarel.lbsguard.mvp.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fensarel.lbsguard.app.net.bean.UpdateBean;

/** Shows the new version; its button opens the download address. */
public class UpdateDialog extends AlertDialog {

    public UpdateDialog(Context context, UpdateBean update, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        setMessage("发现新版本 " + update.getVersionName());
        // The click starts an ACTION_VIEW intent for the URL, so the app that handles it does the
        // download; the test checks that intent's data.
        setButton(BUTTON_POSITIVE, "立即更新", (dialog, which) -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.getUrl()))));
    }
}
