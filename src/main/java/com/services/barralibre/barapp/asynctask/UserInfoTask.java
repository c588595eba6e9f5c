/*
 * Fetches the current user's fidelity points, avatar URL and email in the background, writes them
 * onto the stored BAUser, and then notifies the parent activity through OnFidelityPointsRetrieved.
 * With no connection it only shows a connectivity message.
 */
package com.services.barralibre.barapp.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.services.barralibre.barapp.Utils.AvailableConnection;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.RequestHelper;
import com.services.barralibre.barapp.entities.BAUser;
import com.services.barralibre.barapp.interfaces.OnFidelityPointsRetrieved;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoTask extends AsyncTask<Void, Void, Void> {
	
	private final Activity parentActivity;
	private boolean internetStatus = true;
	
	public UserInfoTask (Activity parentActivity){
		this.parentActivity = parentActivity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String url = Constants.BASE_URL + "/fidelity_points";
		
		// Getting network response. If not response, it is reported to internetStatus variable.
		String serverResponse = "";
		if(AvailableConnection.internetConnection(this.parentActivity)){
			serverResponse = RequestHelper.obtainResponseGet(url, true, this.parentActivity);
		}else{
			this.internetStatus = false;				
		}		

		// Storing network response
		if(this.internetStatus){
			try {
				JSONObject jsonData = new JSONObject(serverResponse);
				// If success is false, or parsing fails, nothing is saved, but onPostExecute still
				// reports completion because internetStatus stays true.
				if (jsonData.getBoolean("success")){
					Integer fidelity_points = jsonData.getInt("fidelity_points");
					// Updates fidelity points, avatar url and email in BAUser
					save_fidelity_points(fidelity_points,jsonData.getString("avatar_url"), jsonData.getString("user_email"));
				}
			} catch (JSONException e){
				e.printStackTrace();
			}		
		}
		
		return null;
	}
	
	/**
	 * Runs on the background thread. A missing avatar_url or user_email key throws before this is
	 * called, so the three values are written together or not at all.
	 */
	private void save_fidelity_points(Integer fidelity_points, String url, String email){
		BAUser bauser = BAUser.currentUser();
	    bauser.setFidelity_points(fidelity_points);
	    bauser.setAvatar_url(url);
	    bauser.setEmail(email);
	    bauser.save();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Void result) {
			
		if(!this.internetStatus){
			AvailableConnection.connectivityMessage("Por favor, conecta tu dispositivo a Internet..", this.parentActivity);
		}else{	
			// Reports fidelity_points retrieving it to parent activity
			((OnFidelityPointsRetrieved) this.parentActivity).onFidelityPointsRetrieved();							
		}
	}
}
