/*
 * Holds a page of system messages plus top and zaobao sections, each an inner class wrapping one
 * list.
 */
package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;
import com.pelrirex.api.manager.model.db.MessageBusiness;
import com.pelrirex.api.manager.model.db.MessageTop;
import com.pelrirex.api.manager.model.db.ZaoBaoInfo;

import java.util.List;

public class MessageSystem extends BaseInfo {

    public String recent_read;
    public String load_completed;
    public String time;
    public Top top;
    public MessageZaoBao zaobao;
    public List<MessageBusiness> messages;

    /**
     * This is a non-static inner class, so creating one needs an enclosing MessageSystem instance.
     */
    public class Top extends BaseInfo {
        public List<MessageTop> list;
    }

    public class MessageZaoBao extends BaseInfo {
        public List<ZaoBaoInfo> list;
    }
}
