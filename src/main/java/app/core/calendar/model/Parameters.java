/*
 * A plain mutable record of one flag, one integer and one date, read and written through the find,
 * insert and update methods of ParametersStore.
 */
package app.core.calendar.model;

import java.util.Date;

/**
 * The single stored parameters record; a null id means it was never stored.
 */
public class Parameters {
    /**
     * Until they are set, remindUser is false, intParameter is 0 and dateParameter is null, which
     * are the Java field defaults.
     */
    private String id;
    private boolean remindUser;
    private int intParameter;
    private Date dateParameter;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isRemindUser() {
        return remindUser;
    }

    public void setRemindUser(boolean remindUser) {
        this.remindUser = remindUser;
    }

    public int getIntParameter() {
        return intParameter;
    }

    public void setIntParameter(int intParameter) {
        this.intParameter = intParameter;
    }

    public Date getDateParameter() {
        return dateParameter;
    }

    public void setDateParameter(Date dateParameter) {
        this.dateParameter = dateParameter;
    }
}
