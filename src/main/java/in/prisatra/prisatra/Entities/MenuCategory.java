/*
 * Gson-mapped top level of a menu tree: a category name read from key "category" and its
 * sub-categories read from key "child". It is serializable so a whole tree can be passed as one
 * object.
 */
package in.prisatra.prisatra.Entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MenuCategory implements Serializable {

    @SerializedName("category")
    private String mCategory;

    /**
     * Null when the JSON has no "child" key, so code walking the tree must check for null before
     * iterating.
     */
    @SerializedName("child")
    private MenuSubCategory[] mMenuSubCategory;

    public String getmCategory() {
        return mCategory;
    }

    public void setmCategory(String mCategory) {
        this.mCategory = mCategory;
    }

    public MenuSubCategory[] getmMenuSubCategory() {
        return mMenuSubCategory;
    }

    public void setmMenuSubCategory(MenuSubCategory[] mMenuSubCategory) {
        this.mMenuSubCategory = mMenuSubCategory;
    }
}
