// Stand-in for the IndexableRecyclerView library (me.yokeyword.indexablerv), which no registry serves.
package me.yokeyword.indexablerv;

/** An item of an indexed list: the text it is sorted and grouped by. */
public interface IndexableEntity {
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}
