package com.pelrirex.xunjia.common.airticket.model;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

public class PassengerUsedNum extends CustomDataModel {
    public UsedNumData data;

    /**
     * UsedNumData is neither Serializable nor a BaseModel.
     */
    public class UsedNumData {
        /**
         * Both counts are text, so parse them before comparing; as strings, "9" sorts after "10".
         */
        public String usedNum;
        public String limitNum;
        /** Id of the used-passenger record the server stored. */
        public String passengerId;
    }
}
