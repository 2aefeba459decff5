/*
 * Maps a list of air-ticket order summaries: data holds an AirticketOrderList with a total and a
 * List of AirticketOrder rows whose fields are all Strings. Both nested types are non-static inner
 * classes, so each instance keeps a reference to its enclosing AirticketOrderListInfo.
 */
package com.pelrirex.xunjia.common.airticket.model;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;
import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class AirticketOrderListInfo extends CustomDataModel implements Serializable {
    private static final long serialVersionUID = 8681636238721532104L;
    public AirticketOrderList data;
    public class AirticketOrderList extends BaseModel implements Serializable{
        private static final long serialVersionUID = 2013194706037915484L;
        /**
         * Nothing here ties total to list.size().
         */
        public int total;
        public List<AirticketOrder> list;
    }

    public class AirticketOrder extends BaseModel implements Serializable{
        private static final long serialVersionUID = -4545396263309797099L;
        public String order_status;
        public String order_status_cn;
        public String person_type;
        public String departTime;
        public String order_no;
        public String passengers_num;
        public String airCompany;
        public String cabin;
        public String total_price;
        public String departCityName;
        public String arriveCityName;
        public String create_time;
    }
}
