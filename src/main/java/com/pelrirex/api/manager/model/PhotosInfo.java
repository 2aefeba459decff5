/*
 * Describes a page of photos: a total, a base image URL, an album name and Photo entries. Each
 * Photo carries its own Info of scenery, tags, type and city.
 */
package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;

import java.util.List;

/**
 *
 *{
 *  "list" : {"xxx","yyy","zzz"},
 *  "imgUrlBase" : "",
 *  "total" : 30
 *}
 */
public class PhotosInfo extends BaseInfo {

    public static class Photo extends BaseInfo {
        public String id;
        public String imgPath;
        public String imgExt;
        public String imgUrl;
        public String status;
        public String name;
        public String uploadTime;
        public Info info;
    }


    /**
     * Static nested, so it can be created without a PhotosInfo instance.
     */
    public static class Info extends BaseInfo {
        /**
         * scenery : 11:黄山
         * tags : 初来乍到,华丽转身
         * type : 6    ---> 1 手动, 6 大赛
         */

        public String scenery;
        public String tags;
        public String type;
        public String city;
    }

    /**
     * The total is a string and has to be parsed before any numeric use.
     */
    public String total;
    public String imgUrlBase;
    public String albumName;
    public List<Photo> list;
}
