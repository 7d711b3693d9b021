/*
 * Runs a user check in the background and reports failure with a toast on the UI thread.
 * doInBackground delegates to checkUser, which yields one of three strings, and onPostExecute
 * hands that string to showResultToast.
 */
package com.galridex.reader.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.api.ApiClient;
import app.api.HttpResponse;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;

import java.io.IOException;
import java.util.HashMap;

/**
 * Requests users/{first}/{second} and shows a toast when the request does not succeed.
 */
public class CheckUserTask extends AsyncTask<String, String, String> {

	private final Context context;

	public CheckUserTask(Context context) {
		this.context = context;

	}

	protected String checkUser(String... params) {
		if(!AppUtils.isNetworkAvailable(context))
			return "no_internet";
		// Kept when postForm throws, so an IOException is judged by this default status code.
		HttpResponse response=new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
		HashMap headers = new HashMap();
		
		try {
			// params[0] and params[1] form the request path, so at least two parameters are
			// required.
			response=ApiClient.postForm("users/"+params[0]+"/"+params[1], headers);
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		if(response.getStatusCode() ==200)
			return "true";
			
		return "false";
	}
	
	@Override
	protected String doInBackground(String... params) {
		return checkUser(params);
	}

	@Override
	protected void onPostExecute(String result) {
        showResultToast(result);
	}

	protected void showResultToast(String result){
        super.onPostExecute(result);
        ApplicationLevel applicationLevel = ApplicationLevel.getInstance();
        // Success shows nothing. Only the offline result and the other failure results produce a
        // toast.
        if(result.equalsIgnoreCase("true")) {
        } else {
            if(result.equalsIgnoreCase("no_internet")) {
				Toast.makeText(context,
						applicationLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"),
						Toast.LENGTH_LONG).show();
            } else {
				Toast.makeText(context,
						applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
						Toast.LENGTH_LONG).show();
			}
        }
    }
}
