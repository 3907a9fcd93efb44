package com.zalvafen.echo;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zalvafen.echo.database.EchoDatabaseContract;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.PrefsStore;

/**
 * Wipes local tables and preferences off the UI thread, then sends the user home and kills the
 * process.
 */
public class ClearDataTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    
    public ClearDataTask(){
        
    }

    /**
     * Every step uses context; the no-argument constructor leaves it null.
     */
    public ClearDataTask(Context context){
        this.context = context;
    }

	@Override
	protected Void doInBackground(Void... arg0) {
		return runClearInBackground(arg0);
	}

	@Override
	protected void onPostExecute(Void result) {
		restartApp(result);
	}
	
	protected Void runClearInBackground(Void... arg0){
		// All exceptions are swallowed, so onPostExecute still restarts the app even if a delete
		// fails part way.
		try {
			clearAllData();
		} catch (Exception e) {}
		return null;
	}

	protected void restartApp(Void result) {
		super.onPostExecute(result);
        DialogUtil.dismissProgressDialog(context);
        // 回到桌面后结束进程
        Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
        mHomeIntent.addCategory(Intent.CATEGORY_HOME);
        // Required when context is not an Activity.
        mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mHomeIntent);
        // Runs after the home intent is sent, so the user is left on the launcher.
        System.exit(0);
	}
	

	protected void clearAllData() {
	    ContentResolver resolver = context.getContentResolver();
	    resolver.delete(EchoDatabaseContract.CzRecordColumns.contentUri, null, null);
	    resolver.delete(EchoDatabaseContract.CallRecordColumns.contentUri, null, null);
	    resolver.delete(EchoDatabaseContract.MsgRecordColumns.contentUri, null, null);
	    resolver.delete(EchoDatabaseContract.BlackRecordColumns.contentUri, null, null);
	    resolver.delete(EchoDatabaseContract.SmsColumns.contentUri, null, null);
	    resolver.delete(EchoDatabaseContract.ThreadColumns.contentUri, null, null);
	    resolver.delete(EchoDatabaseContract.CallColumns.contentUri, null, null);
	    resolver.delete(EchoDatabaseContract.GroupColumns.contentUri, null, null);
	    resolver.delete(EchoDatabaseContract.ContactColumns.contentUri, null, null);
	    PrefsStore.getInstance().resetPreferences(context);
	    PrefsStore.getInstance().clearAccount(context);
    }

}
