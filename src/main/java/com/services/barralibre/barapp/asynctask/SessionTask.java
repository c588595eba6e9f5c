/*
 * Sends a Facebook token to the sessions endpoint in the background and passes the JSON reply to
 * AuthActivity.onSessionChecked on the UI thread. For an existing user (new_user false), the user
 * object and authentication token are stored before the callback, which receives the user object.
 * For a new user nothing is stored, and the callback receives the server's basic_info instead.
 */
package com.services.barralibre.barapp.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.services.barralibre.barapp.AuthActivity;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.RequestHelper;
import com.services.barralibre.barapp.entities.BAUser;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionTask extends AsyncTask<Void, Void, String>{

	private String fb_token;
	private final Activity parentActivity;

	public SessionTask(Activity parentActivity,String fb_token){
		this.fb_token = fb_token;
		this.parentActivity = parentActivity;
	}
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();					
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String url = Constants.BASE_URL + "/sessions/";
		JSONObject object = new JSONObject();	
		// Body shape: {"session": {"fb_auth": token}}.
		JSONObject sessionObject = new JSONObject();
		StringEntity entity = null;
		
		try {
			sessionObject.put("fb_auth", this.fb_token );			
			object.put("session", sessionObject);
			
			try {
				entity = new StringEntity(object.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}			
						
		} catch (JSONException e) {
			e.printStackTrace();
		}		
						
		String serverResponse = RequestHelper.obtainResponsePostNoAuthentication(url, entity);
		return serverResponse;
	}
	
	@Override
	protected void onPostExecute(String serverResponse) {		
		// A reply equal to "error" in any case, success false, or a JSON failure each show the
		// same failure toast, and none of them calls the activity back.
		if(!serverResponse.equalsIgnoreCase("error")){
			JSONObject jsonData;
			try {
				jsonData = new JSONObject(serverResponse);
				if(jsonData.getBoolean("success")){								
					saveUserCreated(jsonData.getJSONObject("data"));																						
				}else{							
					Toast.makeText(this.parentActivity, "No se ha podido registrar el usuario, intente de nuevo más tarde", Toast.LENGTH_LONG).show();									
				}															
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this.parentActivity, "No se ha podido registrar el usuario, intente de nuevo más tarde", Toast.LENGTH_LONG).show();
			}				
		}else{									
			Toast.makeText(this.parentActivity, "No se ha podido registrar el usuario, intente de nuevo más tarde", Toast.LENGTH_LONG).show();									
		}
	}

	private void saveUserCreated(JSONObject jsonData) throws JSONException{
		// The user and token are stored before onSessionChecked, so the activity can rely on them
		// for an existing user.
		if(jsonData.getBoolean("new_user")== false){
			JSONObject user = jsonData.getJSONObject("user");					
			BAUser.storeUserObject(user);					
			BAUser.storeAuthToken(user.getString("authentication_token"), this.parentActivity);
			finishSessionReview(jsonData.getBoolean("new_user"), jsonData.getJSONObject("user"));
		}else{
			finishSessionReview(jsonData.getBoolean("new_user"), jsonData.getJSONObject("basic_info"));
		}		
	}
	
	/**
	 * This method is public but casts the parent to AuthActivity, so it throws ClassCastException
	 * for any other Activity.
	 */
	public void finishSessionReview(Boolean is_new_user, JSONObject basic_info){
		((AuthActivity) this.parentActivity).onSessionChecked(is_new_user, basic_info);
	}	
}
