/*
 * Sugar ORM record holding the schedule text. SchedulesTask keeps it as one row by updating the
 * first row rather than adding more.
 */
package com.services.barralibre.barapp.entities;

import com.orm.SugarRecord;

public class BAConfiguration extends SugarRecord{

	private String schedule_text;	
	
	public BAConfiguration(){
		
	}

	public BAConfiguration(String schedule_text){		
		this.schedule_text = schedule_text;
	}

	public String getSchedule_text() {
		return schedule_text;
	}

	public void setSchedule_text(String schedule_text) {
		this.schedule_text = schedule_text;
	}
	
	
	
}
