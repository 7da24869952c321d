/*
 * Shows a crash-report upload prompt from an activity whose own window is hidden. onCreate copies
 * the crash signature, log path, name and version from the launching intent, then asks
 * CrashUploader.shouldUpload whether to prompt at all, ending the process if not. Choosing upload
 * starts UploadTask on a background thread and shows a progress dialog, and the task's status then
 * picks the success or error dialog. Every dialog is non-cancelable and every button ends in
 * finishAndExit. The dialog field holds the dialog most recently built, so the task can dismiss
 * it.
 */
package org.belvera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import unnamed.CrashUploader;
import unnamed.R;

public class UploadActivity extends Activity
{
    /**
     * Assigned in onCreate; UploadTask and the shouldUpload check both use it.
     */
    Context context;
    
    private String crashSignature;
    private String logPath;
    private String crashName;
    private String crashVersion;
    
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        context = this;
        // Hides the activity's own window, so only the dialogs appear.
        setVisible(false);
        
        Intent intent = getIntent();
        
        // With no intent the four fields stay null, and those nulls still reach upload and the
        // message formatting.
        if (intent != null)
        {
            crashSignature = intent.getStringExtra("es_hs");
            logPath = intent.getStringExtra("es_lb");
            crashName = intent.getStringExtra("es_nm");
            crashVersion = intent.getStringExtra("es_vr");
        }
        
        if (CrashUploader.shouldUpload(context))
        {
            // showDialog builds the dialog through onCreateDialog the first time this ID is shown.
            showDialog(DIALOG_UPLOAD);
        }
        else
        {
            finishAndExit();
        }
    }
    
    /**
     * Takes its inputs from the outer activity's fields, not from execute's arguments, and returns
     * the uploader's integer status to onPostExecute on the main thread.
     */
    final class UploadTask extends AsyncTask<String, Integer, Integer>
    {
        @Override
        protected final void onPreExecute()
        {
            super.onPreExecute();
        }
        
        @Override
        protected final Integer doInBackground(String... params)
        {
            return new CrashUploader(context).upload(crashSignature, crashName, crashVersion);
        }
        
        @Override
        protected final void onPostExecute(Integer status)
        {
            super.onPostExecute(status);
            
            try
            {
                // By now this is normally the progress dialog, because UploadListener shows it
                // right after starting the task.
                if (dialog != null)
                    dialog.dismiss();
                
                // A non-negative status counts as success: 0 leads to DIALOG_OK and -1 to
                // DIALOG_ERROR. A null status fails to unbox and lands in the catch below.
                if (status >= 0)
                    showDialog(DIALOG_OK);
                else
                    showDialog(DIALOG_ERROR);
            }
            catch (Exception e)
            {
                // Any failure while dismissing or showing a dialog ends the process instead of
                // leaving it open.
                finishAndExit();
            }
        }
    }
    
    final void finishAndExit()
    {
        finish();
        // Terminates the whole process after finishing, which also stops the upload thread and
        // anything else running in it.
        System.exit(0);
    }
    
    /**
     * IDs for showDialog. onCreateDialog treats every ID other than 1 and 2 as a result dialog,
     * and only 3 means success.
     */
    private static final int DIALOG_UPLOAD = 1;
    private static final int DIALOG_PROGRESS = 2;
    private static final int DIALOG_OK = 3;
    private static final int DIALOG_ERROR = 4;
    
    private Dialog dialog;
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        if (DIALOG_UPLOAD == id)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.cr_title);
            // The log path is inserted into the message string; it may be null if the intent
            // lacked it.
            builder.setMessage(getString(R.string.cr_upload_description, this.logPath));
            builder.setPositiveButton(R.string.cr_btn_upload, new UploadListener(this));
            builder.setNegativeButton(R.string.cr_btn_cancel, new CancelListener(this));
            
            this.dialog = builder.create();
            // Non-cancelable, so the back key cannot dismiss the prompt and one of the two buttons
            // must be pressed.
            this.dialog.setCancelable(false);
        }
        else if (DIALOG_PROGRESS == id)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.cr_title);
            builder.setMessage(R.string.cr_upload_progress);
            // Hiding the progress dialog exits the process, which ends the upload still in
            // progress.
            builder.setNegativeButton(R.string.crash_button_hide, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        finishAndExit();
                    }
                });
            
            this.dialog = builder.create();
            this.dialog.setCancelable(false);
        }
        else
        {
            boolean uploadOk = DIALOG_OK == id;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.cr_title);
            builder.setMessage(getString(
                    uploadOk ? R.string.cr_upload_ok : R.string.cr_upload_error
                    , this.logPath));
            
            // Both result buttons lead to the same exit, whatever their labels.
            builder.setPositiveButton(R.string.cr_btn_start, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finishAndExit();
                    }
                });
            builder.setNegativeButton(R.string.cr_btn_nostart, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finishAndExit();
                    }
                });
            
            this.dialog = builder.create();
            this.dialog.setCancelable(false);
        }
        
        return this.dialog;
    }
    
    /**
     * A static nested class given the activity explicitly, so it can create the inner UploadTask
     * through it.
     */
    final static class UploadListener implements DialogInterface.OnClickListener
    {
        final UploadActivity activity;
        
        UploadListener(UploadActivity activity)
        {
            this.activity = activity;
        }
        
        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
            // Starts the task before showing the progress dialog. onPostExecute is posted to the
            // main thread and cannot run until this click handler returns, so the progress dialog
            // always exists by then.
            activity.new UploadTask().execute((String) null);
            activity.showDialog(DIALOG_PROGRESS);
        }
    }
    
    final static class CancelListener implements DialogInterface.OnClickListener
    {
        final UploadActivity activity;
        
        CancelListener(UploadActivity activity)
        {
            this.activity = activity;
        }
        
        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
            // Records the refusal before exiting, since the exit stops the process.
            CrashUploader.recordCancel(activity);
            activity.finishAndExit();
        }
    }
}
