package com.sdk.newtrend2;

public class Mission {
    public String mission_id;
    public String mission_type;
    public String getMission_id(){
        return mission_id;
    }
    public String getMission_type(){
        return mission_type;
    }
    public void setMission_id(String id) {
        mission_id = id;
    }
    public String getMission_title(){
        return mission_title;
    }
    public String getMission_messenger(){
        return mission_messenger;
    }
    public String getMission_package(){
        return mission_package;
    }
    public String getMission_keyword(){
        return mission_keyword;
    }
    public void setMission_type(String type) {
        mission_type = type;
    }
    public void setMission_title(String title) {
        mission_title = title;
    }
    public void setMission_messenger(String messenger) {
        mission_messenger = messenger;
    }
    public void setMission_package(String packageName) {
        mission_package = packageName;
    }
    public void setMission_keyword(String keyword) {
        mission_keyword = keyword;
    }
    public String mission_title;
    public String mission_messenger;
    public String mission_package;
    public String mission_keyword;
    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public String bonus;
}
