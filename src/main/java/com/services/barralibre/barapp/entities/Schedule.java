/*
 * Stores one opening interval for a day of the week as a Sugar ORM record, with start and end each
 * held as hour and minutes. getFormattedSchedules reads every stored row and groups the intervals
 * by day into flat integer lists for callers that need all schedules at once.
 */
package com.services.barralibre.barapp.entities;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Schedule extends SugarRecord {
    private int scheduleId;
    private int day_of_week;
    private int initial_hour;
    private int initial_minutes;
    private int end_hour;
    private int end_minutes;

    public Schedule(){
    }

    public Schedule(int scheduleId, int day_of_week, int initial_hour,
                    int initial_minutes, int end_hour, int end_minutes) {
        this.scheduleId = scheduleId;
        this.day_of_week = day_of_week;
        this.initial_hour = initial_hour;
        this.initial_minutes = initial_minutes;
        this.end_hour = end_hour;
        this.end_minutes = end_minutes;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public int getDay_of_week() {
        return day_of_week;
    }

    public void setDay_of_week(int day_of_week) {
        this.day_of_week = day_of_week;
    }

    public int getInitial_hour() {
        return initial_hour;
    }

    public void setInitial_hour(int initial_hour) {
        this.initial_hour = initial_hour;
    }

    public int getInitial_minutes() {
        return initial_minutes;
    }

    public void setInitial_minutes(int initial_minutes) {
        this.initial_minutes = initial_minutes;
    }

    public int getEnd_hour() {
        return end_hour;
    }

    public void setEnd_hour(int end_hour) {
        this.end_hour = end_hour;
    }

    public int getEnd_minutes() {
        return end_minutes;
    }

    public void setEnd_minutes(int end_minutes) {
        this.end_minutes = end_minutes;
    }

    public static HashMap<Integer,ArrayList<Integer>> getFormattedSchedules(){
        HashMap<Integer,ArrayList<Integer>> results = new HashMap<>();
        List<Schedule> schedules = Schedule.listAll(Schedule.class);


        // Each row adds four values in the order start hour, start minutes, end hour, end minutes,
        // and a day with several rows gets them appended in listAll order; rows 9:00-13:00 and
        // 15:30-20:00 for day 1 give 1 -> [9, 0, 13, 0, 15, 30, 20, 0].
        for (int i = 0; i < schedules.size(); i++) {
            Schedule s = schedules.get(i);
            ArrayList<Integer> mSchedule = new ArrayList<>();
            mSchedule.add(s.getInitial_hour());
            mSchedule.add(s.getInitial_minutes());
            mSchedule.add(s.getEnd_hour());
            mSchedule.add(s.getEnd_minutes());
            // containsKey decides between appending to the day's existing list and starting a new
            // one, so each day maps to exactly one list.
            if(results.containsKey(s.getDay_of_week())){
                results.get(s.getDay_of_week()).addAll(mSchedule);
            }else
                results.put(schedules.get(i).getDay_of_week(),mSchedule);
        }

        // Days with no rows are absent from the map, and an empty table yields an empty map.
        return results;
    }
}
