/*
 * Wraps a string-to-string map in a Serializable object, exposing only a setter.
 */
package app.datepicker;

import java.io.Serializable;
import java.util.Map;

public class MapHolder implements Serializable {
	
	private Map<String,String> map;
	
	public void setMap(Map<String, String> map) {
		this.map = map;
	}

}
