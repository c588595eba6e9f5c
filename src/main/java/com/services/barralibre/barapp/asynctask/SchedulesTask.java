/*
 * Downloads the active schedules and the schedule text for one company, mirrors them into the
 * local Sugar tables, then notifies the hosting CategoriesFragment. onPreExecute takes a snapshot
 * of the stored schedules. doInBackground checks connectivity, fetches, and rewrites the
 * BAConfiguration and Schedule rows. onPostExecute either shows a connectivity message or calls
 * onSchedulesRetrieved. internetStatus is the only signal passed from the background step to the
 * UI step, and it turns false only when no connection is detected.
 */
package com.services.barralibre.barapp.asynctask;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.services.barralibre.barapp.CategoriesFragment;
import com.services.barralibre.barapp.Utils.AvailableConnection;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.RequestHelper;
import com.services.barralibre.barapp.entities.BAConfiguration;
import com.services.barralibre.barapp.entities.Schedule;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchedulesTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG_SCHEDULES = "schedules";
    private static final String TAG_ID = "id";
    private static final String TAG_DAY_OF_WEEK = "day_of_week";
    private static final String TAG_INITIAL_HOUR = "initial_hour";
    private static final String TAG_INITIAL_MINUTES = "initial_minutes";
    private static final String TAG_END_HOUR = "end_hour";
    private static final String TAG_END_MINUTES = "end_minutes";
    private static final String TAG_SCHEDULE_TEXT_OBJ = "schedule_text";
    private static final String TAG_SCHEDULE_TEXT = "current_text";

    /**
     * Despite its name this is a Fragment. Its getActivity() supplies the Context for the
     * connectivity check and the request, and it must be a CategoriesFragment for the cast in
     * onPostExecute.
     */
    private final Fragment parentActivity;
    List<Schedule> schedules;
    private Integer company_id;
    private Boolean internetStatus = true;

    public SchedulesTask(Fragment parentActivity, Integer company_id) {
        this.company_id = company_id;
        this.parentActivity = parentActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Existing rows are replaced only once a response has been read, so with no connection or
        // an unparsable response they stay.
        this.schedules = Schedule.listAll(Schedule.class);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // company_id is appended as is, so a null id gives the query value "null".
        String url = Constants.BASE_URL + "/active_schedules?company_id=" + this.company_id;

        // Getting network response. If not response, it is reported to internetStatus variable.
        String serverResponse = "";
        if (AvailableConnection.internetConnection(this.parentActivity.getActivity())) {
            serverResponse = RequestHelper.obtainResponseGet(url, false, this.parentActivity.getActivity());
        } else {
            this.internetStatus = false;
        }

        // Storing network response
        if (this.internetStatus) {
            try {
                JSONObject jsonData = new JSONObject(serverResponse);
                JSONArray schedulesJson = jsonData.getJSONArray(TAG_SCHEDULES);
                JSONObject schedule_text = jsonData.getJSONObject(TAG_SCHEDULE_TEXT_OBJ);
                String scheduleString = schedule_text.getString(TAG_SCHEDULE_TEXT);

                // Save schedules text
                List<BAConfiguration> configurations = BAConfiguration.listAll(BAConfiguration.class);

                // BAConfiguration is kept as a single row: the first stored row is updated, and a
                // new row is created only when the table is empty.
                if (configurations.size() == 0) {
                    new BAConfiguration(scheduleString).save();
                } else {
                    BAConfiguration configuration = configurations.get(0);
                    configuration.setSchedule_text(scheduleString);
                    configuration.save();
                }

                // Save schedules
                if (this.schedules.size() > 0) {
                    Schedule.deleteAll(Schedule.class);
                }
                for (int i = 0; i < schedulesJson.length(); i++) {
                    JSONObject schedule = schedulesJson.getJSONObject(i);

                    int id = schedule.getInt(TAG_ID);
                    int day = schedule.getInt(TAG_DAY_OF_WEEK);
                    int initialHour = schedule.getInt(TAG_INITIAL_HOUR);
                    int initialMinutes = schedule.getInt(TAG_INITIAL_MINUTES);
                    int endHour = schedule.getInt(TAG_END_HOUR);
                    int endMinutes = schedule.getInt(TAG_END_MINUTES);

                    Schedule bAschedule = new Schedule(id, day, initialHour, initialMinutes, endHour, endMinutes);
                    bAschedule.save();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // A response that failed to parse leaves internetStatus true, so the fragment is still
        // notified and reads whatever rows are stored.
        if (!this.internetStatus) {
            AvailableConnection.connectivityMessage("Por favor, conecta tu dispositivo a Internet.",
                    this.parentActivity.getActivity());
        } else {
            CategoriesFragment cf = (CategoriesFragment) this.parentActivity;
            cf.onSchedulesRetrieved();
        }
    }

}
