/*
 * Pairs a city and its CN label with a string array of sceneries.
 */
package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;

public class SceneryCity  extends BaseInfo {


   public String CN;
   public String city;
   public String[] scenerys;
}
