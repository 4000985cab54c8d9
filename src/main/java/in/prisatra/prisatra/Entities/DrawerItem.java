/*
 * Plain value holder for one list row: a title string, an int icon value, a credits flag and a
 * credit count. The constructor sets all four together, and the setters can change each one
 * afterwards.
 */
package in.prisatra.prisatra.Entities;

public class DrawerItem {
    private String mTitle;
    private int mIcon;
    private boolean hasCredits;

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public boolean isHasCredits() {
        return hasCredits;
    }

    public void setHasCredits(boolean hasCredits) {
        this.hasCredits = hasCredits;
    }

    public int getmIcon() {
        return mIcon;
    }

    public void setmIcon(int mIcon) {
        this.mIcon = mIcon;
    }

    public int getUserCredits() {
        return userCredits;
    }

    public void setUserCredits(int userCredits) {
        this.userCredits = userCredits;
    }

    /**
     * userCredits is kept even when hasCredits is false, and nothing here ties the two together,
     * so readers must check the flag themselves before showing the count.
     */
    private int userCredits;


    public DrawerItem(String mTitle, int mIcon, boolean hasCredits, int userCredits) {
        this.mTitle = mTitle;
        this.mIcon = mIcon;
        this.hasCredits = hasCredits;
        this.userCredits = userCredits;


    }


}
