/*
 * Performs the same crash upload as UploadActivity without any prompt or result dialog. It runs on
 * IntentService's worker thread, reads the same intent extras, and uploads only when
 * CrashUploader.shouldUpload allows it.
 */
package org.belvera;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import unnamed.CrashUploader;

public class UploadService extends IntentService
{
    public UploadService()
    {
        // This name labels the IntentService's worker thread.
        super("UploadService");
    }
    
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (null != intent)
        {
            String sig = intent.getStringExtra("es_hs");
            intent.getStringExtra("es_lb");
            String name = intent.getStringExtra("es_nm");
            String version = intent.getStringExtra("es_vr");
            
            Context ctx = getApplicationContext();
            // This is the same gate the activity uses. When it says no, the intent is dropped
            // silently.
            if (CrashUploader.shouldUpload(ctx))
            {
                new CrashUploader(ctx).upload(sig, name, version);
            }
        }
        
    }
}
