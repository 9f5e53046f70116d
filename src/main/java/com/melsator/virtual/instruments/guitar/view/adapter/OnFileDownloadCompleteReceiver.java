/*
 * Stores the finished download's id from the DownloadManager broadcast in the static referenceId,
 * or -1 if the id is absent. It then sends "action_download_completed" so other receivers can read
 * that id.
 */
package com.melsator.virtual.instruments.guitar.view.adapter;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnFileDownloadCompleteReceiver extends BroadcastReceiver {
    public static long referenceId;
    @Override
    public void onReceive(Context context, Intent intent) {
        referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        Intent completed = new Intent("action_download_completed");
        context.sendBroadcast(completed);
    }
}
