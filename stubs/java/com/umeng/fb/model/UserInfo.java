// Stand-in for the Umeng feedback SDK's UserInfo: the contact details (e.g. "email", "phone") and
// age group a user attaches to their feedback.
package com.umeng.fb.model;

import java.util.Map;

public class UserInfo {

    private Map<String, String> contact;
    private int ageGroup;

    /** May be null when no contact was set. */
    public Map<String, String> getContact() {
        return contact;
    }

    public void setContact(Map<String, String> contact) {
        this.contact = contact;
    }

    public int getAgeGroup() {
        return ageGroup;
    }

    public void setAgeGroup(int ageGroup) {
        this.ageGroup = ageGroup;
    }
}
