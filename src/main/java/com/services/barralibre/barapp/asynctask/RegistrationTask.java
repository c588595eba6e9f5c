/*
 * Sends a sign-up request, built from the profile fields and token given to the constructor, to
 * the registrations endpoint in the background, then reads the JSON reply on the UI thread. If the
 * reply has success true, the returned user and auth token are stored when the server marks the
 * user as new, and control then goes back to the AuthActivity. Any other outcome shows the same
 * failure toast. The parent must be an AuthActivity, because finishing casts to it.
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

public class RegistrationTask extends AsyncTask<Void, Void, String>{

	private String full_name;
	private String email;
	private String phone_number;
	private String fb_birthday;
	private String access_token;
	private String token_expires_at;
	private final Activity parentActivity;

	
	public RegistrationTask(Activity parentActivity, String full_name, String email, String fb_birthday, String phone_number, String access_token, String token_expires_at){
		this.full_name = full_name;
		this.email = email;
		this.phone_number = phone_number;
		this.fb_birthday = fb_birthday;
		this.access_token = access_token;
		this.token_expires_at = token_expires_at;
		this.parentActivity = parentActivity;
	}
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String url = Constants.BASE_URL + "/registrations/";
		// Body shape: {"user": {full_name, email, phone_number, fb_birthday}, "access_token": ...,
		// "token_expires_at": ...}.
		JSONObject object = new JSONObject();	
		JSONObject userObject = new JSONObject();
		StringEntity entity = null;
		
		try {		
			userObject.put("full_name", this.full_name);
			userObject.put("email", this.email);
			userObject.put("phone_number", this.phone_number);
			userObject.put("fb_birthday", this.fb_birthday);
			
			object.put("user", userObject);
			object.put("access_token", this.access_token);
			object.put("token_expires_at", this.token_expires_at);
			
			try {
				// Encoded as UTF-8 so that non-ASCII characters in names reach the server
				// unchanged.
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
		// The helper's reply is compared, ignoring case, with the literal "error". Any other text
		// is parsed as JSON, and a parse failure or a missing key lands in the catch with the same
		// toast.
		if(!serverResponse.equalsIgnoreCase("error")){
			JSONObject jsonData;
			try {
				jsonData = new JSONObject(serverResponse);
				
				if(jsonData.getBoolean("success")){
					// saveUserCreated runs first, so the token is stored before the activity is
					// told that registration finished. finishRegistration is still reached when
					// new_user is false, and in that case nothing is stored.
					saveUserCreated(jsonData.getJSONObject("data"));						
					finishRegistration();											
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
		if(jsonData.getBoolean("new_user")== true){
			JSONObject user = jsonData.getJSONObject("user");
					
			BAUser.storeUserObject(user);					
			BAUser.storeAuthToken(user.getString("authentication_token"), this.parentActivity);		
		}
	}
	
	private void finishRegistration(){
		((AuthActivity) this.parentActivity).onRegistrationFinished();		
	}	
}
