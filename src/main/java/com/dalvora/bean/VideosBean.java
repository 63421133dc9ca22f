/*
 * Response model for a video list: a status code, a message, a video_count and video entries with
 * a name, image and play sources, and a creation date.
 */
package com.dalvora.bean;

import java.util.List;

/**
 *视频列表模型
 */
public class VideosBean {

    public String msg;

    public int status;

    public int video_count;

    public List<Data> data;
   public class Data {

        public String date_create;

        public String src;

        /**
         * duration and play_count are Strings, so arithmetic or sorting on them needs parsing
         * first.
         */
        public String duration;

        public String video_name;

        public String play_count;

        public int ID;

        public String play_src;

    }

}
