/*
 * Holds one drawable resource id for a grid row.
 */
package bradezo.number.coloring;

public class PictureItem {
    private int resId;

    public int getResId()
    {
        return resId;
    }

    public void setResId(int resId)
    {
        this.resId=resId;
    }
}
