/*
 * Holds one holiday row's date and shift strings for CancelHolidayAdapter. It has no equals
 * override, so the adapter's list removal matches only this exact instance.
 */
package garnovex.in.hmslite.helper;

public class CancelHolidayPOJO {

    private String holidayDate;
    private String shift;

    public CancelHolidayPOJO() {
    }

    public CancelHolidayPOJO(String holidayDate, String shift) {
        this.holidayDate = holidayDate;
        this.shift = shift;
    }

    public String getHolidayDate() {
        return holidayDate;
    }

    public void setHolidayDate(String holidayDate) {
        this.holidayDate = holidayDate;
    }

    public String getShift() {
        return shift;
    }

    public void setShift(String shift) {
        this.shift = shift;
    }
}
