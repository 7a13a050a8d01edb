/*
 * Plain holder for one category: its id, its Sinhala and English names and its view count, each
 * kept as the string it is set to.
 */
package lk.bhasha.rupa.models;

public class Category {
    /**
     * Views are held as text, so two values compare as strings: "10" sorts before "9".
     */
    private String categoryId, categoryNameSi, categoryNameEn, categoryViews;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryNameSi() {
        return categoryNameSi;
    }

    public void setCategoryNameSi(String categoryNameSi) {
        this.categoryNameSi = categoryNameSi;
    }

    public String getCategoryNameEn() {
        return categoryNameEn;
    }

    public void setCategoryNameEn(String categoryNameEn) {
        this.categoryNameEn = categoryNameEn;
    }

    public String getCategoryViews() {
        return categoryViews;
    }

    public void setCategoryViews(String categoryViews) {
        this.categoryViews = categoryViews;
    }
}
