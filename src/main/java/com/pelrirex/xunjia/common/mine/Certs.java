/*
 * Response model that carries a CertsData payload in its data field.
 */
package com.pelrirex.xunjia.common.mine;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

public class Certs extends CustomDataModel {

    public CertsData data;

}
