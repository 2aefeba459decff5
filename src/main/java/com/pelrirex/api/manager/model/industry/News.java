/*
 * Groups a news response: top items, a main NewsInfo list, a ZaoBaoInfo, base strings and a total.
 */
package com.pelrirex.api.manager.model.industry;

import com.pelrirex.api.BaseInfo;
import com.pelrirex.api.manager.model.db.ZaoBaoInfo;

import java.util.List;

public class News extends BaseInfo {
    public Top top;
    public ZaoBaoInfo zaobao;
    public List<NewsInfo> list;
    public String imgBase;
    public String linkBase;
    public int total;
    public String endofList;

    /**
     * A non-static inner class, so creating a Top needs an enclosing News instance.
     */
    public class Top extends BaseInfo {
        public List<NewsInfo> list;
    }
}
