/*
 * Response wrapper whose data field carries the user's verification flags.
 */
package com.pelrirex.xunjia.model.personal;

import com.pelrirex.xunjia.model.CustomDataModel;

public class Certs extends CustomDataModel {
	public CertsData data;
}
