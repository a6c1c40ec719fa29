/*
 * Splits one ItemsBean into the rows of a book-vault list: classify rows of two entries, then,
 * when present, a tag title row and tag rows of three, then a role title row and role rows of
 * three. Each BookVaultObject is built for one position and one view holder, and keeps only the
 * slice that holder type shows. getItemCount sums the same rows, and positions line up with it
 * only because both methods use the same row arithmetic.
 */
package com.evveza.adreader.viewHolder.bookVault;

import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.bean.bookVault.BookVaultBean;

import java.util.ArrayList;
import java.util.List;

public class BookVaultObject {

    private final static String TAG = "BookVaultObject";
    private String title = "";
    private String classify = "";
    private List<BookVaultBean.ItemsBean.ClassifyListBean> mClassifyListBeans = new ArrayList<>();
    private List<BookVaultBean.ItemsBean.TagListBean> mTagListBeans = new ArrayList<>();
    private List<BookVaultBean.ItemsBean.RoleListBean> mRoleListBeans = new ArrayList<>();

    /**
     * classify becomes its decimal text only when non-zero, so 0 leaves it as the empty string;
     * ClassifyViewHolder passes this value on when a card is tapped.
     */
    public BookVaultObject(BookVaultBean.ItemsBean keyWardData, int classify, int position, boolean isFilter, RecyclerView.ViewHolder viewHolder) {
        dealWithData(keyWardData, position, isFilter, viewHolder);
        if (classify != 0)
            this.classify = classify + "";
    }

    /**
     * Positions run 0..classifyIndex-1 for classify rows, then come the tag title, tag rows, role
     * title and role rows. Example with 3 classify items, 7 tags and 4 roles: classifyIndex is 2
     * and tagIndex is 3, so position 2 is the tag title, 3 to 5 are tag rows, 6 is the role title,
     * and 7 starts the roles at index (7-2-3-2)*3 = 0. An index past the end throws, is printed,
     * and leaves the lists as filled so far; null data leaves everything empty.
     */
    private void dealWithData(BookVaultBean.ItemsBean keyWardData, int position, boolean isFilter, RecyclerView.ViewHolder viewHolder) {
        if (keyWardData == null)
            return;
        try {
            int classifyIndex = 0, tagIndex = 0;
            List<BookVaultBean.ItemsBean.ClassifyListBean> classifyListBeans = keyWardData.getClassifyList();
            boolean canAddClassify = false;
            if (classifyListBeans != null && classifyListBeans.size() > 0) {
                canAddClassify = true;
                // Two classify entries per row, rounded up: 3 entries take rows 0 and 1.
                classifyIndex = (classifyListBeans.size() + 1) / 2;
            }
            if (viewHolder instanceof ClassifyViewHolder && canAddClassify) {
                // Row p shows entries 2p and 2p+1; the second is added only if it exists, so an
                // odd count leaves the last row with one entry.
                mClassifyListBeans.add(classifyListBeans.get(position * 2));
                if (position * 2 + 1 <= classifyListBeans.size() - 1)
                    mClassifyListBeans.add(classifyListBeans.get(position * 2 + 1));
            }

            List<BookVaultBean.ItemsBean.TagListBean> tagListBeans = keyWardData.getTagList();
            boolean canAddTag = false;
            if (tagListBeans != null && tagListBeans.size() > 0) {
                canAddTag = true;
                // Each tag row holds three items, rounded up, so 7 tags take 3 rows. One or two
                // tags still take one row.
                tagIndex = (tagListBeans.size() + 2) / 3;
            }

            if (viewHolder instanceof TitleViewHolder) {
                // The tag title sits right after the classify rows; any other title position,
                // including the role title when there are no tags, gets the role label.
                if (position == classifyIndex && canAddTag) {
                    title = "标签";
                } else {
                    title = "角色";
                }
            }
            if (viewHolder instanceof ThreeTagViewHolder && canAddTag) {
                // The first tag row is one past the tag title, so row classifyIndex+1 starts at
                // tag 0. The guards below let the last row hold one or two tags.
                int index = (position - classifyIndex - 1) * 3;
                mTagListBeans.add(tagListBeans.get(index));
                if ((index + 1) < tagListBeans.size()) {
                    mTagListBeans.add(tagListBeans.get(index + 1));
                }
                if ((index + 2) < tagListBeans.size()) {
                    mTagListBeans.add(tagListBeans.get(index + 2));
                }
            }

            List<BookVaultBean.ItemsBean.RoleListBean> roleListBeans = keyWardData.getRoleList();
            boolean canAddRole = false;
            if (roleListBeans != null && roleListBeans.size() > 0) {
                canAddRole = true;
            }
            if (viewHolder instanceof ThreeRoleViewHolder && canAddRole){
                int index;
                // Here tagIndex counts tag rows only, so with tags the role rows come after the
                // classify rows, the tag title, the tag rows and the role title (the extra 2);
                // without tags only the role title comes before them.
                if (tagIndex > 0){
                    index = (position - classifyIndex - tagIndex - 2) * 3 ;
                } else {
                    index = (position - classifyIndex - tagIndex - 1) * 3 ;
                }
                mRoleListBeans.add(roleListBeans.get(index));
                if ((index + 1) < roleListBeans.size()) {
                    mRoleListBeans.add(roleListBeans.get(index + 1));
                }
                if ((index + 2) < roleListBeans.size()) {
                    mRoleListBeans.add(roleListBeans.get(index + 2));
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the total row count with the same layout as dealWithData, plus one row when isFilter
     * is set. Example: 3 classify items, 7 tags and 4 roles give 2 + (3+1) + (2+1) = 9, or 10 with
     * the filter row. A null keyWardData throws inside the try, and the method returns 0.
     */
    public static int getItemCount(BookVaultBean.ItemsBean keyWardData, boolean isFilter) {
        int count = 0;
        try {
            int classifyIndex = 0, tagIndex = 0, roleIndex = 0;
            List<BookVaultBean.ItemsBean.ClassifyListBean> classifyListBeans = keyWardData.getClassifyList();
            if (classifyListBeans != null && classifyListBeans.size() > 0) {
                classifyIndex = (classifyListBeans.size() + 1) / 2;
            }

            List<BookVaultBean.ItemsBean.TagListBean> tagListBeans = keyWardData.getTagList();
            if (tagListBeans != null && tagListBeans.size() > 0) {
                // Unlike in dealWithData, tagIndex here also counts the title row.
                tagIndex = (tagListBeans.size() + 2) / 3;
                //标题
                tagIndex++;
            }

            List<BookVaultBean.ItemsBean.RoleListBean> roleListBeans = keyWardData.getRoleList();
            if (roleListBeans != null && roleListBeans.size() > 0) {
                roleIndex = (roleListBeans.size() + 2) / 3;
                //标题
                roleIndex++;
            }
            count = classifyIndex + tagIndex + roleIndex;
            if (isFilter)
                count++;
        } catch (Exception e){
            e.printStackTrace();
        }
        return count;
    }

    public String getClassify() {
        return classify;
    }

    public String getTitle() {
        return title;
    }

    public List<BookVaultBean.ItemsBean.ClassifyListBean> getmClassifyListBeans() {
        return mClassifyListBeans;
    }

    public List<BookVaultBean.ItemsBean.RoleListBean> getmRoleListBeans() {
        return mRoleListBeans;
    }

    public List<BookVaultBean.ItemsBean.TagListBean> getmTagListBeans() {
        return mTagListBeans;
    }
}
