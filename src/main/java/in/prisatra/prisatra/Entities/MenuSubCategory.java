/*
 * Middle level of the Gson-mapped menu tree. It uses key "category" for its name and "child" for
 * its array of menu items, the same key names the top level uses for its sub-categories.
 */
package in.prisatra.prisatra.Entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MenuSubCategory implements Serializable {
    @SerializedName("category")
    private String mSubCategoryName;

    /**
     * Null when "child" is absent from the JSON.
     */
    @SerializedName("child")
    private MenuItem[] mMenuItemList;

    public String getmSubCategoryName() {
        return mSubCategoryName;
    }

    public void setmSubCategoryName(String mSubCategoryName) {
        this.mSubCategoryName = mSubCategoryName;
    }

    public MenuItem[] getmMenuItemList() {
        return mMenuItemList;
    }

    public void setmMenuItemList(MenuItem[] mMenuItemList) {
        this.mMenuItemList = mMenuItemList;
    }
}
